package kd.epm.eb.common.enums.dimensionEnums;

/**
 * Where a member comes from, as stored in membersource. Members the user added have no source.
 */
public enum MemberSourceEnum {
    /**
     * Made with the dimension.
     */
    PRESET("1"),
    /**
     * Made by an analysis view.
     */
    ANALYZE_VIEW("2"),
    /**
     * Synchronised from the platform and hidden.
     */
    COSMIC_INVISIBLE("3");

    /**
     * This is the string stored in membersource. Compare stored values with it, not with the name
     * or ordinal.
     */
    private final String index;

    MemberSourceEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}

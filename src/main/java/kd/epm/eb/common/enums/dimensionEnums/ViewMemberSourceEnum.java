package kd.epm.eb.common.enums.dimensionEnums;

/**
 * Where a view member comes from, as stored in membersource. Members the user added have no source.
 */
public enum ViewMemberSourceEnum {
    /**
     * Made with the view.
     */
    PRESET("1");

    /**
     * This is the string stored in membersource; a null source never matches it.
     */
    private final String index;

    ViewMemberSourceEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}

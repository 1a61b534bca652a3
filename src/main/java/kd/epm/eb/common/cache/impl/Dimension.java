package kd.epm.eb.common.cache.impl;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * A dimension of a model. A preset dimension has a dimNum that tells its kind; the user's own
 * dimensions are not preset.
 */
public class Dimension {

    /**
     * The kinds of preset dimension whose members can be disabled: entity (1) and account (2).
     */
    private static final Set<Integer> DIM_NUMS_WITH_DISABLE = ImmutableSet.of(1, 2);

    private final long id;
    private final String number;
    private final String name;
    private final int dimNum;
    private final boolean preset;

    /**
     * The fields are final and never change after construction.
     */
    public Dimension(long id, String number, String name, int dimNum, boolean preset) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.dimNum = dimNum;
        this.preset = preset;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public int getDimNum() {
        return dimNum;
    }

    public boolean isPreset() {
        return preset;
    }

    /**
     * True when members of the preset dimension of this kind can be disabled.
     */
    public static boolean hasDisable(int dimNum) {
        // Only kinds 1 and 2 count. Whether a dimension is preset is checked by the caller, not
        // here.
        return DIM_NUMS_WITH_DISABLE.contains(dimNum);
    }

    /**
     * True when the members of this member table have a simple name: all but internal companies.
     */
    public static boolean hasSimpleName(String memberKey) {
        // Any other key, null included, counts as having a simple name.
        return !"eb_icmembertree".equals(memberKey);
    }
}

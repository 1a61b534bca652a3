package kd.epm.eb.common.cache.impl;

/**
 * A member of a dimension.
 */
public class Member {

    private final String number;

    /**
     * Holds only the number, read from the view's member rows.
     */
    public Member(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}

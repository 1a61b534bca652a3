package kd.epm.eb.common.entity.property;

/**
 * One value of a custom property.
 */
public class CustomPropertyValue {

    private final String number;

    /**
     * Holds only the value's number, as read from valuenumber.
     */
    public CustomPropertyValue(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}

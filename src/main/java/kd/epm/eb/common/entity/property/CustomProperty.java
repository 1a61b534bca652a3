package kd.epm.eb.common.entity.property;

/**
 * A property that the user added to the members of a dimension.
 */
public class CustomProperty {

    private final String number;
    private final String name;

    /**
     * The number keys the template column and the name becomes its title.
     */
    public CustomProperty(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}

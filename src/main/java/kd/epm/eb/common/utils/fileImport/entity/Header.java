package kd.epm.eb.common.utils.fileImport.entity;

/**
 * One column of an import template: its key and its title.
 */
public class Header {

    private final String columnNum;
    private final String name;

    /**
     * Both values are written unchanged: the name into row 1 and columnNum into row 2 of the
     * template.
     */
    public Header(String columnNum, String name) {
        this.columnNum = columnNum;
        this.name = name;
    }

    /**
     * The column's key, the field it holds, e.g. disable.
     */
    public String getColumnNum() {
        return columnNum;
    }

    /**
     * The column's title.
     */
    public String getName() {
        return name;
    }
}

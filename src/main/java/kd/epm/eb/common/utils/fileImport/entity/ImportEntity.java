package kd.epm.eb.common.utils.fileImport.entity;

import java.util.Map;

/**
 * An import template: its name and its columns.
 */
public class ImportEntity {

    private final String templateName;
    private final Map<String, Header> sheetHeaderMap;

    /**
     * The map is kept as given, not copied, so later changes by the caller show in the template.
     */
    public ImportEntity(String templateName, Map<String, Header> sheetHeaderMap) {
        this.templateName = templateName;
        this.sheetHeaderMap = sheetHeaderMap;
    }

    public String getTemplateName() {
        return templateName;
    }

    /**
     * The columns, by their index as a string, in column order.
     */
    public Map<String, Header> getSheetHeaderMap() {
        return sheetHeaderMap;
    }
}

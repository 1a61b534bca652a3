/*
 * Exports internal-company dimension members using only the base query fields. A view filter is
 * added when hasView() is true. writeRow replaces the base row layout with four fixed columns and
 * no custom properties.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import java.util.Map;

import kd.epm.eb.common.utils.QFBuilder;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class InternalCompanyMemberExport extends DimMemberExportBasePlugin {

    public InternalCompanyMemberExport(String memberKey, long modelId, long dimensionId, long viewId){
        super(memberKey, modelId, dimensionId, viewId);
    }

    @Override
    protected String getQueryFields() {
        return super.getQueryFields();
    }

    @Override
    protected QFBuilder getQueryBuilder() {
        if (hasView()) {
            return getQueryViewBuilder();
        }
        // 不带视图
        return getQueryDefaultBuilder();
    }

    private QFBuilder getQueryDefaultBuilder() {
        return super.getQueryBuilder();
    }

    /**
     * Unlike the default builder, this one is protected, so subclasses can reach it.
     */
    protected QFBuilder getQueryViewBuilder() {
        QFBuilder builder = super.getQueryBuilder();
        builder.add("view", "=", getViewId());
        return builder;
    }
    @Override
    protected void writeRow(int rowIndex, Sheet sheet, Map<String, Object> object, Map<String, Integer> headRowMap) {
        int cellNum = 0;
        Row row = sheet.createRow(rowIndex);
        //编码
        setCellValue(row.createCell(cellNum++) , (String) object.get("number"));
        if (!getModel().isModelByEB()) {
            //显示编码
            setCellValue(row.createCell(cellNum++) , (String) object.get("shownumber"));
        }
        //名称
        setCellValue(row.createCell(cellNum++) , (String) object.get("name"));
        //父节点编码
        setCellValue(row.createCell(cellNum), (String) object.get("parent.number"));
    }
}

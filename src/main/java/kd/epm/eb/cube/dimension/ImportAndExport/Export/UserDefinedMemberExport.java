/*
 * Exports user-defined dimension members with the base query fields. A view filter is added when
 * hasView() is true, and each row gets the aggregation operator and then the custom properties.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import java.util.Map;

import kd.epm.eb.common.utils.QFBuilder;

import org.apache.poi.ss.usermodel.Row;

public class UserDefinedMemberExport extends DimMemberExportBasePlugin {

    public UserDefinedMemberExport(String memberKey, long modelId, long dimensionId, long viewId){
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

    private QFBuilder getQueryViewBuilder() {
        QFBuilder builder = super.getQueryBuilder();
        // 视图下，应用范围 包含 被选中的视图
        builder.add("view", "=", getViewId());
        return builder;
    }

    @Override
    protected void setSelfDataToBook(Row row, int cellNum, Map<String, Object> object, Map<String, Integer> numberRowHeadMap) {
        // 操作类型
        setCellValue(row.createCell(cellNum++), getVoUtils().getAggOprt(object.get("aggoprt")));
        exportCustomProperty(row, cellNum, object);
    }

}

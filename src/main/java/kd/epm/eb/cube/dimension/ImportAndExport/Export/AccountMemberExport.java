/*
 * Exports account members by extending the base member export with account-only columns and a
 * wider dataset filter. The query adds account type and debit/credit direction, and keeps members
 * whose dataset is either the given dataset or 0. Each row gets aggregation, account type,
 * direction and metric cells after the base columns, then the custom property cells. Metric sets
 * are loaded once per exporter, and the joined text for each distinct set is cached.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.MetricUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;

import org.apache.poi.ss.usermodel.Row;

/**
 * @description 科目成员的导出类
 *
 */
public class AccountMemberExport extends DimMemberExportBasePlugin {

    private final long datasetId;

    protected long getDatasetId() {
        return this.datasetId;
    }

    public AccountMemberExport(String memberKey, long modelId, long dimensionId, long datasetId) {
        // View id 0 is passed to the base, so the view-specific query and root lookup depend on
        // how the base treats a zero id.
        super(memberKey, modelId, dimensionId, 0);
        this.datasetId = datasetId;
    }

    @Override
    protected String getQueryFields() {
        String fields = super.getQueryFields();
        fields += ",accounttype,drcrdirect";
        return fields;
    }

    @Override
    protected QFBuilder getQueryBuilder() {
        QFBuilder builder = super.getQueryBuilder();
        // Matches members of this dataset plus members stored with dataset 0, so both sets are
        // exported.
        builder.add("dataset", "in", new Object[]{this.getDatasetId(), 0L});
        return builder;
    }

    @Override
    protected void setSelfDataToBook(Row row, int cellNum, Map<String, Object> object,
                                     Map<String, Integer> numberRowHeadMap) {
        // The four cells go in a fixed order at consecutive indices, and cellNum advances past
        // each one so the custom properties start right after the metric cell.
        setCellValue(row.createCell(cellNum++), getVoUtils().getAggOprt(object.get("aggoprt")));
        setCellValue(row.createCell(cellNum++), getVoUtils().transAccountType(object.get("accounttype")));
        setCellValue(row.createCell(cellNum++), getVoUtils().transDebitCreDit(object.get("drcrdirect")));

        // 增加度量
        setCellValue(row.createCell(cellNum++), transMetric((Long) object.get("id")));

        exportCustomProperty(row, cellNum, object);
    }

    /**
     * Loaded lazily on the first transMetric call that passes the model-type check, mapping
     * account id to its metric numbers.
     */
    private Map<Long, Set<String>> metricMap = null;
    /**
     * Keyed by the metric set itself, so accounts with equal sets reuse one joined string.
     */
    private final Map<Set<String>, String> metricStrMap = Maps.newHashMap();
    /**
     * 转换度量
     */
    protected String transMetric(Long accountId) {
        String metrics = null;
        // 只有新建预算和新查询模型才会导出度量
        if (getModel().isModelByBGMD() || getModel().isModelByNewEB()) {
            if (metricMap == null) {
                metricMap = MetricUtils.queryMetricByAccount(getModelId());
            }
            Set<String> metricSet = metricMap.get(accountId);
            if (CollectionUtils.isNotEmpty(metricSet)) {
                // Joins the set with commas in its iteration order, e.g. {"M1","M2"} gives
                // "M1,M2".
                metrics = metricStrMap.computeIfAbsent(metricSet, f -> StringUtils.join(metricSet, ','));
            }
        }
        // Stays null when the model type does not qualify or the account has no metrics, so the
        // metric cell gets a null value.
        return metrics;
    }
}

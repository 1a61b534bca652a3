package kd.epm.eb.common.utils;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Queries around the metrics of a model.
 */
public class MetricUtils {

    /**
     * The numbers of the metrics of each account of the model, by account id, in the order they
     * were bound.
     */
    public static Map<Long, Set<String>> queryMetricByAccount(long modelId) {
        Map<Long, Set<String>> result = Maps.newHashMap();
        QFBuilder builder = new QFBuilder();
        builder.add("model", "=", modelId);
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryMetricByAccount", "eb_accountmetric",
                "account,metricnumber", builder.toArray(), "id")) {
            for (Row row : ds) {
                // Rows come in id order. The linked set keeps the first binding's place and drops
                // a repeated number. Accounts without metrics are absent from the map, not empty.
                result.computeIfAbsent(row.getLong("account"), k -> Sets.newLinkedHashSet()).add(row.getString("metricnumber"));
            }
        }
        return result;
    }
}

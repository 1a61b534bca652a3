package kd.epm.eb.common.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

/**
 * Helpers around the platform's query results.
 */
public class CommonServiceHelper {

    /**
     * Copies every row of the data set into a mutable map keyed by the query's field names.
     */
    public static List<Map<String, Object>> transDataSet(DataSet ds) {
        List<Map<String, Object>> result = Lists.newArrayList();
        for (Row row : ds) {
            // Each row gets a new mutable map, so callers may change it. Rows keep the data set's
            // order, and an empty data set gives an empty list.
            Map<String, Object> values = Maps.newHashMap();
            for (String field : ds.getFieldNames()) {
                values.put(field, row.get(field));
            }
            result.add(values);
        }
        return result;
    }
}

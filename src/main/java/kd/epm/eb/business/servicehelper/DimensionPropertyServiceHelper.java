/*
 * Reads the custom properties of one dimension of a model from eb_customproperty and returns them
 * keyed by number; the shared instance holds no state.
 */
package kd.epm.eb.business.servicehelper;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.utils.QFBuilder;

/**
 * Queries of the custom properties of dimensions.
 */
public class DimensionPropertyServiceHelper {

    private static final DimensionPropertyServiceHelper INSTANCE = new DimensionPropertyServiceHelper();

    public static DimensionPropertyServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The custom properties of the dimension, by number, in their order.
     */
    public Map<String, CustomProperty> queryDimCustomProperties(long modelId, long dimensionId) {
        // A LinkedHashMap keeps the dseq order of the query; if two rows share a number, the later
        // row replaces the value but the key keeps its first position.
        Map<String, CustomProperty> result = Maps.newLinkedHashMap();
        QFBuilder builder = new QFBuilder();
        builder.add("model", "=", modelId);
        builder.add("dimension", "=", dimensionId);
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryDimCustomProperties", "eb_customproperty",
                "number,name", builder.toArray(), "dseq")) {
            for (Row row : ds) {
                result.put(row.getString("number"), new CustomProperty(row.getString("number"), row.getString("name")));
            }
        }
        // An empty map when the dimension has no properties.
        return result;
    }
}

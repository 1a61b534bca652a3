/*
 * Looks up a member's custom property value by dimension, property and member number. Every value
 * of the model is loaded from eb_memberpropvalue in one query on the first call, and later calls
 * are answered from memory.
 */
package kd.epm.eb.common.cache.propertycache.entity;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.utils.QFBuilder;

/**
 * The custom property values of the members of one model, read on first use.
 */
public class MemberPropCache {

    private final long modelId;

    private Map<List<String>, CustomPropertyValue> values = null;

    public MemberPropCache(long modelId) {
        this.modelId = modelId;
    }

    /**
     * The member's value of the property of the dimension, or null when it has none.
     */
    public CustomPropertyValue getPropertyValueByMemNumber(String dimNumber, String propNumber, String memberNumber) {
        if (values == null) {
            Map<List<String>, CustomPropertyValue> result = Maps.newHashMap();
            QFBuilder builder = new QFBuilder();
            builder.add("model", "=", modelId);
            try (DataSet ds = QueryServiceHelper.queryDataSet("queryMemberPropValues", "eb_memberpropvalue",
                    "dimnumber,propnumber,membernumber,valuenumber", builder.toArray(), null)) {
                for (Row row : ds) {
                    // The three numbers form the key as a list; Arrays.asList compares element by
                    // element, so the lookup below finds the entry. A repeated triple keeps the
                    // last row's value.
                    result.put(Arrays.asList(row.getString("dimnumber"), row.getString("propnumber"), row.getString("membernumber")),
                            new CustomPropertyValue(row.getString("valuenumber")));
                }
            }
            // Set only after the query finishes, so a failed load is tried again on the next call.
            values = result;
        }
        return values.get(Arrays.asList(dimNumber, propNumber, memberNumber));
    }
}

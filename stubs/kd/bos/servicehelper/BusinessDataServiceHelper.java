// Stand-in for the platform's business data service: it loads through the query service stand-in.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /**
     * Loads the rows where the filters hold, keyed by their id.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> result = new HashMap<>();
        try (DataSet ds = QueryServiceHelper.queryDataSet("loadFromCache", entityName, selectFields, filters, null)) {
            for (Row row : ds) {
                result.put(row.getLong("id"), new DynamicObject(row));
            }
        }
        return result;
    }
}

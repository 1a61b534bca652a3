// Stand-in for the platform's query service: it runs one SELECT on the H2 database named by the
// system property kd.bos.db.url.
package kd.bos.servicehelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static final String DB_URL_PROPERTY = "kd.bos.db.url";

    /**
     * Reads the fields of the entity's table where all filters hold. A field "x.id" reads the column
     * x, and "a as b" gives the row field b.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<String> names = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("(?i)\\s+as\\s+");
            columns.add(parts[0].replaceAll("\\.id$", ""));
            names.add(parts[parts.length - 1]);
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", columns)).append(" FROM ").append(entityName);
        List<Object> params = new ArrayList<>();
        for (int i = 0; filters != null && i < filters.length; i++) {
            sql.append(i == 0 ? " WHERE " : " AND ").append(filters[i].toSql(params));
        }
        if (orderBys != null) {
            sql.append(" ORDER BY ").append(orderBys);
        }
        // Without the property, queries go to a fixed in-memory H2 database, whereas the platform
        // reads from its configured data sources.
        String url = System.getProperty(DB_URL_PROPERTY, "jdbc:h2:mem:eb;DB_CLOSE_DELAY=-1");
        try (Connection connection = DriverManager.getConnection(url);
             PreparedStatement statement = connection.prepareStatement(sql.toString())) {
            for (int i = 0; i < params.size(); i++) {
                statement.setObject(i + 1, params.get(i));
            }
            List<Row> rows = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (int i = 0; i < names.size(); i++) {
                        values.put(names.get(i), rs.getObject(i + 1));
                    }
                    rows.add(new Row(values));
                }
            }
            return new DataSet(names, rows);
        } catch (SQLException ex) {
            throw new KDException(ex, BosErrorCode.systemError);
        }
    }
}

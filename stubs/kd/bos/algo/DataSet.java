// Stand-in for the platform's DataSet: the rows of one query, already read from the database.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<String> fieldNames;
    private final List<Row> rows;

    public DataSet(List<String> fieldNames, List<Row> rows) {
        this.fieldNames = fieldNames;
        this.rows = rows;
    }

    /**
     * The row fields, as the query named them.
     */
    public List<String> getFieldNames() {
        return fieldNames;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    @Override
    public void close() {
    }
}

// Stand-in for the platform's DynamicObject: one loaded data row.
package kd.bos.dataentity.entity;

import kd.bos.algo.Row;

public class DynamicObject {

    private final Row row;

    public DynamicObject(Row row) {
        this.row = row;
    }

    public String getString(String field) {
        return row.getString(field);
    }
}

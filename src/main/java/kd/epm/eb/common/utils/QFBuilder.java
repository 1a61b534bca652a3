package kd.epm.eb.common.utils;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Collects query filters that must all hold.
 */
public class QFBuilder {

    private final List<QFilter> filters = Lists.newArrayList();

    /**
     * Adds the condition: the field compared by cp with the value.
     */
    public void add(String field, String cp, Object value) {
        filters.add(new QFilter(field, cp, value));
    }

    /**
     * The filters added so far.
     */
    public QFilter[] toArray() {
        // Returns a copy, so filters added later are not in an array already returned. With
        // nothing added, the array is empty.
        return filters.toArray(new QFilter[0]);
    }
}

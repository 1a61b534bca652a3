// Stand-in for the platform's query filter: one condition, "=" or "in", on a field.
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * The condition as SQL with ? in place of its values, which are added to params.
     */
    public String toSql(List<Object> params) {
        if (!"in".equalsIgnoreCase(cp)) {
            params.add(value);
            return property + " " + cp + " ?";
        }
        Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
        params.addAll(values);
        return property + " IN (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
    }
}

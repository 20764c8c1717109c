// Stands in for the platform's QFilter: field compare value, and-ed with further filters. A field
// entry.field picks the entity's rows that have such an entry in the table entity_entry.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QFilter {
    private final String field;
    private final String cp;
    private final Object value;
    private final List<QFilter> andFilters = new ArrayList<>();

    public QFilter(String field, String cp, Object value) {
        this.field = field;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        andFilters.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** The condition on the entity's table, aliased t, with its values added to params. */
    public String toSql(String entityName, List<Object> params) {
        Collection<?> values = QCP.in.equals(cp) ? (Collection<?>) value : Collections.singleton(value);
        params.addAll(values);
        int dot = field.indexOf('.');
        String condition = field.substring(dot + 1) + " " + cp + " (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
        String sql = values.isEmpty() ? "1 = 0" : dot < 0 ? "t." + condition :
                "t.id in (select id from " + entityName + "_" + field.substring(0, dot) + " where " + condition + ")";
        for (QFilter filter : andFilters) {
            sql += " and " + filter.toSql(entityName, params);
        }
        return sql;
    }
}

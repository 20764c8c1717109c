// Stands in for the platform's QueryServiceHelper: an entity is the table of its name, a field the
// column of its name. A field entry.field gives one row per entry in the table entity_entry, whose
// id is the entity's row id; its value is read back under the dotted name.
package kd.bos.servicehelper;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        List<String> columns = new ArrayList<>();
        Set<String> entries = new LinkedHashSet<>();
        for (String field : selectFields.split(",")) {
            int dot = field.indexOf('.');
            columns.add((dot < 0 ? "t." : "") + field + " \"" + field + "\"");
            if (dot > 0) {
                entries.add(field.substring(0, dot));
            }
        }
        StringBuilder sql = new StringBuilder("select " + String.join(",", columns) + " from " + entityName + " t");
        for (String entry : entries) {
            sql.append(" join ").append(entityName).append('_').append(entry).append(' ').append(entry).append(" on ").append(entry).append(".id = t.id");
        }
        List<Object> params = new ArrayList<>();
        List<String> conditions = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            conditions.add(filter.toSql(entityName, params));
        }
        if (!conditions.isEmpty()) {
            sql.append(" where ").append(String.join(" and ", conditions));
        }
        if (orderBy != null) {
            sql.append(" order by ").append(orderBy);
        }
        return DB.query(DBRoute.of(algoKey), sql.toString(), rs -> {
            ResultSetMetaData meta = rs.getMetaData();
            List<DynamicObject> rows = new ArrayList<>();
            while (rs.next()) {
                DynamicObject row = new DynamicObject(entityName);
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.set(meta.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
            return new DataSet(rows);
        }, params.toArray());
    }
}

// Stands in for the platform's DynamicObject: one row of an entity, its values by field name in the
// order they were set.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class DynamicObject extends LinkedHashMap<String, Object> {
    private final String entityName;

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void set(String field, Object value) {
        put(field, value);
    }

    public long getLong(String field) {
        return ((Number) get(field)).longValue();
    }

    public int getInt(String field) {
        return ((Number) get(field)).intValue();
    }
}

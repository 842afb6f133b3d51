// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An entity of a named type that keeps the values set on it, in the order they were set.
 */
public abstract class AbstractEntity implements Entity {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * @param entityName the entity's type
     */
    protected AbstractEntity(String entityName) {
        this.entityName = entityName;
    }

    @Override
    public Object getFieldValue(String name) {
        return values.get(name);
    }

    @Override
    public void setFieldValue(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public Set<String> getFieldNames() {
        return values.keySet();
    }
}

// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.model;

import java.util.Set;

/**
 * One record: named field values.
 */
public interface Entity {

    /**
     * @param name the field
     * @return its value, or null
     */
    Object getFieldValue(String name);

    /**
     * @param name the field
     * @param value its value
     */
    void setFieldValue(String name, Object value);

    /**
     * @return the names of the fields the record holds
     */
    Set<String> getFieldNames();
}

// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.metadata.model;

/**
 * Types of an entity's attributes.
 */
public enum FieldType {
    BOOLEAN, STRING, INT, BASE64, BYTE, DATE, DATETIME, DOUBLE
}

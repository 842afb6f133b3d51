/*
 * Maps a Salesforce field data-type name to the adapter's FieldType. Any name not listed is
 * treated as STRING.
 */
package com.wellato.adapter.salesforce.util;

import com.wellato.adapter.metadata.model.FieldType;

public final class SObjectUtils
{
    /**
     * Constructor
     */
    private SObjectUtils()
    {

    }

    public static FieldType getFieldType(String salesForceDataType)
    {
        FieldType fieldType = FieldType.STRING;
        // Switching on a String throws NullPointerException for null input. Matching is
        // case-sensitive, so "Boolean" or "DATETIME" fall to the default.
        switch (salesForceDataType)
        {
            case "boolean":
                fieldType = FieldType.BOOLEAN;
                break;
            case "string":
                fieldType = FieldType.STRING;
                break;
            case "int":
                fieldType = FieldType.INT;
                break;
            case "base64":
                fieldType = FieldType.BASE64;
                break;
            case "byte":
                fieldType = FieldType.BYTE;
                break;
            case "date":
                fieldType = FieldType.DATE;
                break;
            case "datetime":
                fieldType = FieldType.DATETIME;
                break;
            case "double":
                fieldType = FieldType.DOUBLE;
                break;
            // Any type without its own case, for example "currency", "reference" or "picklist",
            // becomes STRING, the same result as "string".
            default:
                fieldType = FieldType.STRING;
                break;
        }
        return fieldType;
    }
}

package com.wellato.adapter.salesforce;

import com.wellato.adapter.annotations.meta.Name;
import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.salesforce.util.SObjectUtils;

/**
 * One field of a described object. The field names are the describe's own keys, since Gson reads
 * them with IDENTITY naming.
 */
public class SField {

    @Name
    private String name;
    private String type;
    private boolean createable;
    private boolean updateable;

    /**
     * A field known only by its name, as a relationship names it.
     */
    public SField(String name) {
        this.name = name;
    }

    /**
     * @return the field's API name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the Salesforce type mapped through {@link SObjectUtils#getFieldType(String)}
     */
    public FieldType getFieldType() {
        // type holds the describe's raw string, such as "double", and is mapped on every call.
        return SObjectUtils.getFieldType(type);
    }

    /**
     * @return whether a create may set the field
     */
    public boolean getCreateable() {
        return createable;
    }

    /**
     * @return whether an update may set the field
     */
    public boolean getUpdateable() {
        return updateable;
    }

}

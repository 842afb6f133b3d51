/*
 * Describes an object type by its fields and its relationships to other objects. The annotations
 * mark it as an entity, its field list as entity attributes and its relationships as relationship
 * metadata. getFieldsAsMap gives a by-name view of the field list, which SOQLBuilder uses for
 * default select fields and for value types.
 */
package com.wellato.adapter.salesforce;

import com.wellato.adapter.annotations.entity.EntityAttributeTypeList;
import com.wellato.adapter.annotations.entity.EntityType;
import com.wellato.adapter.annotations.entity.relation.RelationshipTypeList;
import com.wellato.adapter.annotations.meta.RuntimeInfo;
import com.wellato.adapter.annotations.meta.Transient;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@EntityType(pluralName = "")
public class SObject extends SObjectBasic {

    private List<SField> fields;
    private List<SRelationship> relationships;
    @Transient
    private Map<String, SField> fieldsAsMap = new LinkedHashMap<>();

    /**
     * @return the fields
     */
    @EntityAttributeTypeList
    @RuntimeInfo
    public List<SField> getFields() {
        return fields;
    }

    /**
     * @param fields the fields to set
     */
    public void setFields(List<SField> fields) {
        this.fields = fields;
    }

    /**
     * @return the childRelationships
     */
    @RelationshipTypeList
    @RuntimeInfo
    public List<SRelationship> getRelationships() {
        return relationships;
    }

    /**
     * @param childRelationships the childRelationships to set
     */
    public void setRelationships(List<SRelationship> childRelationships) {
        this.relationships = childRelationships;
    }

    /**
     * Filled from the field list on the first call that finds the map empty, keyed by field name
     * in list order, with a later duplicate name replacing an earlier one. Once filled, it is
     * returned as is and is not rebuilt after setFields.
     */
    public Map<String, SField> getFieldsAsMap() {
        if (this.fieldsAsMap.isEmpty()) {
            for (SField sfield : this.fields) {
                this.fieldsAsMap.put(sfield.getName(), sfield);
            }
        }

        return this.fieldsAsMap;
    }

}

/*
 * Holds one child relationship of an object and turns it into the shapes an SRelationship needs.
 * Only getters are exposed, so its fields are read here and never written.
 * getChildSObjectAsSObject and getRelatedFields build fresh objects on each call.
 */
package com.wellato.adapter.salesforce;

import java.util.ArrayList;
import java.util.List;

public class ChildRelationship {

    private String field;
    private String childSObject;
    private String relationshipName;
    private boolean deprecatedAndHidden;
    private boolean cascadeDelete;

    /**
     * @return the field
     */
    public String getField() {
        return field;
    }

    /**
     * @return the childSObject
     */
    public String getChildSObject() {
        return childSObject;
    }

    /**
     * @return the relationshipName
     */
    public String getRelationshipName() {
        return relationshipName;
    }

    /**
     * @return the deprecatedAndHidden
     */
    public boolean isDeprecatedAndHidden() {
        return deprecatedAndHidden;
    }

    /**
     * @return the cascadeDelete
     */
    public boolean isCascadeDelete() {
        return cascadeDelete;
    }

    /**
     * The returned SObject carries only the child object's name; its fields and relationships stay
     * unset.
     */
    public SObject getChildSObjectAsSObject() {
        SObject sobject = new SObject();
        sobject.setName(this.childSObject);
        return sobject;
    }

    /**
     * Returns a new one-element list on each call, pairing the parent's "Id" (source) with this
     * child's field (target), for example Id to AccountId.
     */
    public List<RelatedFields> getRelatedFields() {
        List<RelatedFields> relatedFields = new ArrayList<>();
        relatedFields.add(new RelatedFields("Id", this.field));
        return relatedFields;
    }

}

/*
 * Pairs a source field with a target field to describe how two related objects are linked. The
 * annotations mark the class as relationship attribute metadata and the two fields as its source
 * and target sides. Instances come either from the two-name constructor or from the no-argument
 * constructor followed by the setters.
 */
package com.wellato.adapter.salesforce;

import com.wellato.adapter.annotations.entity.relation.RelationshipAttributeType;
import com.wellato.adapter.annotations.entity.relation.SourceEntityAttributeType;
import com.wellato.adapter.annotations.entity.relation.TargetEntityAttributeType;
import com.wellato.adapter.annotations.meta.RuntimeInfo;

@RelationshipAttributeType
public class RelatedFields {

    public RelatedFields() {
    }

    /**
     * Each name is wrapped in a new SField, so ("Id", "AccountId") links the source Id to the
     * target AccountId.
     */
    public RelatedFields(String sourceField, String targetField) {
        this.sourceField = new SField(sourceField);
        this.targetField = new SField(targetField);
    }

    @TargetEntityAttributeType
    @RuntimeInfo
    private SField targetField;

    @SourceEntityAttributeType
    @RuntimeInfo
    private SField sourceField;

    /**
     * @return the targetField
     */
    public SField getTargetField() {
        return targetField;
    }

    /**
     * @param targetField the targetField to set
     */
    public void setTargetField(SField targetField) {
        this.targetField = targetField;
    }

    /**
     * @return the sourceField
     */
    public SField getSourceField() {
        return sourceField;
    }

    /**
     * @param sourceField the sourceField to set
     */
    public void setSourceField(SField sourceField) {
        this.sourceField = sourceField;
    }

}

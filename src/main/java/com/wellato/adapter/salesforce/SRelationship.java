/*
 * Describes a named link from an object to a target object, with the field pairs that join them,
 * the relation type and whether deletes cascade. Annotations mark each part for the relationship
 * metadata. It is filled through setters or built from a ChildRelationship, which fixes the type
 * to one-to-many.
 */
package com.wellato.adapter.salesforce;

import com.wellato.adapter.annotations.entity.relation.CascadeDelete;
import com.wellato.adapter.annotations.entity.relation.RelationshipAttributeTypeList;
import com.wellato.adapter.annotations.entity.relation.RelationshipType;
import com.wellato.adapter.annotations.entity.relation.TargetEntityType;
import com.wellato.adapter.annotations.meta.Name;
import com.wellato.adapter.annotations.meta.RuntimeInfo;
import com.wellato.adapter.annotations.param.Type;
import com.wellato.adapter.metadata.model.RelationType;

import java.util.List;

@RelationshipType
public class SRelationship {

    @Name
    private String name;

    @TargetEntityType
    @RuntimeInfo
    private SObject targetEntity;

    @RuntimeInfo
    @Type
    private RelationType relationType;

    @RuntimeInfo
    private List<RelatedFields> relatedFieldMetadata;

    @CascadeDelete
    @RuntimeInfo
    private boolean cascadeDelete;

    public SRelationship() {
    }

    /**
     * The target SObject carries only the child's name, and the related fields hold the single
     * pair parent Id to child field. For a child Contact linked by AccountId under Contacts, this
     * gives name Contacts, target Contact and pair Id to AccountId.
     */
    public SRelationship(ChildRelationship child) {
        this.name = child.getRelationshipName();
        this.targetEntity = child.getChildSObjectAsSObject();
        this.cascadeDelete = child.isCascadeDelete();
        this.relatedFieldMetadata = child.getRelatedFields();
        this.relationType = RelationType.ONE_TO_MANY;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCascadeDelete() {
        return cascadeDelete;
    }

    public void setCascadeDelete(boolean cascadeDelete) {
        this.cascadeDelete = cascadeDelete;
    }

    /**
     * @return the targetEntity
     */
    public SObject getTargetEntity() {
        return targetEntity;
    }

    /**
     * @param targetEntity the targetEntity to set
     */
    public void setTargetEntity(SObject targetEntity) {
        this.targetEntity = targetEntity;
    }

    /**
     * @param relatedFieldMetadata the relatedFieldMetadata to set
     */
    public void setRelatedFieldMetadata(List<RelatedFields> relatedFieldMetadata) {
        this.relatedFieldMetadata = relatedFieldMetadata;
    }

    @RelationshipAttributeTypeList
    public List<RelatedFields> getRelatedFieldMetadata() {
        return relatedFieldMetadata;
    }

    /**
     * @return the relationType
     */
    public RelationType getRelationType() {
        return relationType;
    }

    /**
     * @param relationType the relationType to set
     */
    public void setRelationType(RelationType relationType) {
        this.relationType = relationType;
    }
}

// Stand-in for the host SDK: the host reads this annotation when it loads an adapter.
package com.wellato.adapter.annotations.entity.relation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the getter of an entity's relationships.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RelationshipTypeList {}

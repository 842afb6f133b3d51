// Stand-in for the host SDK: the host reads this annotation when it loads an adapter.
package com.wellato.adapter.annotations.entity.relation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks whether deleting the owner deletes the related records.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CascadeDelete {}

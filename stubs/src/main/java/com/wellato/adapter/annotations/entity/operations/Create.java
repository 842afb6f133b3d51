// Stand-in for the host SDK: the host reads this annotation when it loads an adapter.
package com.wellato.adapter.annotations.entity.operations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the create operation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Create {}

// Stand-in for the host SDK: the host reads this annotation when it loads an adapter.
package com.wellato.adapter.annotations.param;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the field that holds a relationship's type.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Type {}

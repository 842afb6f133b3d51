// Stand-in for the host SDK: the host reads this annotation when it loads an adapter.
package com.wellato.adapter.annotations.param;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a connection property that must have a value.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Mandatory {}

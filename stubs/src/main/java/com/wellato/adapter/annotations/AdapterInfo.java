// Stand-in for the host SDK: the host reads this annotation when it loads an adapter.
package com.wellato.adapter.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the method that reports the adapter's properties.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AdapterInfo {}

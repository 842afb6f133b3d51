// Stand-in for the host SDK: the host reads this annotation when it loads an adapter.
package com.wellato.adapter.annotations.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks metadata that the host keeps at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RuntimeInfo {}

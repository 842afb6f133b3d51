// Stand-in for the host SDK: the host reads this annotation when it loads an adapter.
package com.wellato.adapter.annotations.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the class that explores the backend's metadata.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface MetadataExplorer {}

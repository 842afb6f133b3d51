// Stand-in for the host SDK: the host reads this annotation when it loads an adapter.
package com.wellato.adapter.annotations.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the class that runs operations on an entity type.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EntityTypeController {

    /**
     * @return the entity type handled
     */
    Class<?> forEntityType();
}

// Stand-in for the host SDK: the host reads this annotation when it loads an adapter.
package com.wellato.adapter.annotations.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the method that describes one entity.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DescribeEntity {

    /**
     * @return the entity type described
     */
    Class<?> onEntityType();
}

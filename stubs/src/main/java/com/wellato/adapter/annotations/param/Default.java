// Stand-in for the host SDK: the host reads this annotation when it loads an adapter.
package com.wellato.adapter.annotations.param;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Gives a connection property's default value.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Default {

    /**
     * @return the default value
     */
    String value();
}

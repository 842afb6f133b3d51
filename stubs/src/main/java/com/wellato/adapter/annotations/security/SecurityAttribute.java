// Stand-in for the host SDK: the host reads this annotation when it loads an adapter.
package com.wellato.adapter.annotations.security;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Asks the host for a security attribute from the login map.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SecurityAttribute {

    /**
     * @return the attribute's key in the login map
     */
    String name();
}

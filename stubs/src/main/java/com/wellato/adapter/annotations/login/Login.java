// Stand-in for the host SDK: the host reads this annotation when it loads an adapter.
package com.wellato.adapter.annotations.login;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the login manager's login method.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Login {}

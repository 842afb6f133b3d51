// Stand-in for the host SDK: the host reads this annotation when it loads an adapter.
package com.wellato.adapter.annotations.connection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a connection property that the host asks the user for.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ConnectionInputProperty {

    /**
     * Kinds of input field.
     */
    enum UIFieldType {
        TEXTBOX, PASSWORD
    }

    /**
     * @return the label shown to users
     */
    String displayName();

    /**
     * @return the kind of input field
     */
    UIFieldType uiFieldType();

    /**
     * @return the property's place among the others
     */
    int order();

    /**
     * @return help text for the property
     */
    String description() default "";

    /**
     * @return an example value
     */
    String example() default "";
}

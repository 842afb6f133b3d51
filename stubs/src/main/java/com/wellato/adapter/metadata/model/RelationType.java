// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.metadata.model;

/**
 * Kinds of relationship between entities.
 */
public enum RelationType {
    ONE_TO_MANY
}

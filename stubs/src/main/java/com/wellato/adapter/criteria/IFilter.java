// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.criteria;

/**
 * A condition of a read, plain or composite.
 */
public interface IFilter {
}

// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter;

/**
 * Properties an adapter reports to the host.
 */
public enum AdapterPropertyType {
    authenticationType
}

// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.event;

/**
 * Kinds of event an adapter reports.
 */
public enum DataAdapterEventType {
    BackendRequest, BackendResponse
}

// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.event;

/**
 * Receives the events an adapter reports.
 */
public interface DataAdapterEventNotifier {

    /**
     * @param event the event reported
     */
    void notify(DataAdapterEvent event);
}

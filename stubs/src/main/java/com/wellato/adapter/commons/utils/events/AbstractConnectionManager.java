// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.commons.utils.events;

import com.wellato.adapter.event.DataAdapterEventNotifier;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Base of an adapter's connection manager: one HTTP client for the manager, and the event
 * notifier that the host sets.
 */
public abstract class AbstractConnectionManager {

    private CloseableHttpClient httpClient;
    private DataAdapterEventNotifier dataAdapterEventNotifier;

    /**
     * @return the manager's HTTP client, made on the first call
     */
    public synchronized CloseableHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = HttpClients.createDefault();
        }
        return httpClient;
    }

    /**
     * @return the event notifier, or null when the host set none
     */
    public DataAdapterEventNotifier getDataAdapterEventNotifier() {
        return dataAdapterEventNotifier;
    }

    /**
     * @param dataAdapterEventNotifier the event notifier
     */
    public void setDataAdapterEventNotifier(DataAdapterEventNotifier dataAdapterEventNotifier) {
        this.dataAdapterEventNotifier = dataAdapterEventNotifier;
    }
}

// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.commons.utils.events;

import com.wellato.adapter.event.DataAdapterEvent;
import com.wellato.adapter.event.DataAdapterEventType;

import org.apache.http.HttpRequest;

/**
 * A request sent to the backend.
 */
public class HttpRequestEvent extends DataAdapterEvent {

    private final HttpRequest request;

    /**
     * @param request the request sent
     * @param eventType the kind of event
     */
    public HttpRequestEvent(HttpRequest request, DataAdapterEventType eventType) {
        super(eventType);
        this.request = request;
    }

    /**
     * @return the request sent
     */
    public HttpRequest getRequest() {
        return request;
    }
}

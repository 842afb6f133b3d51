// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.commons.utils.events;

import com.wellato.adapter.event.DataAdapterEvent;
import com.wellato.adapter.event.DataAdapterEventType;

import org.apache.http.HttpResponse;

/**
 * A response received from the backend, with its body.
 */
public class HttpResponseEvent extends DataAdapterEvent {

    private final HttpResponse response;
    private final String body;

    /**
     * @param response the response received
     * @param body its body
     * @param eventType the kind of event
     */
    public HttpResponseEvent(HttpResponse response, String body, DataAdapterEventType eventType) {
        super(eventType);
        this.response = response;
        this.body = body;
    }

    /**
     * @return the response received
     */
    public HttpResponse getResponse() {
        return response;
    }

    /**
     * @return its body
     */
    public String getBody() {
        return body;
    }
}

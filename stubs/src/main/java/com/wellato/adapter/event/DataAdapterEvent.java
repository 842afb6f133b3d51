// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.event;

/**
 * An event an adapter reports, tied to the host's request and service.
 */
public abstract class DataAdapterEvent {

    private final DataAdapterEventType eventType;
    private String requestId;
    private String serviceID;

    /**
     * @param eventType the kind of event
     */
    protected DataAdapterEvent(DataAdapterEventType eventType) {
        this.eventType = eventType;
    }

    /**
     * @return the kind of event
     */
    public DataAdapterEventType getEventType() {
        return eventType;
    }

    /**
     * @return the host's request id
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * @param requestId the host's request id
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * @return the host's service id
     */
    public String getServiceID() {
        return serviceID;
    }

    /**
     * @param serviceID the host's service id
     */
    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }
}

package com.wellato.adapter.salesforce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents the configurations for making a service call
 * 
 * A config contains {@literal URL, Headers, Payload} for the call
 *
 *
 */
public class ApiRequestConfig {

    /**
     * Mutable so the same config can be re-pointed and re-sent, for example when a call is
     * retried.
     */
    private String url;
    private String payload;
    private OperationType operationType;
    private final Map<String, String> headers;

    /**
     * Starts false in every constructor; callers flip it to mark that one retry has already been
     * made for this request.
     */
    private boolean retryAttemped;

    public ApiRequestConfig(String url, String payload, OperationType operationType) {
        this.url = url;
        this.payload = payload;
        this.operationType = operationType;
        this.retryAttemped = false;
        // LinkedHashMap keeps headers in insertion order, and a repeated key replaces the earlier
        // value.
        this.headers = new LinkedHashMap<>();
    }

    /**
     * Shorthand for a body-less GET request: payload null, operation type GET.
     */
    public ApiRequestConfig(String url) {
        this(url, null, OperationType.GET);
    }

    /**
     * @return the retryAttemped
     */
    public boolean isRetryAttemped() {
        return retryAttemped;
    }

    /**
     * @param retryAttemped the retryAttemped to set
     */
    public void setRetryAttemped(boolean retryAttemped) {
        this.retryAttemped = retryAttemped;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the payload
     */
    public String getPayload() {
        return payload;
    }

    /**
     * @param payload the payload to set
     */
    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * @return the operationType
     */
    public OperationType getOperationType() {
        return operationType;
    }

    /**
     * @param operationType the operationType to set
     */
    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }

    /**
     * @return the headers
     */
    public Map<String, String> getHeaders() {
        // Returns the live map, so edits made through it change the headers this config sends.
        return headers;
    }

    /**
     * Returns this so header calls can be chained.
     */
    public ApiRequestConfig withHeader(String key, String value) {
        this.headers.put(key, value);
        return this;
    }

    public ApiRequestConfig withHeaders(Map<String, String> headers) {
        // Copies every entry into the existing headers, overwriting keys already present; a null
        // map throws.
        this.headers.putAll(headers);
        return this;
    }

}

/*
 * Salesforce-specific form of DataAdapterException, and each constructor passes its arguments
 * straight to the matching parent constructor.
 */
package com.wellato.adapter.salesforce;

import com.wellato.adapter.exception.DataAdapterException;

/**
 * 
 * Wrapper class for exceptions
 *
 */
public class SalesforceAdapterException extends DataAdapterException {

    private static final long serialVersionUID = 1L;

    public SalesforceAdapterException(String message) {
        super(message);
    }

    public SalesforceAdapterException(String message, Throwable throwable) {
        super(message, throwable);
    }

    /**
     * Carries an HTTP status and an error code alongside the message and cause.
     */
    public SalesforceAdapterException(String message, Throwable throwable, int httpStatusCode, int errorCode) {
        super(message, throwable, httpStatusCode, errorCode);
    }

}

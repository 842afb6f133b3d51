// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.exception;

/**
 * An adapter's error, with the backend's HTTP status and error code for the host.
 */
public class DataAdapterException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int httpStatusCode;
    private final int errorCode;

    /**
     * @param message what went wrong
     */
    public DataAdapterException(String message) {
        this(message, null);
    }

    /**
     * @param message what went wrong
     * @param cause the cause
     */
    public DataAdapterException(String message, Throwable cause) {
        this(message, cause, 0, 0);
    }

    /**
     * @param message what went wrong
     * @param cause the cause, or null
     * @param httpStatusCode the backend's HTTP status
     * @param errorCode the error code, from {@link #toErrorCode(String)}
     */
    public DataAdapterException(String message, Throwable cause, int httpStatusCode, int errorCode) {
        super(message, cause);
        this.httpStatusCode = httpStatusCode;
        this.errorCode = errorCode;
    }

    /**
     * @return the backend's HTTP status, zero when there was none
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * @return the error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Turns a backend's error code into a number: a numeric code as it is, any other text into
     * the same positive number each time.
     *
     * @param code the backend's error code
     * @return the number, zero for none
     */
    public static int toErrorCode(String code) {
        if (code == null || code.isEmpty()) {
            return 0;
        }
        return code.matches("\\d{1,9}") ? Integer.parseInt(code) : code.hashCode() & Integer.MAX_VALUE;
    }
}

// Stand-in for the host SDK's logger: the host supplies this type at run time.
package com.wellato.mobilefabric.temenos;

/**
 * Writes an adapter's errors to standard error.
 */
public final class Logger {

    /**
     * The tag of an adapter's log lines.
     */
    public static final String T = "adapter";

    private final String source;

    private Logger(String source) {
        this.source = source;
    }

    /**
     * @param type the class that logs
     * @return a logger for it
     */
    public static Logger getLogger(Class<?> type) {
        return new Logger(type.getName());
    }

    /**
     * @return the logger for errors
     */
    public Logger E() {
        return this;
    }

    /**
     * @param tag the line's tag
     * @param message what went wrong
     * @param throwable the error
     */
    public void errorLog(String tag, String message, Throwable throwable) {
        System.err.println("[" + tag + "] ERROR " + source + ": " + message);
        throwable.printStackTrace();
    }
}

/*
 * Base of a chain of responsibility over date-time strings: each resolver tests a value, can
 * rewrite it, and names the next resolver to try, with null ending the chain.
 */
package com.wellato.adapter.salesforce.resolvers;

public abstract class DateTimeResolver
{

    protected static final char MINUS = '-';
    protected static final char COLON = ':';
    protected static final char PLUS = '+';
    protected static final int LOCAL_TIME_ZONE_LENGTH = 5;
    protected static final char Z = 'Z';
    protected static final char T = 'T';

    public abstract boolean supportsDateTimeValue(String dateTimeValueAsString);

    public abstract String resolve(String dateTimeValueAsString);

    public abstract DateTimeResolver nextResolver();

}

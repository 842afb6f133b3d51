/*
 * Heads the Z, plus, minus chain: any string with a 'T' and a 'Z' after position zero is a UTC
 * value returned unchanged. Anything else is left to the plus-offset resolver.
 */
package com.wellato.adapter.salesforce.resolvers;

public class DateTimeZResolver
extends DateTimeResolver
{

    private DateTimeResolver nextResolver = new DateTimePlusResolver();

    @Override
    public boolean supportsDateTimeValue(String dateTimeValueAsString)
    {
        return dateTimeValueAsString.indexOf(T) > 0 && dateTimeValueAsString.indexOf(Z) > 0;
    }

    @Override
    public String resolve(String dateTimeValueAsString)
    {
        return dateTimeValueAsString;
    }

    @Override
    public DateTimeResolver nextResolver()
    {
        return nextResolver;
    }

}

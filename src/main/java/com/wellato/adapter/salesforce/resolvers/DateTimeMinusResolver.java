/*
 * Last link of the resolver chain: rewrites a date-time whose final five characters hold a minus
 * offset without a colon into the colon form, and returns null as its successor to end the chain.
 */
package com.wellato.adapter.salesforce.resolvers;

public class DateTimeMinusResolver
extends DateTimeResolver
{

    @Override
    public boolean supportsDateTimeValue(String dateTimeValueAsString)
    {
        // Throws StringIndexOutOfBoundsException for inputs shorter than five characters.
        String timeZoneString = dateTimeValueAsString.substring(dateTimeValueAsString.length() - LOCAL_TIME_ZONE_LENGTH);
        return dateTimeValueAsString.indexOf(T) > 0 && timeZoneString.indexOf(MINUS) >= 0
            && timeZoneString.indexOf(COLON) < 0;
    }

    @Override
    public String resolve(String dateTimeValueAsString)
    {
        // lastIndexOf skips the date's own hyphens, so "2020-01-01T10:00:00-0500" yields hours
        // "05" and minutes "00" and becomes "...-05:00".
        int index = dateTimeValueAsString.lastIndexOf(MINUS);
        String timeZoneString = dateTimeValueAsString.substring(index + 1);
        String hoursString = timeZoneString.substring(0, 2);
        String minsString = timeZoneString.substring(2);
        return dateTimeValueAsString.substring(0, index) + MINUS + hoursString + COLON + minsString;
    }

    @Override
    public DateTimeResolver nextResolver()
    {
        return null;
    }

}

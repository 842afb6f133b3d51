/*
 * Middle link of the resolver chain: turns a trailing plus offset without a colon, such as
 * "+0530", into "+05:30". When a string does not match, the minus-offset resolver is the next one
 * to try.
 */
package com.wellato.adapter.salesforce.resolvers;

public class DateTimePlusResolver
extends DateTimeResolver
{

    /**
     * Created once per instance, so each plus resolver holds its own minus resolver.
     */
    private DateTimeResolver nextResolver = new DateTimeMinusResolver();

    @Override
    public boolean supportsDateTimeValue(String dateTimeValueAsString)
    {
        String timeZoneString = dateTimeValueAsString.substring(dateTimeValueAsString.length() - LOCAL_TIME_ZONE_LENGTH);
        return dateTimeValueAsString.indexOf(T) > 0 && timeZoneString.indexOf(PLUS) >= 0
            && timeZoneString.indexOf(COLON) < 0;
    }

    @Override
    public String resolve(String dateTimeValueAsString)
    {
        // First plus sign is the offset sign: "2020-01-01T10:00:00+0530" gives hours "05" and
        // minutes "30", yielding "...+05:30".
        int index = dateTimeValueAsString.indexOf(PLUS);
        String timeZoneString = dateTimeValueAsString.substring(index + 1);
        String hoursString = timeZoneString.substring(0, 2);
        String minsString = timeZoneString.substring(2);
        return dateTimeValueAsString.substring(0, index) + PLUS + hoursString + COLON + minsString;
    }

    @Override
    public DateTimeResolver nextResolver()
    {
        return nextResolver;
    }

}

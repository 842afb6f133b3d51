/*
 * Checks how a record value turns into a Java value, depending on the field. Date-time text with
 * an offset or Z becomes the matching instant, plain date text becomes local midnight, and the
 * same text in a non-date field stays a string.
 */
package com.wellato.adapter.salesforce;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * How SalesforceEntity turns Salesforce's date and date-time text into a Date through the
 * resolvers.
 */
public class SalesforceEntityTest {

    /**
     * Builds a one-field JSON record and reads the field back through a SalesforceEntity built on
     * SOQLBuilderTest.account().
     */
    private static Object read(String field, String text) {
        JsonObject record = new JsonObject();
        record.addProperty(field, text);
        return new SalesforceEntity(SOQLBuilderTest.account(), record).getFieldValue(field);
    }

    @Test
    public void resolvesEachTimeZoneFormAndPlainDates() {
        // 12:00 at +05:30 is 06:30 UTC.
        assertEquals(Date.from(java.time.Instant.parse("2016-05-10T06:30:00Z")),
                read("CreatedDate", "2016-05-10T12:00:00.000+0530"));
        // 12:00 at -05:00 is 17:00 UTC.
        assertEquals(Date.from(java.time.Instant.parse("2016-05-10T17:00:00Z")),
                read("CreatedDate", "2016-05-10T12:00:00.000-0500"));
        assertEquals(Date.from(java.time.Instant.parse("2016-05-10T12:00:00Z")),
                read("CreatedDate", "2016-05-10T12:00:00Z"));
        // GregorianCalendar months count from zero, so 4 is May, and the expected value is
        // midnight in the default time zone.
        assertEquals(new GregorianCalendar(2016, 4, 10).getTime(), read("Founded__c", "2016-05-10"));
        assertEquals("2016-05-10", read("Name", "2016-05-10"));
    }
}

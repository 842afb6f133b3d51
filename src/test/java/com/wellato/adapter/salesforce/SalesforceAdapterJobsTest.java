/*
 * Runs each adapter job through the explorer, the object controller and the login manager against
 * a local Salesforce-like server loaded from an org file. The jobs covered are login, refresh,
 * logout, listing, describe, create, update, delete and read. The server is shared by the class,
 * and each test gets a new login manager. Helpers log in on every call and rely on session reuse
 * to keep the same token. Records are built as anonymous AbstractEntity instances and read back
 * through fetchRecords to check stored values.
 */
package com.wellato.adapter.salesforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.wellato.adapter.AdapterPropertyType;
import com.wellato.adapter.criteria.BufferBatchContext;
import com.wellato.adapter.criteria.ColumnOrder;
import com.wellato.adapter.criteria.CompositeFilter;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.criteria.Filter;
import com.wellato.adapter.criteria.Filter.FilterType;
import com.wellato.adapter.criteria.PaginationBatchContext;
import com.wellato.adapter.event.DataAdapterEvent;
import com.wellato.adapter.event.DataAdapterEventType;
import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.metadata.model.RelationType;
import com.wellato.adapter.model.AbstractEntity;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.model.Entity;
import com.wellato.adapter.model.EntityList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.salesforce.SalesforceStandIn;

/**
 * One test a job, through the annotated classes as the host calls them, against the Salesforce
 * stand-in on 127.0.0.1.
 */
public class SalesforceAdapterJobsTest {

    private static SalesforceStandIn standIn;
    private final SalesforceMetadataExplorer explorer = new SalesforceMetadataExplorer();
    private final SalesforceObjectController controller = new SalesforceObjectController();
    private SalesforceLoginManager loginManager;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Started once for the whole class and stopped after the last test.
        standIn = SalesforceStandIn.start(0, SalesforceStandIn.readOrg("stubs/org.json"));
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    @Before
    public void setUp() {
        // A new manager per test, so a setter change in one test, such as the emptied client
        // secret, cannot reach the others.
        loginManager = loginManager(standIn);
    }

    /**
     * Package-visible so it also builds managers for the second, short-session server.
     */
    static SalesforceLoginManager loginManager(SalesforceStandIn server) {
        SalesforceLoginManager manager = new SalesforceLoginManager();
        manager.setLoginUrl(server.getInstanceUrl() + "/services/oauth2/token");
        manager.setClientId("example-client-id");
        manager.setClientSecret("example-client-secret");
        manager.setUsername("admin@example.com");
        manager.setPassword("pa55word+TOKEN");
        manager.setVersion("v37.0");
        return manager;
    }

    private String authorization() throws SalesforceAdapterException {
        // Logs in on every call. Because login reuses the session, repeated calls give the same
        // token until a refresh or logout.
        return (String) loginManager.login().get("Authorization");
    }

    private SObject describe(String name) throws SalesforceAdapterException {
        SObject sobject = new SObject();
        sobject.setName(name);
        explorer.fetchDetails(loginManager, sobject, new Context(), authorization(), standIn.getInstanceUrl());
        return sobject;
    }

    private Entity create(SObject sobject, Object... namesAndValues) throws SalesforceAdapterException {
        return controller.insertRecord(sobject, loginManager, entity(sobject, namesAndValues), new Context(),
                authorization(), standIn.getInstanceUrl());
    }

    private static Entity entity(SObject sobject, Object... namesAndValues) {
        Entity entity = new AbstractEntity(sobject.getName()) {
        };
        // Arguments come in name, value pairs and each name is cast to String, so the count must
        // be even.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            entity.setFieldValue((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return entity;
    }

    private List<Entity> read(SObject sobject, Criteria criteria, Context context) throws SalesforceAdapterException {
        EntityList list = controller.fetchRecords(loginManager, sobject, criteria, context, authorization(),
                standIn.getInstanceUrl());
        return list.getEntities();
    }

    private Entity readById(SObject sobject, Object id) throws SalesforceAdapterException {
        Criteria criteria = new Criteria();
        criteria.getFilters().add(new Filter("Id", FilterType.EQ, (String) id));
        List<Entity> found = read(sobject, criteria, new Context());
        // Returns null when the Id filter matches nothing, which the delete test relies on.
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void adapterInfoReportsSalesforceAuthentication() {
        assertEquals("salesforce", new SalesforceAdapter().getAdapterProperties().get(AdapterPropertyType.authenticationType));
    }

    @Test
    public void loginReusesTheSessionAndReportsFailures() throws Exception {
        Map<String, Object> attributes = loginManager.login();
        assertTrue(((String) attributes.get("Authorization")).startsWith("Bearer 00D"));
        assertEquals(standIn.getInstanceUrl(), attributes.get("instance_url"));
        // A second login returns an equal map, so the session is reused rather than renewed.
        assertEquals(attributes, loginManager.login());

        loginManager.setClientSecret("");
        // An empty client secret gives an empty attribute map, not an exception.
        assertTrue(loginManager.login().isEmpty());

        // A fresh manager, because the shared one now has an empty secret.
        SalesforceLoginManager wrongPassword = loginManager(standIn);
        wrongPassword.setPassword("wrong");
        try {
            wrongPassword.login();
            fail("a wrong password logged in");
        } catch (SalesforceAdapterException e) {
            assertEquals(400, e.getHttpStatusCode());
            assertEquals("authentication failure", e.getMessage());
        }
    }

    @Test
    public void refreshAndLogoutGiveNewTokens() throws Exception {
        String first = authorization();
        String refreshed = (String) loginManager.refresh().get("Authorization");
        assertNotEquals(first, refreshed);
        assertEquals(refreshed, authorization());
        loginManager.logout();
        // After logout the next login gets a token different from the refreshed one.
        assertNotEquals(refreshed, authorization());
    }

    @Test
    public void exploreListsTheOrgsObjects() throws Exception {
        List<String> names = new ArrayList<>();
        for (SObject sobject : explorer.getObjects(loginManager, new Context(), authorization(), standIn.getInstanceUrl())) {
            names.add(sobject.getName());
        }
        // The list follows the org file's object order.
        assertEquals(Arrays.asList("Account", "Contact"), names);
    }

    @Test
    public void describeGivesFieldsAndRelationships() throws Exception {
        SObject account = describe("Account");
        Map<String, SField> fields = account.getFieldsAsMap();
        assertEquals(FieldType.STRING, fields.get("Name").getFieldType());
        assertEquals(FieldType.DOUBLE, fields.get("AnnualRevenue").getFieldType());
        assertEquals(FieldType.INT, fields.get("NumberOfEmployees").getFieldType());
        assertEquals(FieldType.BOOLEAN, fields.get("Active__c").getFieldType());
        assertEquals(FieldType.DATE, fields.get("Founded__c").getFieldType());
        assertEquals(FieldType.DATETIME, fields.get("CreatedDate").getFieldType());
        assertTrue(fields.get("Name").getCreateable() && fields.get("Name").getUpdateable());
        assertFalse(fields.get("CreatedDate").getCreateable() || fields.get("CreatedDate").getUpdateable());

        // The first relationship links the account's Id to the contact's AccountId, one to many.
        SRelationship contacts = account.getRelationships().get(0);
        assertEquals("Contacts", contacts.getName());
        assertEquals(RelationType.ONE_TO_MANY, contacts.getRelationType());
        assertEquals("Contact", contacts.getTargetEntity().getName());
        RelatedFields related = contacts.getRelatedFieldMetadata().get(0);
        assertEquals("Id", related.getSourceField().getName());
        assertEquals("AccountId", related.getTargetField().getName());
    }

    @Test
    public void createReturnsTheNewIdAndLeavesOutNonCreateableFields() throws Exception {
        SObject account = describe("Account");
        // CreatedDate is supplied but not createable, so it is left out of the insert and the
        // server sets it. The read-back must then show a time within the last minute.
        Entity created = create(account, "Name", "Created Co", "CreatedDate", "2001-01-01T00:00:00Z");
        String id = (String) created.getFieldValue("Id");
        // The new Id has the object's key prefix and is 18 characters long.
        assertTrue(id.startsWith("001") && id.length() == 18);
        Entity stored = readById(account, id);
        assertEquals("Created Co", stored.getFieldValue("Name"));
        assertTrue(((Date) stored.getFieldValue("CreatedDate")).getTime() > System.currentTimeMillis() - 60000);
    }

    @Test
    public void updateChangesValuesAndLeavesOutNonUpdateableFields() throws Exception {
        SObject account = describe("Account");
        Object id = create(account, "Name", "Before").getFieldValue("Id");
        Entity changes = entity(account, "Id", id, "Name", "After", "LastModifiedDate", "2001-01-01T00:00:00Z");
        controller.updateRecord(loginManager, account, new Context(), changes, authorization(), standIn.getInstanceUrl());
        Entity stored = readById(account, id);
        assertEquals("After", stored.getFieldValue("Name"));
        // LastModifiedDate is not updateable, so the given past date is dropped and the server's
        // current time is stored.
        assertTrue(((Date) stored.getFieldValue("LastModifiedDate")).getTime() > System.currentTimeMillis() - 60000);

        String recordUrl = standIn.getInstanceUrl() + "/services/data/v37.0/sobjects/Account/" + id;
        // A raw PATCH through the HTTP client to the record URL, whose version matches setVersion.
        // It shows the client can send a body outside the controller.
        new SalesforceHttpClient(loginManager, new Context()).invoke(
                new ApiRequestConfig(recordUrl, "{\"Name\": \"Patched\"}", OperationType.PATCH), authorization());
        assertEquals("Patched", readById(account, id).getFieldValue("Name"));
    }

    @Test
    public void deleteRemovesTheRecordAndASecondDeleteIsNotFound() throws Exception {
        SObject account = describe("Account");
        Object id = create(account, "Name", "Doomed").getFieldValue("Id");
        Entity key = entity(account, "Id", id);
        controller.deleteRecord(loginManager, account, key, new Context(), authorization(), standIn.getInstanceUrl());
        assertNull(readById(account, id));
        try {
            controller.deleteRecord(loginManager, account, key, new Context(), authorization(), standIn.getInstanceUrl());
            fail("a deleted record was deleted again");
        } catch (SalesforceAdapterException e) {
            // The second delete reaches the server and fails with 404, which comes back as the
            // exception's status code.
            assertEquals(404, e.getHttpStatusCode());
        }
    }

    @Test
    public void readFiltersOrdersPagesBatchesAndConvertsDates() throws Exception {
        SObject contact = describe("Contact");
        long before = System.currentTimeMillis() - 1;
        create(contact, "LastName", "O'Hara", "FirstName", "Kim", "Birthdate", "1980-02-03");
        create(contact, "LastName", "Zimmer", "Email", "z@example.com");
        create(contact, "LastName", "Adams", "FirstName", "Al", "Email", "a@example.com");
        create(contact, "LastName", "Young", "FirstName", "Yo");
        create(contact, "LastName", "Baker", "FirstName", "Bo", "Email", "b@example.com");

        Criteria criteria = new Criteria();
        criteria.getSelectFields().addAll(Arrays.asList("LastName", "Birthdate", "CreatedDate"));
        // Greater-or-equal "B" drops the name starting with A. The OR then keeps records with an
        // email, plus the lowercase-apostrophe match, which also matches the capitalised stored
        // name. That leaves three records. Sorted descending, offset 1 and limit 2 skip the first
        // one and return the next two as asserted.
        criteria.getFilters().add(new Filter("LastName", FilterType.GE, "B"));
        criteria.getFilters().add(new CompositeFilter(CompositeFilter.Operator.OR,
                new Filter("LastName", FilterType.EQ, "o'hara"), new Filter("Email", FilterType.NE, "null")));
        criteria.getOrderByFields().add(new ColumnOrder("LastName", false));
        Context context = new Context();
        PaginationBatchContext page = new PaginationBatchContext();
        page.setPageSize(2);
        page.setBatchPointer("1");
        context.setBatchContext(page);
        List<Entity> found = read(contact, criteria, context);
        assertEquals(2, found.size());
        assertEquals("O'Hara", found.get(0).getFieldValue("LastName"));
        assertEquals("Baker", found.get(1).getFieldValue("LastName"));
        // A date-only field comes back as a Date at local midnight of that day.
        assertEquals(new GregorianCalendar(1980, Calendar.FEBRUARY, 3).getTime(), found.get(0).getFieldValue("Birthdate"));
        long created = ((Date) found.get(0).getFieldValue("CreatedDate")).getTime();
        assertTrue(created >= before && created <= System.currentTimeMillis());

        Context batched = new Context();
        BufferBatchContext buffer = new BufferBatchContext();
        buffer.setBufferSize(2);
        batched.setBatchContext(buffer);
        List<Object> names = new ArrayList<>();
        int batches = 0;
        do {
            // With null criteria and a buffer of 2, the five contacts come in batches of 2, 2 and
            // 1. That is three reads in creation order, after which the buffer reports no more.
            for (Entity entity : read(contact, null, batched)) {
                names.add(entity.getFieldValue("LastName"));
            }
            batches++;
        } while (buffer.isMoreBufferAvailable());
        assertEquals(3, batches);
        assertEquals(Arrays.asList("O'Hara", "Zimmer", "Adams", "Young", "Baker"), names);
    }

    @Test
    public void anExpiredSessionLogsInAgainOnce() throws Exception {
        JsonObject org = SalesforceStandIn.readOrg("stubs/org.json");
        // A one-second session timeout, then a 1.5-second sleep, makes the token expire before the
        // listing.
        org.addProperty("sessionTimeoutSeconds", 1);
        SalesforceStandIn shortSessions = SalesforceStandIn.start(0, org);
        try {
            SalesforceLoginManager manager = loginManager(shortSessions);
            List<String> requests = new ArrayList<>();
            manager.setDataAdapterEventNotifier(event -> requests.add(event.getEventType() + " " + event));
            String expired = (String) manager.login().get("Authorization");
            Thread.sleep(1500);
            List<SObject> objects = explorer.getObjects(manager, new Context(), expired, shortSessions.getInstanceUrl());
            assertEquals(2, objects.size());
            // The listing still succeeds with the expired token, and the manager ends up holding a
            // different token, so it logged in again.
            assertNotEquals(expired, manager.getToken());
            // Exactly two request events are reported for the login and the expired listing
            // together.
            assertEquals(2, requests.stream().filter(line -> line.startsWith("BackendRequest")).count());
        } finally {
            shortSessions.stop();
        }
    }

    @Test
    public void eachCallIsReportedToTheEventNotifier() throws Exception {
        List<DataAdapterEvent> events = new ArrayList<>();
        String authorization = authorization();
        // The notifier is set after logging in, so only the listing's request and response are
        // counted.
        loginManager.setDataAdapterEventNotifier(events::add);
        Context context = new Context();
        context.put("X-Kony-RequestId", "request-7");
        explorer.getObjects(loginManager, context, authorization, standIn.getInstanceUrl());
        assertEquals(2, events.size());
        assertEquals(DataAdapterEventType.BackendRequest, events.get(0).getEventType());
        assertEquals(DataAdapterEventType.BackendResponse, events.get(1).getEventType());
        // The request id put on the context is copied onto the response event.
        assertEquals("request-7", events.get(1).getRequestId());
    }
}

/*
 * Holds the HTTP header names, media types, JSON response keys, OAuth form keys and URL templates
 * used against the Salesforce REST API. It also builds the sObjects base URL.
 * getQualifiedForceObjectsURL joins the instance URL from getInstanceUrl with the API version from
 * getSalesforceApiVersion. The instance URL comes from the security attributes first, then from
 * the login manager. The version is the login manager's, or v37.0 when it has none.
 */
package com.wellato.adapter.salesforce.util;

import com.wellato.adapter.salesforce.SalesforceAdapterException;
import com.wellato.adapter.salesforce.SalesforceLoginManager;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class SConstants
{
    /**
     * Constructor
     */
    private SConstants()
    {

    }

    // Request Headers
    public static final String AUTHORIZATION = "Authorization";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String ACCEPT = "Accept";

    /**
     * Ends with a space so the access token can be appended directly to form the Authorization
     * value.
     */
    public static final String BEARER = "Bearer ";

    public static final String APPLICATION_JSON = "application/json";
    public static final String APPLICATION_XML = "application/xml";
    public static final String APPLICATION_FORM_URL_ENCODED = "application/x-www-form-urlencoded; charset=UTF-8";
    public static final String SFORCE_ACCEPTED_CONTENTTYPE = "application/json;charset=utf-8";
    
    public static final String SEPARATOR = "/";

    // Resource QueryParams
    public static final String DESCRIBE = "describe";

    // Response Keys
    public static final String MESSAGE = "message";
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR = "error";
    public static final String ERROR_DESCRIPION = "error_description";
    public static final String FIELDS = "fields";
    public static final String INSTANCE_URL = "instance_url";

    // Response Keys
    public static final String CHILD_RELATIONSHIPS = "childRelationships";
    public static final String SOBJECTS = "sobjects";
    public static final String RECORDS = "records";
    public static final String DONE = "done";
    public static final String TOTAL_SIZE = "totalSize";
    public static final String NEXT_RECORDS_URL = "nextRecordsUrl";

    // Common Fields in Salesforce Object
    public static final String ID = "id";
    public static final String IS_DELETED = "IsDeleted";
    public static final String OBJECT_FIELD_ID = "Id";

    // Service URLs
    public static final String SERVICES_DATA = "/services/data/";
    // Used when the login manager supplies no API version
    private static final String DEFAULT_SALESFORCE_API_VERSION = "v37.0";
    /**
     * %s takes the API version: "v37.0" gives "/services/data/v37.0/sobjects/", and the trailing
     * slash lets an object name follow.
     */
    private static final String FORCE_SOBJECTS_URL = "/services/data/%s/sobjects/";
    /**
     * Ends with "q=" so the query text is appended after the version has been formatted in.
     */
    public static final String FORCE_QUERY_ALL_URL = "/services/data/%s/queryAll?q=";

    // OAuth Query Order
    public static final int ORDER_3 = 3;
    /**
     * ORDER_3 to ORDER_6 give the display order of the login manager's connection properties.
     */
    public static final int ORDER_4 = 4;
    public static final int ORDER_5 = 5;
    public static final int ORDER_6 = 6;

    // OAuth KEYS
    public static final String GRANT_TYPE = "grant_type";
    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_SECRET = "client_secret";
    public static final String USER_NAME = "username";
    /**
     * Set once at class initialisation from getPassword(), giving the OAuth form key name
     * "password".
     */
    public static final String PASSWORD = getPassword();
    public static final String SALES_FORCE = "salesforce";
    public static final String SALES_FORCE_QUERY_OPTIONS = "Sforce-Query-Options";
    public static final String BATCH_SIZE = "batchSize";

    /**
     * Given instance URL "I" and no usable version, the result is
     * "I/services/data/v37.0/sobjects/".
     */
    public static String getQualifiedForceObjectsURL(Map<String, String> securityAttributes,
        final SalesforceLoginManager connectionManager)
        throws SalesforceAdapterException
    {
        String instanceUrl = getInstanceUrl(securityAttributes, connectionManager);

        return instanceUrl + String.format(FORCE_SOBJECTS_URL, getSalesforceApiVersion(connectionManager));
    }

    public static String getSalesforceApiVersion(final SalesforceLoginManager connectionManager)
    {
        // A null manager, or a null or blank version, falls back to "v37.0". Otherwise
        // getVersion() is used verbatim inside the URL template.
        return (connectionManager != null && StringUtils.isNotBlank(connectionManager.getVersion()))
            ? connectionManager.getVersion() : DEFAULT_SALESFORCE_API_VERSION;
    }

    /**
     * securityAttributes must be non-null. When it lacks instance_url, connectionManager must be
     * non-null.
     */
    public static String getInstanceUrl(Map<String, String> securityAttributes,
        final SalesforceLoginManager connectionManager)
        throws SalesforceAdapterException
    {
        String instanceUrl = securityAttributes.get(INSTANCE_URL);

        // Only a missing or null entry falls through to the login manager. An empty string stored
        // under instance_url is returned as is.
        if (instanceUrl != null) {
            return instanceUrl;
        }
        else {
            return connectionManager.getInstanceUrl();
        }
    }

    private static String getPassword()
    {
        return "password";
    }

}

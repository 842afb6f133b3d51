/*
 * Sends one HTTP request per call, built from an ApiRequestConfig, and turns the reply into a
 * parsed JSON object or a SalesforceAdapterException. The request type and body follow the
 * config's operation type, then config headers are added, then the token and Accept headers. When
 * a login manager is present, it supplies the client and receives request and response events, and
 * a 401 on a non-login call makes it log in again before the request is sent once more. The
 * config's retry flag stops that from repeating. The login path sends no token and fires no
 * request event.
 */
package com.wellato.adapter.salesforce;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.adapter.commons.utils.events.HttpRequestEvent;
import com.wellato.adapter.commons.utils.events.HttpResponseEvent;
import com.wellato.adapter.event.DataAdapterEventType;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;
import com.wellato.mobilefabric.temenos.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class SalesforceHttpClient {
    private static final Logger LOGGER = Logger.getLogger(SalesforceHttpClient.class);
    /**
     * May be null; then a default client is used, no events are sent and a 401 is never retried.
     */
    private final SalesforceLoginManager salesForceConnectionManager;
    /**
     * Supplies the request and service ids for events and receives the last HTTP status code.
     */
    private final Context context;

    public SalesforceHttpClient(SalesforceLoginManager connectionManager, Context context) {
        this.salesForceConnectionManager = connectionManager;
        this.context = context;
    }

    /**
     * Gets the {@link CloseableHttpClient} from the login manager (or a default client) and
     * {@link HttpRequestBase} for appropriate request type (POST, GET, etc.)
     * The prepared HttpRequest with headers is used to send through HttpClient
     * and {@link CloseableHttpResponse} is received which is handled for validation
     * purposes using {@link #handleResponse(ApiRequestConfig, CloseableHttpResponse)}.
     * 
     * @param apiRequestConfig to configure api requests
     * @param token string used as token parameter
     * @return JsonObject parsed from the response body
     *
     * @throws SalesforceAdapterException the exception
     */
    public JsonObject invoke(ApiRequestConfig apiRequestConfig, String token)
            throws SalesforceAdapterException {
        // Any IOException from building, executing or closing the request is logged and rethrown
        // as SalesforceAdapterException.
        try {
            CloseableHttpClient client = getHttpClient();
            HttpRequestBase requestBase = getHttpRequest(apiRequestConfig);
            // This runs after getHttpRequest has applied the config headers, and setHeader
            // replaces values, so the token's Authorization and Accept win over any config header
            // with the same name.
            addOAuthHeaders(requestBase, token);
            notifyRequestEvent(requestBase);
            // The body must be read inside handleResponse, because the response is closed as soon
            // as it returns.
            try (CloseableHttpResponse response = client.execute(requestBase)) {
                return handleResponse(apiRequestConfig, response);
            }
        } catch (IOException ex) {
            throw prepareAdapterException(ex);
        }
    }

    private void notifyRequestEvent(HttpRequest request) {
        if (salesForceConnectionManager != null && salesForceConnectionManager.getDataAdapterEventNotifier() != null) {
            String requestId = (String) context.get("X-Kony-RequestId");
            String serviceId = (String) context.get("current_serviceID");
            HttpRequestEvent httpRequestEvent = new HttpRequestEvent(request, DataAdapterEventType.BackendRequest);
            httpRequestEvent.setRequestId(requestId);
            httpRequestEvent.setServiceID(serviceId);
            salesForceConnectionManager.getDataAdapterEventNotifier().notify(httpRequestEvent);
        }
    }

    private void notifyResponseEvent(CloseableHttpResponse httpResponse,
            String responseBody) {
        if (salesForceConnectionManager != null && salesForceConnectionManager.getDataAdapterEventNotifier() != null) {
            String requestId = (String) context.get("X-Kony-RequestId");
            String serviceId = (String) context.get("current_serviceID");
            HttpResponseEvent httpResponseEvent = new HttpResponseEvent(httpResponse, responseBody,
                    DataAdapterEventType.BackendResponse);
            httpResponseEvent.setRequestId(requestId);
            httpResponseEvent.setServiceID(serviceId);
            salesForceConnectionManager.getDataAdapterEventNotifier().notify(httpResponseEvent);
        }
    }

    /**
     * Method for invoking login operation
     * 
     * @param apiRequestConfig to configure api requests
     * @return JsonObject parsed from the response body
     * @throws SalesforceAdapterException the exception
     */
    public JsonObject invokeLogin(ApiRequestConfig apiRequestConfig) throws SalesforceAdapterException {
        // Unlike invoke, this adds no token headers and sends no request event; a response event
        // still fires when the body is parsed.
        try {
            CloseableHttpClient client = getHttpClient();
            HttpRequestBase requestBase = getHttpRequest(apiRequestConfig);
            try (CloseableHttpResponse response = client.execute(requestBase)) {
                return handleResponse(apiRequestConfig, response);
            }
        } catch (IOException ex) {
            throw prepareAdapterException(ex);
        }
    }

    private CloseableHttpClient getHttpClient() {
        // Without a login manager, a new default client is created on every call.
        return this.salesForceConnectionManager != null ? this.salesForceConnectionManager.getHttpClient()
                : HttpClients.createDefault();
    }

    private HttpRequestBase getHttpRequest(ApiRequestConfig apiRequestConfig) throws UnsupportedEncodingException {
        OperationType operationType = apiRequestConfig.getOperationType();
        String url = apiRequestConfig.getUrl();
        String payload = apiRequestConfig.getPayload();
        HttpRequestBase httpRequest = null;
        // CREATE, UPDATE and PATCH carry a UTF-8 JSON body; only PATCH becomes an HTTP PATCH, and
        // CREATE and UPDATE are sent as POST. The connector adds a method-override query parameter
        // to the URL for updates.
        switch (operationType) {
        case CREATE:
        case UPDATE:
        case PATCH:
            StringEntity stringEntity = new StringEntity(payload, StandardCharsets.UTF_8);
            stringEntity.setContentType("application/json;charset=utf-8");
            httpRequest = operationType == OperationType.PATCH ? new HttpPatch(url) : new HttpPost(url);
            ((HttpEntityEnclosingRequestBase) httpRequest).setEntity(stringEntity);
            httpRequest.setHeader("Content-Type", "application/json");
            break;
        case DELETE:
            httpRequest = new HttpDelete(url);
            break;
        case GET:
            httpRequest = new HttpGet(url);
            break;
        // Login posts form-encoded data and asks for JSON back.
        case LOGIN:
            httpRequest = new HttpPost(url);
            httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            httpRequest.setHeader("Accept", "application/json");
            break;
        default:
            break;
        }
        // Config headers are applied last here, so they replace the Content-Type or Accept values
        // set in the branches above.
        addApiRequestHeaders(apiRequestConfig, httpRequest);
        return httpRequest;
    }

    private void addApiRequestHeaders(ApiRequestConfig apiRequestConfig, HttpRequestBase httpRequest) {
        for (Map.Entry<String, String> entry : apiRequestConfig.getHeaders().entrySet()) {
            httpRequest.setHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Handles response from salesforce.
     * 
     * @param apiRequestConfig to configure api requests
     * @param response of type CloseableHttpResponse
     * @return JsonObject parsed from the response body
     * @throws SalesforceAdapterException the exception
     */
    public JsonObject handleResponse(ApiRequestConfig apiRequestConfig, CloseableHttpResponse response)
            throws SalesforceAdapterException {
        if (context != null) {
            // The status is stored before any branching, so callers can read it even when an
            // exception follows.
            context.put("httpStatusCode", response.getStatusLine().getStatusCode());
        }
        // If response status code is 204
        if (response.getStatusLine().getStatusCode() == 204) {
            // The body is not read, so no response event fires for a 204.
            return new JsonObject();
        }
        if (!isValidResponse(response)) {
            // Example: the first 401 sets the flag, the login manager logs in again and the
            // request is re-sent with the fresh token; a second 401 fails the retry check and goes
            // to handleErrorResponse.
            if (isRequestRetryable(apiRequestConfig, response)) {
                apiRequestConfig.setRetryAttemped(true);
                this.salesForceConnectionManager.invokeRequest();
                return invoke(apiRequestConfig, salesForceConnectionManager.getToken());
            }
            // handleErrorResponse throws in every path, so the line below is reached only for 2xx
            // codes other than 204.
            handleErrorResponse(response);
        }
        // The success body is assumed to be a JSON object; an array or primitive fails this cast.
        return (JsonObject) prepareJsonFromResponse(response);
    }

    private boolean isResponseContentJson(CloseableHttpResponse response) {
        Header[] contentTypeHeaders = response.getHeaders("Content-Type");
        // Only the first Content-Type header is checked, by substring, so
        // "application/json;charset=UTF-8" counts as JSON.
        return !(contentTypeHeaders == null || contentTypeHeaders.length <= 0
                || !contentTypeHeaders[0].getValue().contains("application/json"));
    }

    private boolean isRequestRetryable(ApiRequestConfig apiRequestConfig, CloseableHttpResponse response) {
        return response.getStatusLine().getStatusCode() == 401 && !apiRequestConfig.isRetryAttemped()
                && !apiRequestConfig.getOperationType().equals(OperationType.LOGIN)
                && this.salesForceConnectionManager != null;
    }

    private boolean isValidResponse(CloseableHttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        // Valid means 200 through 299: 201 passes, while 302 or 401 do not.
        return !(statusCode < 200 || statusCode >= 300);
    }

    private void handleErrorResponse(CloseableHttpResponse response) throws SalesforceAdapterException {
        int statusCode = response.getStatusLine().getStatusCode();
        if (isResponseContentJson(response)) {
            JsonElement jsonElement = prepareJsonFromResponse(response);
            // Handler for response with json array
            if (jsonElement instanceof JsonArray) {
                // The array form carries the error in its first element's message and errorCode
                // properties.
                JsonObject errorJson = jsonElement.getAsJsonArray().get(0).getAsJsonObject();
                String errorMessage = errorJson.get("message").getAsString();
                String errorCode = errorJson.get("errorCode").getAsString();
                throwSalesForceAdapterException(errorCode, errorMessage, statusCode);

            } else if (jsonElement instanceof JsonObject) {
                // Handler for response with json object
                JsonObject errorJson = jsonElement.getAsJsonObject();
                // The object form is used only when it has both error and error_description; any
                // other object falls through to the generic exception below.
                if (errorJson.has("error") && (errorJson.has("error_description"))) {
                    String errorMessage = errorJson.get("error_description").getAsString();
                    String errorCode = errorJson.get("error").getAsString();
                    throwSalesForceAdapterException(errorCode, errorMessage, statusCode);
                }
            }
        }

        // This is reached when the body is not JSON or matches neither error shape, for example
        // with the message "HTTP/1.1 500 Internal Server Error" and the code "Unexpected Error".
        throwSalesForceAdapterException("Unexpected Error", response.getStatusLine().toString(), statusCode);
    }

    /**
     * Prepares the json object from HTTP response
     * 
     * @param response of type CloseableHttpResponse
     * @return JsonElement parsed from the response body
     * @throws SalesforceAdapterException the exception
     */
    private JsonElement prepareJsonFromResponse(CloseableHttpResponse response)
            throws SalesforceAdapterException {
        JsonElement json;
        try {
            // The body is decoded as UTF-8, the encoding of Salesforce's JSON. The stream can be
            // read only once, so callers must not parse the same response twice.
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
                    StandardCharsets.UTF_8));
            // A JsonParseException from a malformed body is not caught here and propagates
            // unchanged.
            json = JsonParser.parseReader(rd);
            // The event carries the JSON as re-serialised by Gson, not the raw bytes, and fires
            // only after parsing succeeds.
            notifyResponseEvent(response, json.toString());
        } catch (IllegalStateException | IOException ex) {
            // IllegalStateException is thrown by getContent when the entity's stream cannot be
            // supplied again, for example after an earlier read.
            throw prepareAdapterException(ex);
        }
        return json;
    }

    private void throwSalesForceAdapterException(String errorCode, String errorMessage,
            int httpStatusCode) throws SalesforceAdapterException {
        // The error text is mapped through toErrorCode, and no cause is attached.
        throw new SalesforceAdapterException(errorMessage, null, httpStatusCode,
                DataAdapterException.toErrorCode(errorCode));

    }

    private SalesforceAdapterException prepareAdapterException(Exception ex) {
        // The log entry and the new exception both keep the original message, and the cause is
        // kept.
        LOGGER.E().errorLog(Logger.T, ex.getMessage(), ex);
        return new SalesforceAdapterException(ex.getMessage(), ex);
    }

    private void addOAuthHeaders(HttpRequestBase httpRequest, String token) {
        httpRequest.setHeader("Accept", "application/json");
        // The token is used as the header value exactly as given, so any scheme prefix must
        // already be part of it.
        httpRequest.setHeader("Authorization", token);
    }
}

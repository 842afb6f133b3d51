/*
 * Runs SalesforceHttpClient against a local HTTP server that returns a fixed error, then checks
 * the exception it throws. A JSON array supplies the message and errorCode. An OAuth object
 * supplies error_description and error. Any other body gets the status line as its message and the
 * "Unexpected Error" code.
 */
package com.wellato.adapter.salesforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * How SalesforceHttpClient maps an error response to a SalesforceAdapterException.
 */
public class SalesforceHttpClientTest {

    /**
     * Sends one GET to a server on 127.0.0.1 that answers with the given response, and returns
     * the exception the client throws.
     */
    private static SalesforceAdapterException errorFor(int status, String contentType, String body) throws Exception {
        // Port 0 lets the system pick a free port, which getAddress() reads back below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // The length is the byte count, not the char count, so a multibyte body still matches
            // its length.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/services/data/v37.0/sobjects/";
            // Only the server's status, content type and body vary between cases.
            new SalesforceHttpClient(null, new Context()).invoke(new ApiRequestConfig(url), "Bearer token");
            // fail throws an AssertionError, so the return after it is never reached.
            fail("no exception for HTTP " + status);
            return null;
        } catch (SalesforceAdapterException e) {
            return e;
        } finally {
            // Stops at once whether or not invoke threw, so no server outlives its case.
            server.stop(0);
        }
    }

    @Test
    public void mapsSalesforceArraysOAuthObjectsAndOtherBodies() throws Exception {
        SalesforceAdapterException array = errorFor(401, "application/json;charset=UTF-8",
                "[{\"message\": \"Session expired or invalid\", \"errorCode\": \"INVALID_SESSION_ID\"}]");
        assertEquals("Session expired or invalid", array.getMessage());
        assertEquals(401, array.getHttpStatusCode());
        // Codes are compared through toErrorCode, so the test does not depend on how names map to
        // codes.
        assertEquals(DataAdapterException.toErrorCode("INVALID_SESSION_ID"), array.getErrorCode());

        SalesforceAdapterException oauth = errorFor(400, "application/json",
                "{\"error\": \"invalid_grant\", \"error_description\": \"authentication failure\"}");
        assertEquals("authentication failure", oauth.getMessage());
        assertEquals(DataAdapterException.toErrorCode("invalid_grant"), oauth.getErrorCode());

        // An HTML page and a JSON object of neither shape take the same fallback.
        for (String[] other : new String[][] {{"text/html", "<html>down</html>"}, {"application/json", "{\"x\": 1}"}}) {
            SalesforceAdapterException generic = errorFor(503, other[0], other[1]);
            assertEquals("HTTP/1.1 503 Service Unavailable", generic.getMessage());
            assertEquals(503, generic.getHttpStatusCode());
            assertEquals(DataAdapterException.toErrorCode("Unexpected Error"), generic.getErrorCode());
        }
    }
}

/*
 * Holds the connection settings for a Salesforce password-grant token request and turns the
 * returned access token and instance URL into a map of security attributes. login reuses a cached
 * ApiSession when one exists, refresh always requests a new one, and logout drops it.
 * invokeRequest builds the token URL, calls SalesforceHttpClient and stores the new session, which
 * getToken and getInstanceUrl then read for other callers. A read/write lock shares apiSession
 * across threads, and both login and refresh return an empty map without any request while a
 * mandatory setting is empty.
 */
package com.wellato.adapter.salesforce;

import com.google.gson.JsonObject;
import com.wellato.adapter.annotations.connection.ConnectionInputProperty;
import com.wellato.adapter.annotations.connection.ConnectionInputProperty.UIFieldType;
import com.wellato.adapter.annotations.login.Login;
import com.wellato.adapter.annotations.login.LoginManager;
import com.wellato.adapter.annotations.login.Logout;
import com.wellato.adapter.annotations.login.Refresh;
import com.wellato.adapter.annotations.param.Default;
import com.wellato.adapter.annotations.param.Mandatory;
import com.wellato.adapter.commons.utils.events.AbstractConnectionManager;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.salesforce.util.SConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;

@LoginManager
public class SalesforceLoginManager extends AbstractConnectionManager {

    /**
     * Shown as the help text of the Password field, so the value the user enters is the password
     * with the security token already appended.
     */
    private static final String PASSWORD_DESC = "You must append the user's security token to their password "
            + "A security token is an automatically-generated key from Salesforce. For example,"
            + "if a user's password is mypassword, and their security token is XXXXXXXXXX,"
            + "then the value provided for this parameter must be mypasswordXXXXXXXXXX. For more information on security "
            + "tokens see Reset Your Security Token in the online help.";
    private static final String VERSION_DESC = "Please enter a valid Salesforce API version. "
            + "If no value is specified, v37.0 would be considered as API version";

    @ConnectionInputProperty(displayName = "Endpoint URL", uiFieldType = UIFieldType.TEXTBOX, order = 1)
    @Mandatory
    @Default("https://login.salesforce.com/services/oauth2/token")
    private String loginUrl;

    @ConnectionInputProperty(displayName = "Client ID", uiFieldType = UIFieldType.TEXTBOX, order = 2)
    @Mandatory
    private String clientId;

    @ConnectionInputProperty(displayName = "Client Secret", uiFieldType = UIFieldType.TEXTBOX, order = SConstants.ORDER_3)
    @Mandatory
    private String clientSecret;

    @ConnectionInputProperty(displayName = "User ID", uiFieldType = UIFieldType.TEXTBOX, order = SConstants.ORDER_4)
    @Mandatory
    private String username;

    @ConnectionInputProperty(displayName = "Password", uiFieldType = UIFieldType.PASSWORD, description = PASSWORD_DESC, order = SConstants.ORDER_5, example = "mypasswordXXXXXXXXXX")
    @Mandatory
    private String password;

    @ConnectionInputProperty(displayName = "Version", uiFieldType = UIFieldType.TEXTBOX, description = VERSION_DESC, order = SConstants.ORDER_6)
    @Default("v37.0")
    private String version;

    /**
     * Null until the first successful token request and again after logout; prepareMap
     * dereferences it, so callers must check it first.
     */
    private ApiSession apiSession;
    /**
     * Guards apiSession: invokeRequest and logout replace it under the write lock, while login,
     * getToken and getInstanceUrl read it under the read lock.
     */
    private final ReentrantReadWriteLock reentrantLock = new ReentrantReadWriteLock();
    private final Lock readLock = reentrantLock.readLock();
    private final Lock writeLock = reentrantLock.writeLock();

    @Login
    public Map<String, Object> login() throws SalesforceAdapterException {
        // Incomplete settings give an empty map rather than an exception, so no token is requested
        // and no session is cached.
        if(isAnyPropertyEmpty()) return new HashMap<>();
        // A session that already exists is reused, so a second login makes no network call; only
        // refresh forces a new token. It is read under the read lock, so logout or refresh cannot
        // replace it halfway.
        readLock.lock();
        try {
            if (apiSession != null) return prepareMap();
        } finally {
            readLock.unlock();
        }
        // The read lock is released before this call because invokeRequest takes the write lock,
        // and a ReentrantReadWriteLock cannot upgrade a held read lock to a write lock, so the
        // thread would block on itself.
        return invokeRequest();
    }

    /**
     * Version is not checked here because it has a default and is not part of the token request.
     */
    private boolean isAnyPropertyEmpty() {
        return StringUtils.isEmpty(this.loginUrl) || StringUtils.isEmpty(this.clientId) ||
                StringUtils.isEmpty(this.clientSecret) || StringUtils.isEmpty(this.username) ||
                StringUtils.isEmpty(this.password);
    }

    @Logout
    public void logout() {
        // Clears the cached session, under the write lock, so the next login sends a fresh token
        // request.
        writeLock.lock();
        try {
            this.apiSession = null;
        } finally {
            writeLock.unlock();
        }
    }


    @Refresh
    public Map<String, Object> refresh() throws SalesforceAdapterException {
        // Unlike login, this skips the cached-session check, so every refresh replaces apiSession
        // with a newly requested one.
        if(isAnyPropertyEmpty()) return new HashMap<>();
        return invokeRequest();
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getClientId() {
        return this.clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return this.clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    /**
     * Returns Map of session related attributes.
     * @return Map
     * @throws SalesforceAdapterException when any exception occurs while performing login
     * request
     */
    public Map<String, Object> invokeRequest() throws SalesforceAdapterException {
        try {
            // The write lock is held for the whole request, so readers calling getToken or
            // getInstanceUrl wait until the new session is stored and never see a half-built
            // state.
            writeLock.lock();
            StringBuilder loginUrlBuilder = null;
            try {
                // Every user value is form-encoded as UTF-8 so separators inside it cannot split
                // the query; for example a secret "a b&c" becomes "a+b%26c". The grant type and
                // the password parameter name both come from SConstants.PASSWORD.
                loginUrlBuilder = new StringBuilder(loginUrl).append("?")
                        .append("grant_type").append("=").append(SConstants.PASSWORD).append("&")
                        .append("client_id").append("=")
                        .append(URLEncoder.encode(clientId, StandardCharsets.UTF_8.name())).append("&")
                        .append("client_secret").append("=")
                        .append(URLEncoder.encode(clientSecret, StandardCharsets.UTF_8.name())).append("&")
                        .append("username").append("=")
                        .append(URLEncoder.encode(username, StandardCharsets.UTF_8.name())).append("&")
                        .append(SConstants.PASSWORD).append("=")
                        .append(URLEncoder.encode(password, StandardCharsets.UTF_8.name()));
            } catch (UnsupportedEncodingException e) {
                throw new SalesforceAdapterException("Unable to form login url", e);
            }
            // The full credential query is passed as the request URL with no body.
            ApiRequestConfig apiRequestConfig = new ApiRequestConfig(loginUrlBuilder.toString(), null, OperationType.LOGIN);
            JsonObject loginResponse = new SalesforceHttpClient(this, new Context()).invokeLogin(apiRequestConfig);
            // The session is stored before prepareMap runs, because prepareMap reads the new token
            // and endpoint from this field.
            this.apiSession = new ApiSession(loginResponse.get("access_token").getAsString(),
                    loginResponse.get("instance_url").getAsString());
            return prepareMap();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Returns the token with the "Bearer " prefix, the same form as the Authorization entry of
     * prepareMap, or null when no session is cached.
     */
    public String getToken() {
        try {
            readLock.lock();
            return apiSession != null ? "Bearer " + this.apiSession.getAccessToken() : null;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Reads apiSession without locking, so it is only called while login holds the read lock or
     * invokeRequest holds the write lock. The two keys match the security attribute names that the
     * explorer and controller methods declare.
     */
    private Map<String, Object> prepareMap() {
        Map<String, Object> securityAttributes = new HashMap<>();
        securityAttributes.put("Authorization", "Bearer " + apiSession.getAccessToken());
        securityAttributes.put("instance_url", this.apiSession.getApiEndpoint());
        return securityAttributes;
    }

    /**
     * Null when no session is cached, such as before the first login or after logout.
     */
    public String getInstanceUrl() {
        try {
            readLock.lock();
            return apiSession != null ? this.apiSession.getApiEndpoint() : null;
        } finally {
            readLock.unlock();
        }
    }


}

package com.wellato.adapter.salesforce;

/**
 * A logged-in session: the token response's access_token and instance_url.
 */
public class ApiSession {

    /**
     * Both values are fixed at construction; a new token needs a new ApiSession.
     */
    private final String accessToken;
    /**
     * Holds the instance_url value, which is the host that API calls are sent to.
     */
    private final String apiEndpoint;

    /**
     * @param accessToken the bearer token
     * @param apiEndpoint the instance URL
     */
    public ApiSession(String accessToken, String apiEndpoint) {
        this.accessToken = accessToken;
        this.apiEndpoint = apiEndpoint;
    }

    /**
     * @return the bearer token, without the "Bearer " prefix
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @return the instance URL that API calls go to
     */
    public String getApiEndpoint() {
        return apiEndpoint;
    }

}

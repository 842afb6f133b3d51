/*
 * Builds the query URL for reads that have no buffer batch context: the instance URL, the queryAll
 * path for the configured API version and the URL-encoded SOQL, rebuilt in full each time.
 */
package com.wellato.adapter.salesforce.query;

import com.wellato.adapter.salesforce.SalesforceAdapterException;
import com.wellato.adapter.salesforce.util.SConstants;

import java.io.UnsupportedEncodingException;

public class PaginationBasedQuery extends QueryBuilderStrategy<PaginationBasedQuery> {

    @Override
    public String prepareUrl() throws SalesforceAdapterException {
        try {
            StringBuilder query = new StringBuilder();
            // UnsupportedEncodingException can only come from prepareSoql, so the whole build sits
            // in one try.
            query.append(getInstanceUrl()).append(getForceQueryURL()).append(prepareSoql());
            return query.toString();
        } catch (UnsupportedEncodingException e) {
            throw new SalesforceAdapterException("Unable to form url", e);
        }
    }

    private String getInstanceUrl() throws SalesforceAdapterException {
        return SConstants.getInstanceUrl(getSecurityAttributes(), getSalesforceLoginManager());
    }

}

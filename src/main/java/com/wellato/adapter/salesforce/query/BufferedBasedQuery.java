/*
 * Builds query URLs for reads whose batch context is a BufferBatchContext. The first request sends
 * the SOQL query to the queryAll path, while later requests follow the batch pointer stored in the
 * context. When a buffer size is set, it also asks Salesforce for that batch size through a
 * request header.
 */
package com.wellato.adapter.salesforce.query;

import com.wellato.adapter.criteria.BufferBatchContext;
import com.wellato.adapter.salesforce.SalesforceAdapterException;
import com.wellato.adapter.salesforce.util.SConstants;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BufferedBasedQuery extends QueryBuilderStrategy<BufferedBasedQuery> {


    @Override
    public String prepareUrl() throws SalesforceAdapterException {
        StringBuilder query = new StringBuilder();
        query.append(getInstanceUrl());
        try {
            // A non-empty batch pointer is appended directly after the instance URL, with neither
            // the query path nor the SOQL, so the pointer holds the path and query of the next
            // batch.
            if (hasNextRecordsUrl()) {
                query.append(getBufferBatchContext().getBatchPointer());
            } else {
                query.append(getForceQueryURL()).append(prepareSoql());
            }
        } catch (UnsupportedEncodingException e) {
            throw new SalesforceAdapterException("Unable to form url", e);
        }
        return query.toString();
    }

    private boolean hasNextRecordsUrl() {
        BufferBatchContext bufferBatchContext = getBufferBatchContext();
        return StringUtils.isNotEmpty(bufferBatchContext.getBatchPointer());

    }

    /**
     * The cast only succeeds for a BufferBatchContext, which getSupportedStratergy checks before
     * creating this class.
     */
    public BufferBatchContext getBufferBatchContext() {
        return (BufferBatchContext)getContext().getBatchContext();
    }

    @Override
    public Map<String, String> prepareCustomHeaders() {
        Map<String, String> headers = super.prepareCustomHeaders();
        // Zero or negative sizes add no header; a size of 200 adds "Sforce-Query-Options:
        // batchSize=200".
        if (getBufferBatchContext().getBufferSize() > 0) {
            headers.put("Sforce-Query-Options","batchSize=" + getBufferBatchContext().getBufferSize());
        }
        return headers;
    }

    private String getInstanceUrl() throws SalesforceAdapterException {
        return SConstants.getInstanceUrl(getSecurityAttributes(), getSalesforceLoginManager());
    }

}

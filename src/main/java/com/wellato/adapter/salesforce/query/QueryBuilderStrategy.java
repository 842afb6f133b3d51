/*
 * Base for the two query URL builders: it holds the criteria, object, context, login manager and
 * security attributes, set through chained with-methods. prepareApiRequestConfig combines the
 * subclass URL with its headers, and getSupportedStratergy chooses the subclass from the context's
 * batch context.
 */
package com.wellato.adapter.salesforce.query;

import com.wellato.adapter.criteria.BatchContext;
import com.wellato.adapter.criteria.BufferBatchContext;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.salesforce.ApiRequestConfig;
import com.wellato.adapter.salesforce.SOQLBuilder;
import com.wellato.adapter.salesforce.SObject;
import com.wellato.adapter.salesforce.SalesforceAdapterException;
import com.wellato.adapter.salesforce.SalesforceLoginManager;
import com.wellato.adapter.salesforce.util.SConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The self type T lets the with-methods return the subclass, so chaining keeps subclass methods
 * available.
 */
public abstract class QueryBuilderStrategy<T extends QueryBuilderStrategy<T>> {

    private Criteria criteria;
    private Map<String, String> securityAttributes;
    private SalesforceLoginManager salesforceLoginManager;
    private Context context;
    private SObject sObject;

    public T withSecurityAttributes(Map<String, String> secAttributes) {
        this.securityAttributes = secAttributes;
        return genericThis();
    }

    public T withLoginManager(SalesforceLoginManager loginManager) {
        this.salesforceLoginManager = loginManager;
        return genericThis();
    }

    public T withSObject(SObject forceObject) {
        this.sObject = forceObject;
        return genericThis();
    }

    public SObject getsObject() {
        return sObject;
    }

    public T withContext(Context ctx) {
        this.context = ctx;
        return genericThis();
    }

    public T withCriteria(Criteria odataCriteria) {
        this.criteria = odataCriteria;
        return genericThis();
    }


    public Criteria getCriteria() {
        return criteria;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * Final, so every request is built from prepareUrl and prepareCustomHeaders in this one way;
     * subclasses change only those two parts.
     */
    public final ApiRequestConfig prepareApiRequestConfig() throws SalesforceAdapterException {
        return new ApiRequestConfig(prepareUrl()).withHeaders(prepareCustomHeaders());
    }

    public abstract String prepareUrl() throws SalesforceAdapterException;

    /**
     * Returns a new mutable map on each call, so subclasses can add entries to the result of
     * super.
     */
    protected Map<String, String> prepareCustomHeaders() {
        return new LinkedHashMap<>();
    }

    /**
     * Only the context is set here; callers still have to supply security attributes, login
     * manager, object and criteria before prepareApiRequestConfig, since prepareUrl reads all of
     * them.
     */
    public static QueryBuilderStrategy<?> getSupportedStratergy(Context context) {
        BatchContext batchContext = context.getBatchContext();
        // Any batch context other than BufferBatchContext, including none, leads to
        // PaginationBasedQuery.
        if (batchContext!= null && batchContext instanceof BufferBatchContext) {
            return new BufferedBasedQuery().withContext(context);
        }
        return new PaginationBasedQuery().withContext(context);
    }

    /**
     * The SOQL from SOQLBuilder is form-encoded, so "SELECT Id FROM Account" becomes
     * "SELECT+Id+FROM+Account".
     */
    protected String prepareSoql() throws UnsupportedEncodingException {
        return URLEncoder.encode(new SOQLBuilder(getCriteria(), getsObject(), getContext()).build(),
                StandardCharsets.UTF_8.name());
    }

    public Map<String, String> getSecurityAttributes() {
        return securityAttributes;
    }

    public SalesforceLoginManager getSalesforceLoginManager() {
        return salesforceLoginManager;
    }

    /**
     * The unchecked cast holds as long as each subclass passes itself as T.
     */
    @SuppressWarnings("unchecked")
    private T genericThis() {
        return (T) this;
    }

    /**
     * If the version resolves to v37.0, the result is "/services/data/v37.0/queryAll?q=", to which
     * the encoded SOQL is appended.
     */
    protected String getForceQueryURL() {
        return String.format("/services/data/%s/queryAll?q=",
                SConstants.getSalesforceApiVersion(salesforceLoginManager));
    }

}

/*
 * Declares the Salesforce adapter through its class annotation, which lists the supported query
 * parameters (filter, orderby, skip, top and select), object access and buffer-based batching as
 * the preferred mode. The one annotated method reports adapter properties at runtime.
 */
package com.wellato.adapter.salesforce;

import com.wellato.adapter.AdapterPropertyType;
import com.wellato.adapter.annotations.Adapter;
import com.wellato.adapter.annotations.AdapterInfo;
import com.wellato.adapter.criteria.BatchContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 
 * Adapter definition for Salesforce.
 * 
 *
 */
@Adapter(name = "Salesforce", displayName = "Salesforce Adapter", description = "Salesforce adapter lets you connect to a Salesforce instance and access objects.", 
	supportedCriteriaParams = { Adapter.CriteriaParamType.$filter, Adapter.CriteriaParamType.$orderby, Adapter.CriteriaParamType.$skip, Adapter.CriteriaParamType.$top, Adapter.CriteriaParamType.$select }, 
    supportedFeatures = Adapter.SupportedFeatureType.OBJECT, preferredBatchingType = BatchContext.BATCHTYPE.BUFFER_BASED)
public class SalesforceAdapter {

    @AdapterInfo
    public Map<AdapterPropertyType, Object> getAdapterProperties() {
        // A new map is built on each call, holding only the authentication type "salesforce".
        Map<AdapterPropertyType, Object> adapterProperties = new HashMap<AdapterPropertyType, Object>();
        adapterProperties.put(AdapterPropertyType.authenticationType, "salesforce");
        return adapterProperties;
    }

}

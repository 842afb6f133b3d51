/*
 * Exposes Salesforce object discovery to the adapter framework: one method lists the available
 * objects and the other fills in the details of a single object. Each call builds a new
 * SalesforceConnector from the login manager, the context and the Authorization and instance_url
 * values, then delegates the work to it.
 */
package com.wellato.adapter.salesforce;

import com.wellato.adapter.annotations.meta.DescribeEntity;
import com.wellato.adapter.annotations.meta.Explore;
import com.wellato.adapter.annotations.meta.MetadataExplorer;
import com.wellato.adapter.annotations.security.SecurityAttribute;
import com.wellato.adapter.model.Context;

import java.util.List;

@MetadataExplorer
public class SalesforceMetadataExplorer {

    /**
     * The attribute names match the keys SalesforceLoginManager puts in its login and refresh map.
     * The result comes entirely from getAllObjects.
     */
    @Explore
    public List<SObject> getObjects(SalesforceLoginManager loginManager, Context context,
            @SecurityAttribute(name = "Authorization") String authorization,
            @SecurityAttribute(name = "instance_url") String instanceUrl)
            throws SalesforceAdapterException {
        SalesforceConnector salesForceConnector = new SalesforceConnector()
                .withLoginManager(loginManager)
                .withContext(context)
                .withSecurityAttribute("Authorization", authorization)
                .withSecurityAttribute("instance_url", instanceUrl);
        return salesForceConnector.getAllObjects();
    }

    /**
     * Returns nothing; any details describeObject adds are stored on the passed SObject itself.
     */
    @DescribeEntity(onEntityType = SObject.class)
    public void fetchDetails(SalesforceLoginManager loginManager, SObject sObject, Context context,
            @SecurityAttribute(name = "Authorization") String authorization,
                             @SecurityAttribute(name = "instance_url") String instanceUrl)
            throws SalesforceAdapterException {
        SalesforceConnector salesForceConnector = new SalesforceConnector()
                .withSecurityAttribute("Authorization", authorization)
                .withSecurityAttribute("instance_url", instanceUrl)
                .withLoginManager(loginManager).withContext(context);
        salesForceConnector.describeObject(sObject);
    }

}

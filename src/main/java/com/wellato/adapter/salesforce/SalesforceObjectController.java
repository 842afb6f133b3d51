/*
 * Maps the framework's create, update, delete and read operations on SObject entities to
 * SalesforceConnector calls. Each method builds a new connector from the same four inputs (login
 * manager, context, Authorization and instance_url attributes) and returns whatever the matching
 * connector method produces, so the controller keeps no state between calls. Parameter order
 * differs between the methods, but each receives the same kinds of inputs.
 */
package com.wellato.adapter.salesforce;

import com.wellato.adapter.annotations.entity.EntityTypeController;
import com.wellato.adapter.annotations.entity.operations.Create;
import com.wellato.adapter.annotations.entity.operations.Delete;
import com.wellato.adapter.annotations.entity.operations.Read;
import com.wellato.adapter.annotations.entity.operations.Update;
import com.wellato.adapter.annotations.security.SecurityAttribute;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.model.Entity;
import com.wellato.adapter.model.EntityList;

@EntityTypeController(forEntityType = SObject.class)
public class SalesforceObjectController {

    /**
     * The SObject names the Salesforce object type and the Entity carries the field values of the
     * new record.
     */
    @Create
    public Entity insertRecord(SObject sobject, SalesforceLoginManager loginManager,
             Entity entity, Context context,
             @SecurityAttribute(name = "Authorization") String authorization,
             @SecurityAttribute(name = "instance_url") String instanceUrl)
            throws SalesforceAdapterException {
        // The security attributes give the connector the bearer token and instance URL from the
        // current session; the login manager is passed as well, which lets the connector reach the
        // session through getToken or getInstanceUrl.
        SalesforceConnector connector = new SalesforceConnector()
                .withSecurityAttribute("Authorization", authorization)
                .withSecurityAttribute("instance_url", instanceUrl)
                .withLoginManager(loginManager).withContext(context);
        return connector.createRecord(sobject, entity);
    }

    /**
     * Same construction as insertRecord; only the connector call differs.
     */
    @Update
    public Entity updateRecord(SalesforceLoginManager loginManager, SObject sobject,
            Context context,
            Entity entity,
            @SecurityAttribute(name = "Authorization") String authorization,
            @SecurityAttribute(name = "instance_url") String instanceUrl)
            throws SalesforceAdapterException {
        SalesforceConnector connector = new SalesforceConnector()
                .withSecurityAttribute("Authorization", authorization)
                .withSecurityAttribute("instance_url", instanceUrl)
                .withLoginManager(loginManager).withContext(context);
        return connector.updateRecord(sobject, entity);
    }

    /**
     * The deleted record is identified from the passed Entity, and the Entity returned by the
     * connector is handed back to the framework.
     */
    @Delete
    public Entity deleteRecord(SalesforceLoginManager loginManager, SObject sobject,
            Entity entity, Context context,
            @SecurityAttribute(name = "Authorization") String authorization,
            @SecurityAttribute(name = "instance_url") String instanceUrl)
            throws SalesforceAdapterException {
        SalesforceConnector connector = new SalesforceConnector()
                .withSecurityAttribute("Authorization", authorization)
                .withSecurityAttribute("instance_url", instanceUrl)
                .withLoginManager(loginManager).withContext(context);
        return connector.deleteRecord(sobject, entity);
    }

    /**
     * The Criteria is passed unchanged to fetchRecords, which decides how the query is built and
     * paged.
     */
    @Read
    public EntityList fetchRecords(SalesforceLoginManager loginManager,
            SObject forceObject, Criteria criteria, Context context,
            @SecurityAttribute(name = "Authorization") String authorization,
            @SecurityAttribute(name = "instance_url") String instanceUrl)
            throws SalesforceAdapterException {
        SalesforceConnector connector = new SalesforceConnector()
                .withSecurityAttribute("Authorization", authorization)
                .withSecurityAttribute("instance_url", instanceUrl)
                .withLoginManager(loginManager).withContext(context);
        return connector.fetchRecords(forceObject, criteria);
    }

}

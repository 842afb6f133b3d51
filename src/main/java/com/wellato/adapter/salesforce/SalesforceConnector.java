package com.wellato.adapter.salesforce;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.wellato.adapter.commons.utils.JsonHelper;
import com.wellato.adapter.criteria.BufferBatchContext;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.model.Entity;
import com.wellato.adapter.model.EntityList;
import com.wellato.adapter.salesforce.query.QueryBuilderStrategy;
import com.wellato.adapter.salesforce.util.SConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SalesforceConnector {
    private final Map<String, String> securityAttributes = new LinkedHashMap<String, String>();
    private SalesforceLoginManager salesforceLoginManager;
    private Context context;

    /**
     * Adds the security attributes required to connect with Salesforce
     *
     * @param secAttributes map of security attributes
     * @return the reference of class SalesforceConnector
     */
    public SalesforceConnector withSecurityAttributes(Map<String, String> secAttributes) {
        securityAttributes.putAll(secAttributes);
        return this;
    }

    /**
     * Adds a security attribute required to connect with Salesforce
     *
     * @param atribute the key security attribute
     * @param value    the value security attribute
     * @return the reference of class SalesforceConnector
     */
    public SalesforceConnector withSecurityAttribute(String atribute, String value) {
        securityAttributes.put(atribute, value);
        return this;
    }

    /**
     * Sets SalesforceLoginManager to connector
     *
     * @param loginManager SalesforceLoginManager
     * @return the reference of class SalesforceConnector
     */
    public SalesforceConnector withLoginManager(SalesforceLoginManager loginManager) {
        this.salesforceLoginManager = loginManager;
        return this;
    }

    /**
     * Sets Context
     *
     * @param ctx Context of the Service
     * @return the reference of class SalesforceConnector
     */
    public SalesforceConnector withContext(Context ctx) {
        this.context = ctx;
        return this;
    }

    /**
     * Gets List of all Salesforce objects
     * <p>
     * Prepares the URL to get objects in salesforce using
     * {@link SConstants#getQualifiedForceObjectsURL(Map, SalesforceLoginManager)}
     * <p>
     * models the session to execute http request using {@link ApiRequestConfig}
     * and {@link SalesforceHttpClient}
     *
     * @return List of object in salesforce
     *
     * @throws SalesforceAdapterException the exception
     */
    public List<SObject> getAllObjects() throws SalesforceAdapterException {
        String qualifiedObjectsURL = SConstants.getQualifiedForceObjectsURL(securityAttributes, salesforceLoginManager);
        JsonObject jsonResponse = new SalesforceHttpClient(salesforceLoginManager, context)
                .invoke(new ApiRequestConfig(qualifiedObjectsURL), getAccessToken());
        return prepareForceObjects(jsonResponse);
    }

    /**
     * Prepares the URL to describe the object using {@link SObject} and invokes the http request
     * {@link SalesforceHttpClient#invoke(ApiRequestConfig, String)}. Based on the json response from
     * http request prepares the field and relationship for describe object
     *
     * @param forceObject that is to described
     * @throws SalesforceAdapterException the exception
     */
    public void describeObject(SObject forceObject) throws SalesforceAdapterException {
        String qualifiedObjectsURL = SConstants.getQualifiedForceObjectsURL(securityAttributes, salesforceLoginManager);
        // Produces "<objects URL><name>/describe"; this relies on the objects URL already ending
        // with a slash.
        String objectDescribeURL =
                new StringBuilder(qualifiedObjectsURL).append(forceObject.getName()).append("/").append("describe")
                        .toString();
        JsonObject jsonResponse = new SalesforceHttpClient(salesforceLoginManager, context)
                .invoke(new ApiRequestConfig(objectDescribeURL), getAccessToken());
        List<SField> fields = prepareForceFields(jsonResponse);
        List<SRelationship> relationships = prepareForceRelationShips(jsonResponse);
        forceObject.setFields(fields);
        forceObject.setRelationships(relationships);
    }

    /**
     * Creates a Salesforce record with values present in entity. This operation applies to
     * only createable fields. So all the non-createable fields are going to be added to
     * skipFields !
     *
     * @param forceObject that is to be created
     * @param entity      values need to be set for created record
     * @return entity with set of primary key values
     *
     * @throws SalesforceAdapterException the exception
     */
    public Entity createRecord(SObject forceObject, Entity entity) throws SalesforceAdapterException {
        String qualifiedObjectsURL = SConstants.getQualifiedForceObjectsURL(securityAttributes, salesforceLoginManager);
        String objectURL = qualifiedObjectsURL + forceObject.getName();
        JsonObject jsonObject = JsonHelper.toJson(entity, getSkipFields(forceObject, OperationType.CREATE));
        ApiRequestConfig apiRequestConfig = new ApiRequestConfig(objectURL, jsonObject.toString(), OperationType.CREATE);
        JsonObject jsonResponse = new SalesforceHttpClient(salesforceLoginManager, context)
                .invoke(apiRequestConfig, getAccessToken());
        // The create response carries the new record's key in "id"; it is copied back into the
        // entity so callers receive the generated primary key. A response without "id" fails here
        // with a NullPointerException.
        Object id = JsonHelper.extractObjectFromJsonPrimitve(jsonResponse.get("id").getAsJsonPrimitive());
        entity.setFieldValue("Id", id);
        return entity;
    }

    /**
     * Updates a Salesforce record with values present in entity. This operation applies to
     * only updateable fields. So all the non-updateable fields are going to be added to skipFields !
     *
     * @param forceObject that is to be updated
     * @param entity      values need to be set for updated record
     * @return entity with set of primary key values
     *
     * @throws SalesforceAdapterException the exception
     */
    public Entity updateRecord(SObject forceObject, Entity entity) throws SalesforceAdapterException {
        // Salesforce is reached with a POST plus the _HttpMethod=PATCH query parameter rather than
        // a real PATCH request, so the UPDATE operation type still maps to an HttpPost in
        // SalesforceHttpClient.
        String objectURL = prepareURLForUpdateOrDelete(forceObject, entity).append("?_HttpMethod=PATCH").toString();
        JsonObject jsonObject = JsonHelper.toJson(entity, getSkipFields(forceObject, OperationType.UPDATE));
        ApiRequestConfig apiRequestConfig = new ApiRequestConfig(objectURL, jsonObject.toString(), OperationType.UPDATE);
        new SalesforceHttpClient(salesforceLoginManager, context).invoke(apiRequestConfig, getAccessToken());
        return entity;
    }

    /**
     * Deletes the record which is represented by the set of primary key values. Currently support single primary
     * key !
     *
     * @param forceObject that is to be deleted
     * @param entity      with primary key field names set and their corresponding values
     * @return entity with set of primary key values
     *
     * @throws SalesforceAdapterException the exception
     */
    public Entity deleteRecord(SObject forceObject, Entity entity) throws SalesforceAdapterException {
        String objectURL = prepareURLForUpdateOrDelete(forceObject, entity).toString();
        JsonObject jsonObject = JsonHelper.toJson(entity, getSkipFields(forceObject, OperationType.DELETE));
        ApiRequestConfig apiRequestConfig = new ApiRequestConfig(objectURL, jsonObject.toString(), OperationType.DELETE);
        new SalesforceHttpClient(salesforceLoginManager, context).invoke(apiRequestConfig, getAccessToken());
        return entity;
    }

    private StringBuilder prepareURLForUpdateOrDelete(SObject forceObject,
                                                      Entity entity) throws SalesforceAdapterException{
        // Only a single "Id" key is supported; a missing Id appends the text "null" to the URL,
        // and a non-String value throws ClassCastException.
        String id = (String) entity.getFieldValue("Id");
        String qualifiedObjectsURL = SConstants.getQualifiedForceObjectsURL(securityAttributes, salesforceLoginManager);
        return new StringBuilder(qualifiedObjectsURL).append(forceObject.getName()).append("/").append(id);
    }

    private Set<String> getSkipFields(SObject forceObject, OperationType operationType) {
        Set<String> skipFields = new HashSet<String>();
        // "Id" is always skipped because it travels in the URL for update and delete and is
        // assigned by Salesforce on create.
        skipFields.add("Id");
        // DELETE and GET send no field values, so only "Id" is skipped and the described fields
        // are never read; forceObject.getFields() may be unset for these operations.
        if (operationType.equals(OperationType.DELETE) || operationType.equals(OperationType.GET)) {
            return skipFields;
        }
        // Requires describeObject to have run first, since the field flags decide which entity
        // values may be sent. For example, with fields Name (createable) and CreatedDate (not
        // createable), a CREATE skips {"Id", "CreatedDate"}.
        for (SField sfield : forceObject.getFields()) {
            switch (operationType) {
            case CREATE:
                if (!sfield.getCreateable()) {
                    skipFields.add(sfield.getName());
                }
                break;
            case UPDATE:
                if (!sfield.getUpdateable()) {
                    skipFields.add(sfield.getName());
                }
                break;
            default:
                break;
            }
        }
        return skipFields;
    }

    /**
     * Fetches all the Salesforce records that satisfies the criteria condition.
     *
     * @param forceObject that is to be fetched
     * @param criteria    to filter fetched records
     * @return list of entities
     *
     * @throws SalesforceAdapterException the exception
     */
    public EntityList fetchRecords(SObject forceObject, Criteria criteria) throws SalesforceAdapterException {
        EntityList entityList = new EntityList();
        ApiRequestConfig apiRequestConfig =
                QueryBuilderStrategy.getSupportedStratergy(context).withCriteria(criteria)
                        .withLoginManager(salesforceLoginManager).withSObject(forceObject)
                        .withSecurityAttributes(securityAttributes).prepareApiRequestConfig();
        JsonObject jsonResponse = new SalesforceHttpClient(salesforceLoginManager, context)
                .invoke(apiRequestConfig, getAccessToken());
        addNextRecordsUrlToContextIfPresent(jsonResponse);
        // Assumes a query response always has a "records" array; an empty array yields an empty
        // EntityList.
        JsonArray records = jsonResponse.get("records").getAsJsonArray();
        for (JsonElement jsonElement : records) {
            entityList.addEntity(new SalesforceEntity(forceObject, (JsonObject) jsonElement));
        }
        return entityList;
    }

    protected void addNextRecordsUrlToContextIfPresent(JsonObject jsonResponse) {
        // "done" false means Salesforce paged the result; the nextRecordsUrl is stored as the
        // batch pointer so a later call can fetch the next page.
        if (!jsonResponse.get("done").getAsBoolean()) {
            // An existing BufferBatchContext is reused so its state carries across pages; any
            // other batch context type is replaced.
            BufferBatchContext batchContext = context.getBatchContext() != null
                    && context.getBatchContext() instanceof BufferBatchContext
                            ? (BufferBatchContext) context.getBatchContext()
                            : new BufferBatchContext();
            batchContext.setMoreBufferAvailable(true);
            batchContext.setBatchPointer(jsonResponse.get("nextRecordsUrl").getAsString());
            batchContext.setTotalSize(jsonResponse.get("totalSize").getAsLong());
            context.setBatchContext(batchContext);
        } else {
            // On the last page the flag is cleared on an existing buffer context only; no context
            // is created when the whole result fit in one response.
            if (context.getBatchContext() != null && context.getBatchContext() instanceof BufferBatchContext) {
                BufferBatchContext batchContext = (BufferBatchContext) context.getBatchContext();
                batchContext.setMoreBufferAvailable(false);
            }
        }
    }

    private List<SObject> prepareForceObjects(JsonObject jsonResponse) {
        JsonArray objectsArray = jsonResponse.get("sobjects").getAsJsonArray();
        return deserializeObjects(objectsArray);
    }

    private List<SField> prepareForceFields(JsonObject jsonResponse) {
        JsonArray fieldsArray = jsonResponse.get("fields").getAsJsonArray();
        return deserializeFields(fieldsArray);
    }

    private List<SRelationship> prepareForceRelationShips(JsonObject jsonResponse) {
        JsonArray relationshipsArray = jsonResponse.get("childRelationships").getAsJsonArray();
        return deserializeRelationships(relationshipsArray);
    }

    private List<SObject> deserializeObjects(JsonArray jsonArray) {
        Gson gson = getGson();
        Type objectsType = getObjectsType();
        return gson.fromJson(jsonArray, objectsType);
    }

    private List<SField> deserializeFields(JsonArray jsonArray) {
        Gson gson = getGson();
        Type fieldsType = getFieldsType();
        return gson.fromJson(jsonArray, fieldsType);
    }

    private List<SRelationship> deserializeRelationships(JsonArray jsonArray) {
        List<SRelationship> srelationships = new ArrayList<SRelationship>();
        Gson gson = getGson();
        Type childRelationshipsType = getChildRelationshipType();
        // Relationships are read as ChildRelationship first and then wrapped, because
        // SRelationship is built from that type rather than deserialized directly.
        List<ChildRelationship> childRelationships = gson.fromJson(jsonArray, childRelationshipsType);
        for (ChildRelationship childRelationship : childRelationships) {
            srelationships.add(new SRelationship(childRelationship));
        }
        return srelationships;
    }

    /**
     * IDENTITY naming keeps the JSON keys exactly as Salesforce sends them, so model field names
     * must match those keys.
     */
    private Gson getGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        return gsonBuilder.create();
    }

    private Type getFieldsType() {
        return new TypeToken<List<SField>>() {
        }.getType();
    }

    private Type getObjectsType() {
        return new TypeToken<List<SObject>>() {
        }.getType();
    }

    private Type getChildRelationshipType() {
        return new TypeToken<List<ChildRelationship>>() {
        }.getType();
    }

    /**
     * An "Authorization" security attribute takes precedence over the login manager, so a
     * caller-supplied token is used verbatim and never refreshed here.
     */
    protected String getAccessToken() throws SalesforceAdapterException{
        String authorizationToken = securityAttributes.get("Authorization");
        if(authorizationToken != null){
            return authorizationToken;
        }
        return salesforceLoginManager.getToken();
    }
}

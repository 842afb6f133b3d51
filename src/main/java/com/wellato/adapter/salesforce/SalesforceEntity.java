/*
 * Wraps one JSON record from a query response as an entity. Field names are the record's own keys,
 * and values are converted on each read using the field types of the described SObject. Date and
 * datetime strings are normalised through a resolver chain and returned as java.util.Date. An
 * operation code can be attached to the record.
 */
package com.wellato.adapter.salesforce;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.wellato.adapter.commons.utils.JsonHelper;
import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.model.AbstractEntity;
import com.wellato.adapter.salesforce.resolvers.DateTimeResolver;
import com.wellato.adapter.salesforce.resolvers.DateTimeZResolver;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.DatatypeConverter;

public class SalesforceEntity extends AbstractEntity {

    /**
     * The raw record. Every read goes back to this object, so changes to it show up in later
     * calls.
     */
    private final JsonObject entityJsonObject;
    private final SObject forceDescribedObject;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private String opCode;

    public SalesforceEntity(SObject forceDescribedObject, JsonObject entityJsonObject) {
        super(forceDescribedObject.getName());
        this.forceDescribedObject = forceDescribedObject;
        this.entityJsonObject = entityJsonObject;
    }

    /**
     * Keys come back in the record's JSON order, including nested-object keys that getFieldValue
     * answers with null.
     */
    public Set<String> getFieldNames() {
        Set<String> keys = new LinkedHashSet<String>();
        for (Map.Entry<String, JsonElement> entry : entityJsonObject.entrySet()) {
            keys.add(entry.getKey());
        }
        return keys;
    }

    @Override
    public Object getFieldValue(String key) {
        // Only present primitive values are converted; a missing key, JSON null, a nested object
        // or an array all give null.
        if (entityJsonObject.has(key) && entityJsonObject.get(key) instanceof JsonPrimitive) {
            // The type comes from the described object's field map under the same key as the JSON
            // property.
            SField forceField = forceDescribedObject.getFieldsAsMap().get(key);
            JsonPrimitive jsonPrimitive = entityJsonObject.get(key).getAsJsonPrimitive();
            FieldType fieldType = forceField.getFieldType();
            Object fieldValue =
                    JsonHelper.extractObjectFromJsonPrimitve(jsonPrimitive, forceField.getFieldType());
            if (isDateVariant(fieldType) && fieldValue instanceof String) {
                String dateTimeValueAsString = fieldValue.toString();
                DateTimeResolver resolver = new DateTimeZResolver();
                // Starting at DateTimeZResolver, the first resolver in the chain that accepts the
                // string rewrites it and the walk stops; if none accepts it, the string is parsed
                // as received.
                while (resolver != null) {
                    if (resolver.supportsDateTimeValue(dateTimeValueAsString)) {
                        dateTimeValueAsString = resolver.resolve(dateTimeValueAsString);
                        break;
                    }
                    resolver = resolver.nextResolver();
                }
                // parseDateTime expects the XML Schema dateTime form and throws
                // IllegalArgumentException for text it cannot parse.
                Calendar calendar = DatatypeConverter.parseDateTime(dateTimeValueAsString);
                fieldValue = calendar.getTime();
            }
            return fieldValue;
        }
        return null;
    }

    private boolean isDateVariant(FieldType fieldType) {
        return fieldType.equals(FieldType.DATETIME) || fieldType.equals(FieldType.DATE);
    }

    /**
     * get operation code
     * 
     * @return String opcode
     */
    public String getOpCode() {
        return opCode;
    }

    /**
     * set operationCode
     * 
     * @param opCode String
     */
    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }
}

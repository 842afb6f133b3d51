// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.commons.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.model.Entity;

import java.util.Date;
import java.util.Set;

/**
 * Turns entities into JSON and JSON values into Java values.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * @param entity the entity
     * @param skipFields the fields left out
     * @return a JSON object with the entity's other fields
     */
    public static JsonObject toJson(Entity entity, Set<String> skipFields) {
        JsonObject json = new JsonObject();
        for (String name : entity.getFieldNames()) {
            if (!skipFields.contains(name)) {
                json.add(name, toJsonElement(entity.getFieldValue(name)));
            }
        }
        return json;
    }

    private static JsonElement toJsonElement(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        } else if (value instanceof Date) {
            return new JsonPrimitive(((Date) value).toInstant().toString());
        }
        return new JsonPrimitive(value.toString());
    }

    /**
     * @param primitive a JSON value
     * @return a Boolean, a Long for a whole number, a Double for any other number, or a String
     */
    public static Object extractObjectFromJsonPrimitve(JsonPrimitive primitive) {
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        } else if (primitive.isNumber()) {
            String text = primitive.getAsString();
            return text.matches("-?\\d+") ? (Object) primitive.getAsLong() : (Object) primitive.getAsDouble();
        }
        return primitive.getAsString();
    }

    /**
     * @param primitive a JSON value
     * @param fieldType the field's type, or null
     * @return the value as that type; dates, date-times and base64 as their text
     */
    public static Object extractObjectFromJsonPrimitve(JsonPrimitive primitive, FieldType fieldType) {
        if (fieldType == null) {
            return extractObjectFromJsonPrimitve(primitive);
        }
        switch (fieldType) {
        case BOOLEAN:
            return primitive.getAsBoolean();
        case INT:
            return primitive.getAsInt();
        case BYTE:
            return primitive.getAsByte();
        case DOUBLE:
            return primitive.getAsDouble();
        default:
            return primitive.getAsString();
        }
    }
}

/*
 * Gson deserializer that turns a JSON object into a TreeMap sorted by key. String values are kept
 * as Java strings, and every other value (numbers, booleans, null, nested objects and arrays) is
 * kept as its JsonElement, so numbers are not converted to doubles. MacInterceptor relies on this:
 * CMD and MAC can be cast to String, and DETAILS stays a JsonObject.
 */
package com.sdk.common.services;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

public class TreeMapTypeAdapter implements JsonDeserializer<TreeMap<String, Object>> {

    @Override
    public TreeMap<String, Object> deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {

        TreeMap<String, Object> data = new TreeMap<>();
        // getAsJsonObject throws IllegalStateException when the element is not a JSON object, for
        // example a top-level array.
        JsonObject jsonObject = json.getAsJsonObject();

        for (Map.Entry<String, JsonElement> jo : jsonObject.entrySet()) {
            String key = jo.getKey();
            JsonElement element = jo.getValue();

            // string primitives are stored as plain strings, everything else as the JSON element
            if (element instanceof JsonPrimitive && ((JsonPrimitive) element).isString()) {
                data.put(key, element.getAsString());
            } else {
                data.put(key, element);
            }
        }
        return data;
    }
}

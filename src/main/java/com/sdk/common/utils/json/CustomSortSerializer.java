/*
 * Writes a LinkedTreeMap as a JSON object whose keys come out in sorted order, each value
 * serialized through the context.
 */
package com.sdk.common.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Type;
import java.util.TreeSet;

public class CustomSortSerializer implements JsonSerializer<LinkedTreeMap> {

	@Override
	public JsonElement serialize(LinkedTreeMap fields, Type type,
                                 JsonSerializationContext context) {
		JsonObject object = new JsonObject();

        // The TreeSet copy sorts the keys naturally, e.g. keys b, a are written a then b; each key
        // is cast to String.
        for(Object prop: new TreeSet<>(fields.keySet()))
			object.add((String) prop, context.serialize(fields.get(prop)));
		
		return object;
	}

}

/*
 * Gson serializer that writes a DeviceInfoData as a flat JSON object with one string property per
 * entry of its params map, instead of Gson's reflective layout. ResponseSerializer registers it
 * for that type.
 */
package com.sdk.common.cashbox.privat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sdk.common.cashbox.privat.responses.DeviceInfoResponse;

import java.lang.reflect.Type;
import java.util.Map;

public class ResponseParamsSerializer implements JsonSerializer<DeviceInfoResponse.DeviceInfoData> {

    @Override
    public JsonElement serialize(DeviceInfoResponse.DeviceInfoData src, Type typeOfSrc, final JsonSerializationContext context) {

        if (src == null) return null;

        JsonObject object = new JsonObject();
        // Properties follow the map's iteration order, and a null map value becomes a JSON null
        // property.
        for (Map.Entry<String, String> item : src.getParams().entrySet()) {
            object.addProperty(item.getKey(), item.getValue());
        }

        return object;
    }
}

package com.sdk.common.utils.json.flow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.utils.json.CustomCommandDeserializer;
import com.sdk.common.utils.json.CustomCommandSerializer;

import java.lang.reflect.Type;
import java.util.Map;

import app.cardterminal.data.CommandAction;

/**
 * JSON for flows and their steps, with the same adapters as the server messages, so a stored flow
 * reads back with its steps as their own command classes.
 */
public class FlowJsonUtils {
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(CommandAction.Condition.Operand.OperandType.class, new FlowCommandTypeAdapter())
            .registerTypeAdapter(AriaCommand.class, new CustomCommandSerializer())
            .registerTypeAdapter(AriaCommand.class, new CustomCommandDeserializer())
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    public static String toJson(Object src, Type type) {
        return gson.toJson(src, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T parseAs(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * A map of plain values, such as one read back by fromJson, as a JSON object.
     */
    public static String mapToJson(Map<String, Object> map) {
        return gson.toJson(map);
    }

    /**
     * Null when the JSON is null or empty.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}

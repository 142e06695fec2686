package com.torrovik.common.utils;

import android.util.Log;

import com.torrovik.utils.logger.Level;
import com.torrovik.utils.logger.LevelTypeAdapter;
import com.torrovik.utils.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JSONUtils {

    private static final String TAG = JSONUtils.class.getName();

    public static <T> String toJSON(T object) {
        try {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(Level.class, new LevelTypeAdapter())
                    .create();
            return gson.toJson(object);
        } catch (Exception e) {
            //if something goes wrong, write the exception
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Uses the same Gson setup as toJSON, so a round trip keeps only exposed fields. Input that
     * cannot be parsed gives null.
     */
    public static <T> T fromJSON(String serialized, Class<T> clazz) {
        try {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(Level.class, new LevelTypeAdapter())
                    .create();
            return gson.fromJson(serialized, clazz);
        } catch (Exception e) {
            //if something goes wrong, write the exception
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }
}

/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * JSON to objects and back, over Gson.
 */
package com.kcode.lib.utils.gson;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    /** The object read from json, or null for empty or unreadable text. */
    public static <T> T jsonToObject(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String jsonToString(Object object) {
        return GSON.toJson(object);
    }
}

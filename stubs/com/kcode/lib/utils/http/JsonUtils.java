/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * checks of JSON text.
 */
package com.kcode.lib.utils.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class JsonUtils {

    public static boolean isJSONObject(String text) {
        JsonElement element = parse(text);
        return element != null && element.isJsonObject();
    }

    public static boolean isJSONArray(String text) {
        JsonElement element = parse(text);
        return element != null && element.isJsonArray();
    }

    /** The array in text; text must be a JSON array. */
    public static JsonArray getJsonArray(String text) {
        return JsonParser.parseString(text).getAsJsonArray();
    }

    private static JsonElement parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return JsonParser.parseString(text);
        } catch (JsonParseException e) {
            return null;
        }
    }
}

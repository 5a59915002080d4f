// Stand-in for the zaze utility library (its author's own library, served by no registry).
package com.zaze.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    /**
     * Null for null or malformed input.
     */
    public static <T> List<T> parseJsonToList(String json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException | ClassCastException e) {
            return null;
        }
    }

    public static String objToJson(Object obj) {
        return GSON.toJson(obj);
    }
}

/*
 * JSON conversion through one shared Gson instance.
 */
package com.elvano.pushUtils.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static String toString(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Gson maps JSON numbers in an Object-valued map to Double, so 3 comes back as 3.0.
     */
    public static Map<String, Object> toMaps(String json) {
        return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}

/*
 * Turns JSON text into a given class through one shared Gson, returning null instead of throwing
 * when the input is blank or cannot be parsed.
 */
package com.zaldanor.qinziparent.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON与实体类转换（Gson）
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    /**
     * 把JSON字符串转换成实体类。字符串为空或不是对应格式的JSON时返回null。
     */
    public static <T> T ToEntity(String json, Class<T> clazz) {
        // Whitespace-only input such as "  " also returns null, without calling Gson.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}

package com.dorralor.pinkelephant.utils;

import com.google.gson.Gson;

import java.util.Map;

public class JsonUtils {
    private static final Gson gson = new Gson();

    /**
     * @return null when the text is not JSON of that shape
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String mapToJson(Map map) {
        return gson.toJson(map);
    }
}

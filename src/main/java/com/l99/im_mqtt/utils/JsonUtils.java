package com.l99.im_mqtt.utils;

import com.google.gson.Gson;

/**
 * Gson shortcuts for message bodies, extras and stored stickers.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * Throws Gson's JsonSyntaxException on malformed JSON; callers catch it where a bad body can
     * arrive.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}

/*
 * Converts objects to and from JSON with Gson, every method sharing one public static Gson that it
 * creates on first use if it is still null. Parsing failures are swallowed: the single-value
 * readers return null and the list reader returns whatever it had built. toJson and fromJson are
 * static, while the list and map readers need an instance.
 */
package com.fenvero.common.text;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * json序列化的工具
 */
public class JsonUtils {
    public static Gson jsonParser;

    /**
     * Returns null when serialization throws JsonParseException.
     */
    public static String toJson(Object obj) {
        String json = null;
        try {
            if (null == jsonParser) {
                jsonParser = new Gson();
            }
            json = jsonParser.toJson(obj);
        } catch (JsonParseException e) {
        }
        return json;
    }

    /**
     * Returns null when parsing throws JsonParseException; the cast is unchecked.
     */
    public static <T> T fromJson(String json, Class<T> typeOfT) {
        Object obj = null;
        try {
            if (null == jsonParser) {
                jsonParser = new Gson();
            }
            obj = jsonParser.fromJson(json, typeOfT);
        } catch (JsonParseException e) {
        }
        // Malformed input raises a JsonSyntaxException, which is a JsonParseException, so it lands
        // in the catch and yields null; Gson also returns null for a null json string.
        return (T) obj;
    }

    public <T> List<Map<String, T>> fromJsonListMap(String json) {
        List<Map<String, T>> obj = null;

        try {
            if (null == jsonParser) {
                jsonParser = new Gson();
            }
            obj = jsonParser.fromJson(json, new TypeToken<List<Map<String, T>>>() {}.getType());
        } catch (JsonParseException e) {
        }

        return obj;
    }

    public <T> Map<String, T> fromJsonMap(String json) {
        Map<String, T> obj = null;

        try {
            if (null == jsonParser) {
                jsonParser = new Gson();
            }
            obj = jsonParser.fromJson(json, new TypeToken<Map<String, T>>() {}.getType());
        } catch (JsonParseException e) {
        }

        return obj;
    }

    public <T> List<T> fromJsonList(String json, Class<T> classOfT) {
        List<T> list = new ArrayList<>();
        try {
            if (null == jsonParser) {
                jsonParser = new Gson();
            }
            // Each array element is converted on its own; input that is not a JSON array makes
            // getAsJsonArray throw IllegalStateException, which is caught, so the result is an
            // empty list, and a failure mid-way keeps the elements already added.
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                T t = jsonParser.fromJson(element, classOfT);
                list.add(t);
            }
        } catch (JsonParseException | IllegalStateException e) {
        }
        return list;
    }
}

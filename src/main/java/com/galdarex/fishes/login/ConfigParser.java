/*
 * Turns a JSON reply into a flat string map of settings. The reply must carry code "0" and an
 * object under data, and each non-null field of that object becomes one map entry.
 */
package com.galdarex.fishes.login;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public final class ConfigParser {

    private ConfigParser() {
    }

    public static HashMap<String, String> parseConfig(String responseText) {
        JsonObject dataObj = JsonParser.parseString(responseText).getAsJsonObject();
        if (!dataObj.has("code") || !"0".equals(dataObj.get("code").getAsString())
                || !dataObj.has("data") || !dataObj.get("data").isJsonObject()) {
            throw new IllegalArgumentException("配置数据异常");
        }
        HashMap<String, String> config = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : dataObj.getAsJsonObject("data").entrySet()) {
            JsonElement value = entry.getValue();
            if (!value.isJsonNull()) {
                // Primitives keep their text, so 5 becomes "5". Nested objects and arrays are
                // stored as their JSON text, e.g. {"a":1}.
                config.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return config;
    }
}

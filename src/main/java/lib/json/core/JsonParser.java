package lib.json.core;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Turns objects into JSON text and back, through one shared Gson. fromJson throws
 * JsonParseException (a RuntimeException) on malformed text.
 */
public class JsonParser {
    private static final Gson GSON = new Gson();

    public String toJson(Object src) {
        return GSON.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) throws JsonParseException {
        return GSON.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) throws JsonParseException {
        return GSON.fromJson(json, typeOfT);
    }
}

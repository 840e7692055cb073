/*
 * Checks a share response and returns the body the caller should use. parseShareUrl requires the
 * code "200". Object or numeric data returns the original body unchanged. String data is treated
 * as a location and passed to the UrlResolver, whose result must itself parse as a response with a
 * code before it is returned. Every failure comes out as an IllegalArgumentException that carries
 * the server's message when there is one, or a fixed default.
 */
package com.galdarex.fishes.share;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;

public final class ShareResponseParser {

    private static final String ERROR_MESSAGE = "分享响应异常，请稍后重试";

    private ShareResponseParser() {
    }

    public static String parseShareUrl(String body, final UrlResolver resolver) {
        JsonObject root = parseResponse(body);
        // getAsString lets both numeric 200 and string "200" pass.
        if (!"200".equals(root.get("code").getAsString())) {
            // Prefers message and falls back to msg; values that are not strings count as absent.
            String msg = extractField(root, "message");
            if (msg.isEmpty()) msg = extractField(root, "msg");
            throw new IllegalArgumentException(msg.isEmpty() ? ERROR_MESSAGE : msg);
        }
        JsonElement data = root.get("data");
        if (data == null || data.isJsonNull()) {
            throw new IllegalArgumentException(ERROR_MESSAGE);
        }
        if (data.isJsonObject()) {
            // The whole original body is returned, not just the data field.
            return body;
        }
        if (data.isJsonPrimitive() && data.getAsJsonPrimitive().isNumber()) {
            return body;
        }
        if (data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()) {
            String destination = data.getAsString();
            if (destination.trim().isEmpty()) {
                throw new IllegalArgumentException(ERROR_MESSAGE);
            }
            String resolved = resolver.resolve(destination);
            // Checks only the shape of the resolved body and that it has a code; its code is not
            // compared against 200, and the parsed result is discarded.
            parseResponse(resolved);
            return resolved;
        }
        throw new IllegalArgumentException(ERROR_MESSAGE);
    }

    /**
     * Any runtime failure is turned into the same IllegalArgumentException, so callers always see
     * one message. E.g. body "[]" makes getAsJsonObject throw, and that is rethrown as the default
     * error.
     */
    private static JsonObject parseResponse(String body) {
        try {
            if (body == null || body.trim().isEmpty()) {
                throw new IllegalArgumentException(ERROR_MESSAGE);
            }
            JsonObject root = JsonParser.parseString(body).getAsJsonObject();
            JsonElement code = root.get("code");
            if (code == null || !code.isJsonPrimitive()) {
                throw new IllegalArgumentException(ERROR_MESSAGE);
            }
            JsonPrimitive primitive = code.getAsJsonPrimitive();
            // Boolean codes and blank string codes are rejected.
            if ((!primitive.isString() && !primitive.isNumber()) || primitive.getAsString().trim().isEmpty()) {
                throw new IllegalArgumentException(ERROR_MESSAGE);
            }
            return root;
        } catch (RuntimeException exception) {
            throw new IllegalArgumentException(ERROR_MESSAGE);
        }
    }

    /**
     * Returns "" for a missing, null, object, array or numeric field.
     */
    private static String extractField(JsonObject root, String fieldName) {
        JsonElement field = root.get(fieldName);
        if (field != null && field.isJsonPrimitive()) {
            JsonPrimitive primitive = field.getAsJsonPrimitive();
            if (primitive.isString()) {
                return field.getAsString();
            }
        }
        return "";
    }

    /**
     * Supplied by the caller to fetch the content at a location; anything it throws passes out of
     * parseShareUrl unchanged.
     */
    public interface UrlResolver {
        String resolve(String location);
    }
}

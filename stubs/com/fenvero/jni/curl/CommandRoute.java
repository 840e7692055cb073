/*
 * Stand-in part of the native HTTP client (native_net): requests with no URL. ChatRequestHelper hands the
 * library a command id as the body and the command's parameters (JSON) as the endpoint; the maker's library
 * sends them to its user API. Here they go to the app's own host (ApiConfig) as "/biz/base/api" commands, the
 * way ShareRequest sends its commands: {"base": ApiConfig.getBaseParams(), "cmd": name, "param": {...}},
 * through ApiConfig's command client (CommandEncryptInterceptor encodes the body). The reply text is handed
 * back as it came.
 */
package com.fenvero.jni.curl;

import com.galdarex.fishes.api.config.ApiConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

final class CommandRoute {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    static final String PATH = "/biz/base/api";

    private CommandRoute() {
    }

    /** A request with no URL whose endpoint is not an address: a command id (body) with its parameters. */
    static boolean isCommand(String url, String endpoint) {
        return (url == null || url.isEmpty()) && endpoint != null && !endpoint.startsWith("http");
    }

    static Request request(String command, String paramJson) {
        String cmd = command == null ? "" : command.trim();
        JsonObject payload = new JsonObject();
        payload.add("base", new Gson().toJsonTree(ApiConfig.getBaseParams()));
        String name = ApiConfig.userMethodName(cmd);
        payload.addProperty("cmd", name != null ? name : cmd);
        JsonElement param;
        try {
            param = JsonParser.parseString(paramJson);
        } catch (RuntimeException e) {
            param = new JsonObject();
        }
        payload.add("param", param.isJsonObject() ? param : new JsonObject());
        String url = ApiConfig.defaultBizUrl + PATH + "/c=" + cmd + "&v=9.0&a=andpyy&t=" + System.currentTimeMillis() / 1000;
        return new Request.Builder().url(url).post(RequestBody.create(payload.toString(), JSON)).build();
    }

    static OkHttpClient client() {
        return ApiConfig.getLongTimeoutClient();
    }
}

/*
 * Sends a JSON POST and reports the outcome through ResultCallback on the main thread. request
 * checks connectivity and builds the URL from the path, controller, version and a timestamp in
 * seconds. It attaches the base params, the cmd and the value parsed into a map, then subscribes.
 * A response counts as success only when its code field is "0". requestWithVersion fills in a null
 * salt, and requestDefault also fills in version "9.0". Failures that happen before sending call
 * back at once and return null, so callers must allow for a null Disposable.
 */
package com.galdarex.fishes.share;

import com.google.gson.Gson;

import io.reactivex.rxjava3.disposables.Disposable;

import http.AccountSession;
import http.CancelableCall;

import android.content.Context;



import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.config.ApiConfig;
import com.galdarex.fishes.util.CommonUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ShareRequest {

    private ShareRequest() {
    }

    public static Disposable request(Context context, String path, String controller, String value, String session, String salt, final ResultCallback callback) {
        // onFailed runs synchronously here, before any request or Disposable exists.
        if (!CommonUtils.isNetworkAvailable(context)) {
            callback.onFailed("500", "没有网络，请联网后重试");
            return null;
        }
        CancelableCall call;
        try {
            Map<String, String> base = ApiConfig.getBaseParams();
            // A non-null salt is sent as the pid entry of the base params.
            if (salt != null) {
                base.put("pid", salt);
            }
            // Example: path "/biz/rights", controller "x" and session "9.0", with the clock at
            // 1000000 ms, give "/biz/rights/c=x&v=9.0&a=andpyy&t=1000".
            call = AccountSession.post(path + "/c=" + controller + "&v=" + session + "&a=andpyy&t=" + System.currentTimeMillis() / 1000).setAssemblyEnabled(false).setClient(ApiConfig.getLongTimeoutClient()).add("base", base).asJson().add("cmd", ApiConfig.userMethodName(controller));
            Map<String, Object> paramPayload = null;
            // A null or empty value sends param as null; JSON that does not parse into a map
            // throws and is reported through the catch below as a parameter error.
            if (value != null && !value.isEmpty()) {
                paramPayload = new Gson().fromJson(value, HashMap.class);
            }
            call.add("param", paramPayload);
        } catch (Exception e) {
            callback.onFailed("500", "请求参数异常，请重试");
            return null;
        }
        return call.toObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                    } catch (Exception e) {
                        callback.onFailed("500", "服务返回信息异常，请重试");
                        return;
                    }
                    // optString turns a numeric 0 code into "0" as well, so both string and number
                    // codes match.
                    if ("0".equals(object.optString("code"))) {
                        callback.onSuccess(result);
                    } else {
                        String msg = object.optString("msg");
                        // The server's code is passed on as is; an empty msg is replaced with a
                        // generic retry message.
                        callback.onFailed(object.optString("code"), msg.isEmpty() ? "请求失败，请重试" : msg);
                    }
                }, throwable -> callback.onFailed("500", "数据获取失败，请检查网络后重试"));
    }

    public static Disposable requestWithVersion(Context context, String path, String controller, String value, String session, final ResultCallback callback) {
        return request(context, path, controller, value, session, null, callback);
    }

    public static Disposable requestDefault(Context context, String path, String controller, String value, final ResultCallback callback) {
        return requestWithVersion(context, path, controller, value, "9.0", callback);
    }
}

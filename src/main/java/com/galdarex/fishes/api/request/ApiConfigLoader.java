/*
 * Fetches configuration from the base API path through ShareRequest.requestDefault, parses the
 * reply into a string map with ConfigParser.parseConfig, and hands either the map or a failure to
 * an ApiConfigCallback. The Disposable returned from loadApiConfig belongs to the caller, who can
 * dispose it to drop the pending request.
 */
package com.galdarex.fishes.api.request;

import io.reactivex.rxjava3.disposables.Disposable;

import android.content.Context;

import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.share.ShareApiPath;
import com.galdarex.fishes.share.ShareRequest;
import com.galdarex.fishes.login.ConfigParser;

import java.util.HashMap;

/**
 * API配置加载器
 */
public class ApiConfigLoader extends BaseApi {
    
    public interface ApiConfigCallback {
        void onMapLoaded(HashMap<String, String> configMap);
        void onFailed(String descInfo);
    }
    
    public ApiConfigLoader(Context context) {
        this.context = context;
    }
    
    /**
     * 加载API配置
     */
    public Disposable loadApiConfig(ApiConfigCallback callback) {
        return ShareRequest.requestDefault(context, ShareApiPath.BASE_API.getPath(),
                "", "", new ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        HashMap<String, String> map = null;
                        // Any exception from parsing, not only a format error, ends in onFailed
                        // with an empty message, and the return means onMapLoaded is reached only
                        // with a parsed map.
                        try {
                            map = ConfigParser.parseConfig(data);
                        } catch (Exception e) {
                            callback.onFailed("");
                            return;
                        }
                        callback.onMapLoaded(map);
                    }

                    @Override
                    public void onFailed(String msg) {
                        callback.onFailed(msg);
                    }

                    @Override
                    public void onFailed(String errorType, String errorMessage) {
                        // errorType is dropped; only errorMessage is forwarded.
                        callback.onFailed(errorMessage);
                    }
                });
    }
}

/*
 * Holds, as a single-value enum, the process-wide state for the native curl-backed HTTP layer.
 * initialize resets HttpManager and inits it with the given context. Each of the three getters
 * lazily takes a RequestManager from HttpManager, points it at cacert.pem in the app directory and
 * returns that same instance on later calls; release clears the general and tts managers.
 * RequestBuilder collects a url, query params, an endpoint, a body and a RequestManager, then runs
 * one of three JSON POST variants whose results are relayed through RequestCallback2.
 */
package com.galdarex.fishes.api.request;

import android.content.Context;

import com.fenvero.jni.curl.HttpCallback;
import com.fenvero.jni.curl.HttpManager;
import com.fenvero.jni.curl.RequestManager;
import com.fenvero.jni.curl.utils.Misc;

import java.util.HashMap;
import java.util.Map;

public enum RequestManagerHolder {
    /**
     * The single constant gives one shared set of managers for the whole process.
     */
    INSTANCE;

    // 网络请求使用实例
    RequestManager accountRequest;
    /**
     * Each stays null until its matching getter first runs, and is reused after that.
     */
    RequestManager ttsRequest;
    RequestManager generalRequest;


    /**
     *
     * 通用的网络请求管理器
     * @param context  设置证书路径的时候获取路径需要使用到
     * @return 返回一个网络请求管理器
     */
    public RequestManager getGeneralRequest(Context context) {
        // The manager is created only once, so later calls ignore their context and the cert path
        // is fixed by the first caller's context.
        if (generalRequest == null) {
            HttpManager instance = HttpManager.INSTANCE;

            generalRequest = instance.getRequest();
            generalRequest.setCertPath(Misc.getAppDir(context) + "cacert.pem");
        }
        return generalRequest;
    }


    public void release() {
        HttpManager instance = HttpManager.INSTANCE;
        // Uninit runs before the fields are nulled, so the next getTtsRequest or getGeneralRequest
        // call takes a new manager from HttpManager instead of returning the old one.
        instance.Uninit();
        generalRequest = null;
        ttsRequest = null;
    }

    /**
     * tts 请求使用的网络请求管理器
     */
    public RequestManager getTtsRequest(Context context) {
        if (ttsRequest == null) {
            HttpManager instance = HttpManager.INSTANCE;
            ttsRequest = instance.getRequest();

            ttsRequest.setCertPath(Misc.getAppDir(context) + "cacert.pem");
        }

        return ttsRequest;
    }

    public void initialize(Context context) {
        HttpManager instance = HttpManager.INSTANCE;
        // Calling Uninit before Init makes a repeat call a reset rather than a second setup on top
        // of the first.
        instance.Uninit();
        instance.Init(5,context);


    }

    /**
     * 账号请求使用的网络请求管理器
     */
    public RequestManager getAccountRequest(Context context) {
        if (accountRequest == null) {
            HttpManager instance = HttpManager.INSTANCE;
            accountRequest = instance.getRequest();
            accountRequest.setCertPath(Misc.getAppDir(context) + "cacert.pem");
        }

        return accountRequest;
    }



    /**
     * Fluent builder in which each setter stores its value and returns this. params, form fields
     * and headers are hash maps, so adding the same key twice keeps only the last value.
     */
    public static class RequestBuilder {
        private String body;
        private String endpoint;


        private String userId;
        /**
         * Defaults to an empty string, so an unset url is passed on as "" rather than null.
         */
        private String url = "";
        private Map<String, String> params = new HashMap<>();
        private Map<String, String> formFields = new HashMap<>();
        private Map<String, String> headers = new HashMap<>();

        /**
         * Must be set before any execute method is called, because each one calls it without a
         * null check.
         */
        private RequestManager requestManager;
        private String token;


        private String timestamp;
        private String nonce;
        private String appKey;
        private String appSecret;



        public RequestBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public RequestBuilder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public RequestBuilder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }



        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public RequestBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public RequestBuilder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestBuilder setRequestManager(RequestManager requestManager) {
            this.requestManager = requestManager;
            return this;
        }

        public RequestBuilder addFormField(String key, String value) {
            formFields.put(key, value);
            return this;
        }


        public RequestBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public RequestBuilder setTimestamp(String timestamp) {
            this.timestamp = timestamp;
            return this;
        }



        public RequestBuilder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public RequestBuilder setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        /**
         * Passes url, params, endpoint and body to postJson with a single timeout. Success text,
         * failure status code and progress are relayed to the callback unchanged.
         */
        public void executePost(int timeout, final RequestCallback2 callback) {
            requestManager.postJson(timeout, url, params, endpoint, body, new HttpCallback() {
                @Override
                public void success(String result) {
                    callback.success(result);
                }

                @Override
                public void fail(int statusCode) {
                    callback.fail(statusCode);
                }

                @Override
                public void progress(float progress) {
                    callback.progress(progress);
                }
            });
        }


        /**
         * Same as executePost, but also supplies a connect timeout and calls postJson2.
         */
        public void executePostWithRetry(int timeout, int connectTimeout, final RequestCallback2 callback) {
            requestManager.postJson2(timeout, connectTimeout, url, params, endpoint, body, new HttpCallback() {
                @Override
                public void success(String result) {
                    callback.success(result);
                }

                @Override
                public void fail(int statusCode) {
                    callback.fail(statusCode);
                }

                @Override
                public void progress(float progress) {
                    callback.progress(progress);
                }
            });
        }

        /**
         * Takes the same inputs as executePostWithRetry but routes them to postJson3 instead.
         */
        public void executePostWithTimeouts(int timeout, int connectTimeout, final RequestCallback2 callback) {
            requestManager.postJson3(timeout, connectTimeout, url, params, endpoint, body, new HttpCallback() {
                @Override
                public void success(String result) {
                    callback.success(result);
                }

                @Override
                public void fail(int statusCode) {
                    callback.fail(statusCode);
                }

                @Override
                public void progress(float progress) {
                    callback.progress(progress);
                }
            });
        }




    }

    /**
     * 转发 {@link HttpCallback} 结果的请求回调
     */
    public interface RequestCallback2 {
        /**
         * Mirrors HttpCallback one to one: success gets the response text, fail gets the integer
         * status code, and progress gets the float passed through from the native callback.
         */
        void success(String result);

        void fail(int statusCode);

        void progress(float progress);
    }

}

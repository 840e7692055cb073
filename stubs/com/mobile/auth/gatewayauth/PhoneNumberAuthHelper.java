/*
 * Stand-in for com.mobile.auth.gatewayauth.PhoneNumberAuthHelper, the carrier one-tap sign-in SDK: a
 * sign-in service that can't be had here, so a token request always answers "not signed in" through
 * onTokenFailed (on the main thread), with code 600008 and no token; the callers then fall back to their
 * other sign-in ways. No sign-in page is ever shown.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    public static final String CODE_UNAVAILABLE = "600008";

    public static class Reporter {
        private boolean loggerEnable;

        public void setLoggerEnable(boolean enable) {
            this.loggerEnable = enable;
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static PhoneNumberAuthHelper instance;

    private final Reporter reporter = new Reporter();
    private TokenResultListener listener;
    private AuthUIControlClickListener uiClickListener;
    private AuthUIConfig uiConfig;
    private String sdkInfo;
    private boolean dayLight;

    private PhoneNumberAuthHelper() {
    }

    /** One helper per process; each call sets the listener. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.listener = listener;
        return instance;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        this.sdkInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        this.uiClickListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.uiConfig = config;
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void setAuthPageUseDayLight(boolean dayLight) {
        this.dayLight = dayLight;
    }

    /** Nothing to check: there is no carrier network sign-in here, which getLoginToken reports. */
    public void checkEnvAvailable() {
    }

    public void getLoginToken(Context context, int timeout) {
        fail("一键登录不可用");
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    private void fail(final String message) {
        final TokenResultListener target = listener;
        if (target == null) return;
        final String json;
        try {
            json = new JSONObject().put("code", CODE_UNAVAILABLE).put("msg", message).put("token", "").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (reporter.loggerEnable) Log.d("PhoneNumberAuthHelper", json);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                target.onTokenFailed(json);
            }
        });
    }
}

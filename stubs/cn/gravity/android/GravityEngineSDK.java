/*
 * Stand-in for cn.gravity.android.GravityEngineSDK (Gravity Engine analytics SDK, a service that can't be had here). Events are written to the log; the attribution
 * server can't be reached, so initialize() answers onFailed. The client id is made once per SDK instance.
 */
package cn.gravity.android;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GravityEngineSDK {
    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_CRASH, APP_VIEW_SCREEN, APP_CLICK
    }

    private static final String TAG = "GravityEngineSDK";

    private final GEConfig config;
    private final String clientId = UUID.randomUUID().toString();
    private final List<AutoTrackEventType> autoTrack = new ArrayList<>();

    private GravityEngineSDK(GEConfig config) {
        this.config = config;
    }

    public static GravityEngineSDK setupAndStart(GEConfig config) {
        return new GravityEngineSDK(config);
    }

    public void initialize(String name, String version, String userId, String channel, InitializeCallback callback,
                           boolean enableSyncAttribution) {
        if (callback != null) callback.onFailed("gravity engine is not available", null);
    }

    public String getCurrentClientId() {
        return clientId;
    }

    /**
     * The types are only stored, so no install, start, end, crash, screen or click event is ever
     * sent or logged, unlike the SDK, which tracks these events by itself.
     */
    public void enableAutoTrack(List<AutoTrackEventType> types) {
        autoTrack.clear();
        autoTrack.addAll(types);
    }

    public void trackFragmentAppViewScreen() {
        Log.d(TAG, "track fragment view screens");
    }

    public void trackPayEvent(int amount, String orderId, String currency, String payType, String payApp) {
        Log.d(TAG, "pay " + amount + " " + currency + " " + orderId + " " + payType + " " + payApp);
    }

    public void track(String eventName, JSONObject properties) {
        Log.d(TAG, "track " + eventName + " " + properties);
    }

    public void trackRegisterEvent() {
        Log.d(TAG, "register");
    }
}

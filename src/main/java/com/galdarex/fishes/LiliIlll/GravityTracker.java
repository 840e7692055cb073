/*
 * Wraps the GravityEngine analytics SDK in a lazily created singleton that starts the SDK only
 * once AppConfig.enableFlag is set. init builds the config, starts the SDK and turns on automatic
 * event tracking. The track methods go through getSdk, which retries init on demand, and they
 * catch every Throwable so analytics errors never reach the caller. initialize and getClientId do
 * not retry, and while sdk is null they skip the call or return an empty id.
 */
package com.galdarex.fishes.LiliIlll;

import lib.log.core.Logger;



import android.content.Context;

import cn.gravity.android.GEConfig;
import cn.gravity.android.GravityEngineSDK;
import cn.gravity.android.InitializeCallback;

import com.galdarex.fishes.DeviceInfo;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GravityTracker {
    private static volatile GravityTracker instance;
    private GravityEngineSDK sdk;

    public static GravityTracker getInstance() {
        return getInstance(false);
    }

    /**
     * Uses double-checked locking on the volatile instance. With autoInit true, the first call
     * creates the tracker in non-debug mode. With autoInit false and no instance, it calls
     * restartApp and returns null, so getInstance() callers can receive null.
     */
    public static GravityTracker getInstance(boolean autoInit) {
        if (instance == null) {
            synchronized (GravityTracker.class) {
                if (instance == null) {
                    if (autoInit) {
                        instance = new GravityTracker(MyApplication.getInstance(), false);
                    } else {
                        MyApplication.getInstance().restartApp();
                    }
                }
            }
        }
        return instance;
    }

    private GravityTracker(Context context, boolean isDebug) {
        init(context, isDebug);
    }

    public void init(Context context, boolean isDebug) {
        // With the flag off, sdk stays null and later track calls retry through getSdk.
        if (!AppConfig.enableFlag) {
            Logger.warn("GravityEngineHelper: skip init, privacy policy not agreed yet");
            return;
        }
        GEConfig config = GEConfig.getInstance(context, "");
        if (isDebug) {
            config.setMode(GEConfig.ModeEnum.DEBUG);
        }
        // enableAutoTrack uses sdk directly, so it runs only after setupAndStart has assigned it.
        sdk = GravityEngineSDK.setupAndStart(config);
        enableAutoTrack();
    }

    /**
     * Needs a started SDK and, unlike the track methods, does not retry init; it passes the
     * account userId and device channel, and the outcome is only logged.
     */
    public void initialize(String countryCode) {
        if (sdk == null) {
            Logger.warn("GravityEngineSDK not initialized (privacy not agreed?), skip initDeviceIdId");
            return;
        }
        AccountSession userInfoStore = AccountSession.getInstance();
        sdk.initialize("", countryCode, userInfoStore.userId, DeviceInfo.getInstance().appChannel, new InitializeCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject extra) {
                Logger.warn("initialize success");
            }

            @Override
            public void onFailed(String message, JSONObject data) {
                Logger.warn("initialize failed " + message);
            }
        }, false);
    }

    public void trackPay(int paymentAmount, String orderID, String currencyType, String paymentType, String paymentApp) {
        try {
            GravityEngineSDK sdkInstance = this.getSdk();
            if (sdkInstance == null) {
                Logger.warn("GravityEngineSDK is null, skip pay event");
                return;
            }
            sdkInstance.trackPayEvent(paymentAmount, orderID, currencyType, paymentType, paymentApp);
        } catch (Throwable e) {
            // Catches any Throwable, including one thrown by lazy init, so a reporting failure
            // only logs a warning.
            Logger.warn("trackPayEvent failed " + e.getMessage());
        }

    }

    /**
     * Retries init with the application context when an earlier init was skipped; it returns null
     * while the flag is still off.
     */
    public GravityEngineSDK getSdk() {
        if (sdk == null) {
            if (!AppConfig.enableFlag) {
                Logger.warn("GravityEngineHelper: skip lazy init, privacy policy not agreed yet");
                return null;
            }
            init(MyApplication.getInstance(), false);
        }
        return sdk;
    }

    public String getClientId() {
        if (sdk == null) {
            return "";
        }
        return sdk.getCurrentClientId();
    }

    public void enableAutoTrack() {
        // Install, end, crash, screen-view and click events are then reported automatically, and
        // fragment screens are tracked too.
        List<GravityEngineSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_CRASH);
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_CLICK);
        sdk.enableAutoTrack(eventTypeList);
        sdk.trackFragmentAppViewScreen();
    }

    public void trackRegister() {
        try {
            GravityEngineSDK sdkInstance = this.getSdk();
            if (sdkInstance == null) {
                Logger.warn("GravityEngineSDK is null, skip register event");
                return;
            }
            sdkInstance.trackRegisterEvent();
        } catch (Throwable e) {
            Logger.warn("trackRegisterEvent failed " + e.getMessage());
        }

    }
}

/*
 * Singleton front for RetainEventRequest that maps each action (register, activate, pay order,
 * pay, keep) to an EventType code and sends it. reportPayOrder stores brand, serial and the order
 * id in the shared SdkManager config. pay later reads that order id back, so it depends on an
 * earlier reportPayOrder. Callers may pass a null callback.
 */
package com.fenvero.common.retain;

import android.content.Context;
import android.util.Log;

import com.fenvero.common.SdkManager;

public class RetainManager {
    private volatile static RetainManager instance;
    private final static String TAG = "RetainManager2";

    public enum EventType {

        /**
         * Each code string is what the request sends as the event "type".
         */
        ACTIVE("0"), REGISTER("1"), PAY("2"), KEEP("3"),PAY_ORDER("4");

        private String code;

        EventType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

    }

    private void sendEvent(RetainManager.EventType type, String value, String extraMsg, RetainEventRequest.Callback callback) {
        // Wraps the caller's callback with null checks, because RetainEventRequest calls its
        // callback unconditionally.
        new RetainEventRequest().send(type, value, new RetainEventRequest.Callback() {
            @Override
            public void onFailed(String msg) {
                if (callback != null) callback.onFailed(msg);
            }

            @Override
            public void onSuccess(String response) {
                if (callback != null) callback.onSuccess(response);
            }
        });
    }

    public static RetainManager getInstance() {
        if (instance == null) {
            synchronized (RetainManager.class) {
                if (instance == null) {
                    instance = new RetainManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册
     */
    public void register(Context context, RetainEventRequest.Callback callback) {
        sendEvent(RetainManager.EventType.REGISTER, null, "", callback);
    }

    /**
     * 激活
     */
    public void active(Context context, RetainEventRequest.Callback callback) {
        sendEvent(RetainManager.EventType.ACTIVE, null, "", callback);
    }

    /**
     * 支付订单
     *
     * @param orderId  订单号
     */
    public void reportPayOrder(Context context, String orderId, String brand, String serial, RetainEventRequest.Callback callback) {
        try {
            SdkManager.getInstance().getConfig().setBrand(brand);
            SdkManager.getInstance().getConfig().setSerial(serial);
            // If the config is unset, these setters throw and the error is logged, but the event
            // below is still sent with orderId as its value.
            SdkManager.getInstance().getConfig().setSecondaryId(orderId);
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
        sendEvent(RetainManager.EventType.PAY_ORDER, orderId, "", callback);
    }

    /**
     * 支付
     */
    public void pay(Context context, RetainEventRequest.Callback callback) {
        try {
            // If the config is unset, getConfig throws here, so no event is sent and the callback
            // is never called.
            String orderId = SdkManager.getInstance().getConfig().getSecondaryId();
            sendEvent(RetainManager.EventType.PAY, orderId, "", callback);
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * 留存
     */
    public void keep(Context context, String value, RetainEventRequest.Callback callback) {
        sendEvent(RetainManager.EventType.KEEP, null, value, callback);
    }

}

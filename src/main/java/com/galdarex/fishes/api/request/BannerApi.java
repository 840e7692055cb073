/*
 * Loads banner data in the background. fetchBanners starts a thread and sends one status request
 * with an empty body through ChatRequestHelper. It then maps the JSON reply to one outcome on
 * BannerCallback. A status of "0" passes the whole reply, parsed by Gson as BannerItems. "100027"
 * gives a fixed message asking the user to check permissions or upgrade. Any other status passes
 * on the reply's descinfo text.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;

import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.bl.bizinterface.model.BannerItems;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerApi extends BaseApi {

    public BannerApi(Context context) {
        this.context = context;
    }

    public interface BannerCallback {
        void onBannersLoaded(BannerItems banners);

        void onFailed(String error);
    }

    public void fetchBanners(final BannerCallback callback) {
        // This code does no thread switching itself, so the callback methods run on whatever
        // thread ChatRequestHelper reports on, and UI work inside them needs its own hand-off.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ChatRequestHelper.requestStatusOnce(context, "1049", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                String status = jo.getString("status");
                                if (status.equals("0")) {
                                    BannerItems banners = new Gson().fromJson(response, BannerItems.class);
                                    callback.onBannersLoaded(banners);
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    String descinfo = jo.getString("descinfo");//错误描述。
                                    callback.onFailed(descinfo);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // This runs when the reply is not a JSON object, when it lacks
                                // status, or when it lacks descinfo on the error branch. In each
                                // case the caller sees the fixed network-error text.
                                callback.onFailed("网络异常，请稍候重试");
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            callback.onFailed(error);

                        }

                        @Override
                        public void onFailed(String code, String message) {
                            // The caller's callback is not called directly on this path. The code
                            // and message go to CallbackDispatcher together with this inner
                            // callback.
                            CallbackDispatcher.handleFailure(this, code, message);
                        }
                    });
                } catch (Exception e) {
                    // This catches anything thrown while the request is being sent and reports it
                    // with the same fixed network-error text.
                    callback.onFailed("网络异常，请稍候重试");
                }
            }
        }).start();
    }

}

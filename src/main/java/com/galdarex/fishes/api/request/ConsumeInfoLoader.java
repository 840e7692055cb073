/*
 * Fetches consumption and membership figures with request code "1042" on a new background thread,
 * parses the reply into ConsumeInfo with Gson, and copies its counts into the UserSettings
 * singleton. The caller learns the outcome through ConsumeInfoCallback: the parsed object when
 * status is "0", otherwise a message. UserSettings is state shared with the rest of the app, and
 * this loader only writes to it.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;

import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.ConsumeInfo;
import com.galdarex.fishes.util.UserSettings;

public class ConsumeInfoLoader extends BaseApi {
    /**
     * Receives either the parsed ConsumeInfo or a text describing the failure.
     */
    public interface ConsumeInfoCallback {
        public void onConsumeInfo(ConsumeInfo info);

        public void onFailed(String description);
    }

    public ConsumeInfoLoader(Context context) {
        this.context = context;
    }

    public void loadConsumeInfo(final ConsumeInfoCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ChatRequestHelper.requestStatusOnce(context, "1042", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            Gson parser = new Gson();
                            // There is no JSONObject step here: Gson reads the raw reply directly
                            // into ConsumeInfo, and the null check below covers the case where it
                            // yields no object.
                            ConsumeInfo info = parser.fromJson(data, ConsumeInfo.class);
                            // A null result stops here before any setting is written, so stored
                            // values stay as they were.
                            if (info == null) {
                                if (callback != null) {
                                    callback.onFailed(context.getString(R.string.network_error));
                                }
                                return;
                            }
                            // Every setting is written before status is checked, so a failed reply
                            // still overwrites stored values with whatever it parsed.
                            UserSettings.getInstance().setUpSVipMonth(info.upsvipmonths);
                            UserSettings.getInstance().setVipDays(info.vipDays);
                            UserSettings.getInstance().setSVipDays(info.svipDays);
                            UserSettings.getInstance().setViptextnum(info.viptextnum);
                            UserSettings.getInstance().setFreeTextNum(info.freetextnum);
                            UserSettings.getInstance().setVipTextSize(info.viptextsize);
                            UserSettings.getInstance().setFreeTextSize(info.freetextsize);
                            UserSettings.getInstance().setIsShowText(info.isshowtext);
                            UserSettings.getInstance().setViptextnumMonth(info.viptextnumMonth);
                            UserSettings.getInstance().setSviptextnumMonth(info.sviptextnumMonth);
                            // Comparing with "0".equals keeps a missing status from throwing; a
                            // null status simply falls into the failure branch.
                            if ("0".equals(info.status)) {
                                if (callback != null) {
                                    callback.onConsumeInfo(info);
                                }
                            } else {
                                if (callback != null) {
                                    if ("100027".equals(info.status)) {
                                        callback.onFailed("请检查权限或升级版本");
                                    } else {
                                        // Any status other than "0" and "100027" passes the
                                        // server's descinfo through as the message.
                                        callback.onFailed(info.descinfo);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailed(String errcode) {
                            callback.onFailed(errcode);
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            // The two-argument failure is passed to CallbackDispatcher with this
                            // inner callback, not to the ConsumeInfoCallback.
                            CallbackDispatcher.notifyFailed(this, code, message);
                        }
                    });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}

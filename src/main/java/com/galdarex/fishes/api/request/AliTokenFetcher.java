/*
 * Fetches a token triple on a background thread. requestToken starts a thread that sends action
 * 1058 through ChatRequestHelper.requestStatusOnce with an empty parameter string. An adapter
 * ResultCallback then turns the JSON reply into TokenCallback.onToken or onFailed. The constructor
 * sets the context inherited from BaseApi, which is used for both the request and event reporting.
 */
package com.galdarex.fishes.api.request;

import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.config.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class AliTokenFetcher extends BaseApi {

    public AliTokenFetcher(Context context) {
        this.context = context;
    }

    public interface TokenCallback {
        void onToken(String token, String expire, String appkey);
        void onFailed(String message);
    }

    /**
     * Returns at once and the callback fires later from the adapter. Any exception thrown while
     * building or sending the request becomes onFailed carrying the exception message.
     */
    public void requestToken(final TokenCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    ResultCallback callbackAdapter = new ResultCallback() {
                        @Override
                        public void onFailed(String message) {
                            callback.onFailed(message);
                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");

                                // The event is reported before the token fields are read, so it is
                                // sent even when the getString calls below fail.
                                EventReporter.reportEventWithValue(context, "BizGetAliToken", "status: "+status);


                                // A reply without Token, ExpireTime or Appkey throws JSONException
                                // here, and the catch below turns it into onFailed instead of
                                // onToken.
                                callback.onToken(jsonObject.getString("Token"),
                                        jsonObject.getString("ExpireTime"),
                                        jsonObject.getString("Appkey"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFailed("token解析异常:JSONException==" + e.getMessage());
                            }
                        }

                        @Override
                        public void onFailed(String status, String message) {
                            CallbackDispatcher.notifyFailed(this, status, message);
                        }
                    };
                    String action = "1058";
                    ChatRequestHelper.requestStatusOnce(context, action,
                            "", callbackAdapter);

                }catch (Exception e){
                    callback.onFailed("token请求异常:Exception==" + e.getMessage());
                }
            }
        }).start();

    }
}

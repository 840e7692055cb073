/*
 * Sends a profile update on a background thread. updateProfile builds a string map from its
 * arguments and the current AccountSession fields, serialises it with Gson, and sends it as action
 * 1066 through ChatRequestHelper.requestStatusOnce. The adapter reads the JSON reply, copies the
 * returned telephone into AccountSession on success, and reports the outcome through
 * ProfileCallback.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdater extends BaseApi {

    public ProfileUpdater(Context context){
        this.context = context;
    }

    public interface ProfileCallback {
        void onSuccess(String message);
        void onFailed(String message);
    }

    /**
     * Returns immediately. An exception while building or sending becomes onFailed with the
     * network_error string.
     */
    public void updateProfile(final ProfileCallback callback, final String authname, final String authtype) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Map<String, String> serviceParams = new HashMap<>();
                    serviceParams.put("authtype", authtype);
                    serviceParams.put("authname", authname);
                    serviceParams.put("authpassword", String.format("%s%s","" + authname,"andpyy"));
                    // By default Gson leaves out map entries whose value is null. An
                    // AccountSession field that is null is therefore absent from the request
                    // rather than sent empty.
                    serviceParams.put("name", AccountSession.getInstance().nickname);
                    serviceParams.put("sex", "" + AccountSession.getInstance().userLevel);
                    serviceParams.put("qq", AccountSession.getInstance().qq);
                    // authname is sent both as authname and as telephone.
                    serviceParams.put("telephone", authname);
                    serviceParams.put("weixin", AccountSession.getInstance().weixin);
                    serviceParams.put("email", AccountSession.getInstance().email);
                    serviceParams.put("photo", AccountSession.getInstance().photo);

                    // The location fields are always sent as empty strings.
                    serviceParams.put("province", "");
                    serviceParams.put("city", "");
                    serviceParams.put("area", "");



                    Gson jsonParser = new Gson();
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
                                // Status 0 updates AccountSession.telephone before the callback
                                // runs, so the callback already sees the new number. A missing
                                // telephone ends in the network_error branch with nothing stored.
                                // A missing descinfo also ends there, but after telephone has
                                // already been updated.
                                if (status.equals("0")) {
                                    AccountSession.getInstance().telephone = jsonObject.getString("telephone");
                                    callback.onSuccess(jsonObject.getString("descinfo"));
                                }else if(status.equals("100027")){
                                    callback.onFailed("请检查权限或升级版本");

                                }else{
                                    callback.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFailed(context.getString(R.string.network_error));
                            }

                        }

                        @Override
                        public void onFailed(String status, String message) {
                            // Two-argument failures go to CallbackDispatcher with this adapter,
                            // not directly to the ProfileCallback.
                            CallbackDispatcher.notifyFailed(this, status, message);
                        }

                    };
                    String action = "1066";
                    ChatRequestHelper.requestStatusOnce(context, action,
                            jsonParser.toJson(serviceParams), callbackAdapter);

                }catch (Exception e){
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

}

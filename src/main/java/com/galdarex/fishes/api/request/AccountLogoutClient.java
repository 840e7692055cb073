/*
 * Sends an account-deletion request through ChatRequestHelper under code "1037", with the auth
 * type, name, SMS code and union id serialized by Gson as one JSON object. It then turns the
 * server's JSON reply into a single success or failure message for an AuthCallback.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLogoutClient extends BaseApi {

    public AccountLogoutClient(Context context) {
        this.context = context;
    }

    /**
     * 注销账号
     */
    public void logout(AuthCallback callback,String loginType,String userName,String smsCode,String unionId) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("authtype", loginType);
            params.put("authname", userName);
            params.put("authpassword",smsCode);
            params.put("authunionid",unionId);
            Gson parser = new Gson();
            ChatRequestHelper.requestStatus(context, "1037", parser.toJson(params), Integer.MAX_VALUE, new com.galdarex.fishes.audio.callback.ResultCallback(){
                @Override
                public void onFailed(String msg) {
                    callback.onFailed(msg);
                }

                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        String status=obj.optString("status","");
                        // Status "0" is success and passes descinfo, or empty text if it is
                        // absent. "100027" gets a fixed permission or upgrade message, and any
                        // other status uses descinfo with a generic retry message as fallback.
                        if(status.equals("0")){
                            callback.onSuccess(obj.optString("descinfo", ""));
                        }else{
                            if(status.equals("100027")){
                                callback.onFailed("请检查权限或升级版本");
                            }else {
                                callback.onFailed(obj.optString("descinfo", "注销请求失败，请重试"));
                            }
                        }
                    }catch (JSONException e){
                        // A reply that is not valid JSON reports a fixed error instead of throwing
                        // out of the helper's callback.
                        callback.onFailed("注销响应异常，请重试");
                    }
                }

                @Override
                public void onFailed(String code, String msg) {
                   // Only the code is forwarded, so the caller receives the code as its error
                   // text.
                   onFailed(code);
                }
            });
        } catch (Exception e) {
            // Any exception while building or submitting the request reaches the caller as the
            // literal text "Exception".
            callback.onFailed("Exception");
        }
    }

    /**
     * Each outcome above ends in exactly one of these calls, and onSuccess carries the descinfo
     * text, not the raw JSON.
     */
    public interface AuthCallback {
        void onFailed(String error);
        void onSuccess(String json);
    }



}

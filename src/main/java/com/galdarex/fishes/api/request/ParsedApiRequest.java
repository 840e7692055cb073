/*
 * Sends a keyword to the share service's base API path and returns the auth code that
 * LoginApi.getAuthCode extracts from the reply, through the caller's ResultCallback on whatever
 * thread ShareRequest calls back on.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;

import android.content.Context;

import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.login.LoginApi;
import com.galdarex.fishes.share.ShareApiPath;
import com.galdarex.fishes.share.ShareRequest;
import com.galdarex.fishes.util.CommonUtils;

import java.util.HashMap;

public class ParsedApiRequest extends BaseApi {
    public ParsedApiRequest(Context context) {
        this.context = context;
    }

    public void requestParsed(final ResultCallback callback, String keyword) {
        // A call that CommonUtils.isDoubleClick(3000) reports as too soon after the previous one
        // fails at once, without any network request.
        if (CommonUtils.isDoubleClick(3000)) {
            callback.onFailed("");
            return;
        }
        HashMap<String, String> mapParam = new HashMap<>();
        mapParam.put("", keyword);
        ShareRequest.requestDefault(context, ShareApiPath.BASE_API.getPath(), "", new Gson().toJson(mapParam), new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                String authCode = "";
                // If extraction throws, the caller gets onFailed and never onSuccess.
                try {
                    authCode = LoginApi.getAuthCode(result);
                } catch (Exception e) {
                    callback.onFailed("");
                    return;
                }
                callback.onSuccess(authCode);
            }

            @Override
            public void onFailed(String status, String descinresult) {
                // Only the description is passed on; the status is dropped.
                callback.onFailed(descinresult);
            }

            @Override
            public void onFailed(String result) {
                callback.onFailed(result);
            }
        });
    }
}

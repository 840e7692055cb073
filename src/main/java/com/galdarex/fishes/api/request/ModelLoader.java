/*
 * Forwards a URL lookup to the server: fetchUrl starts a thread that sends {"url": url} as request
 * type "1108" through ChatRequestHelper.requestCodeCheck and relays the reply to the caller's
 * ResultCallback without parsing it.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public class ModelLoader extends BaseApi {
    public ModelLoader(Context context) {
        this.context = context;
    }

    public void fetchUrl(final String url, final ResultCallback callback) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("url", url);
                // No catch surrounds this call, so an exception from building or sending the
                // request ends the thread without any callback being invoked.
                ChatRequestHelper.requestCodeCheck(context, "1108", new Gson().toJson(paramsMap),
                        0, new ResultCallback() {
                    @Override
                    public void onSuccess(String json) {
                        // The reply string is passed on unparsed.
                        callback.onSuccess(json);
                    }

                    @Override
                    public void onFailed(String message) {
                        callback.onFailed(message);
                    }

                    @Override
                    public void onFailed(String errCode, String errMsg) {
                        CallbackDispatcher.notifyFailed(this, errCode, errMsg);
                    }
                });
            }
        });
        thread.start();
    }

}

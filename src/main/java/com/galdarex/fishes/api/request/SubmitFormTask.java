/*
 * Sends the caller's map as request type "2002", serialized with Gson, and SubmitFormCallback
 * reads the reply. SongCloudService.submitForm runs it on a new thread.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.ResultCallback;

import java.util.HashMap;

class SubmitFormTask implements Runnable {
    final SongCloudService service;
    /**
     * A raw HashMap holding the caller's parameters, sent without change.
     */
    final HashMap params;
    final ResultCallback callback;

    SubmitFormTask(SongCloudService service, HashMap params, ResultCallback callback) {
        this.service = service;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            ChatRequestHelper.forwardRequestOnce(service.context, "2002", new Gson().toJson(params), new SubmitFormCallback(this));
        } catch (Exception e) {
            // A throw from Gson or the request helper becomes the generic network error.
            callback.onFailed(service.context.getString(R.string.network_error));
        }
    }
}

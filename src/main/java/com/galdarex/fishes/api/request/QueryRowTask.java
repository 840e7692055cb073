/*
 * Sends request type "5001" whose JSON body holds the single "row" value, and QueryRowCallback
 * reads the reply.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.ResultCallback;

import java.util.HashMap;

class QueryRowTask implements Runnable {
    final SongQueryService service;
    final String row;
    final ResultCallback callback;

    QueryRowTask(SongQueryService service, String row, ResultCallback callback) {
        this.service = service;
        this.row = row;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            // The row is sent as a string, exactly as the caller supplied it.
            params.put("row", row);
            ChatRequestHelper.forwardRequestOnce(service.context, "5001", new Gson().toJson(params), new QueryRowCallback(this));
        } catch (Exception e) {
            // Exceptions while sending become the generic network error for the caller.
            callback.onFailed(service.context.getString(R.string.network_error));
        }
    }
}

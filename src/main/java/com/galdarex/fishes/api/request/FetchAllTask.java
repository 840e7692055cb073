/*
 * Sends request type "5005" with an empty string as its body, because fetching everything needs no
 * parameters. FetchAllCallback reads the reply.
 */
package com.galdarex.fishes.api.request;

import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.ResultCallback;

class FetchAllTask implements Runnable {
    final SongQueryService service;
    final ResultCallback callback;

    FetchAllTask(SongQueryService service, ResultCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            ChatRequestHelper.forwardRequestOnce(service.context, "5005", "", new FetchAllCallback(this));
        } catch (Exception e) {
            // A throw from the request helper is turned into the generic network error for the
            // caller.
            callback.onFailed(service.context.getString(R.string.network_error));
        }
    }
}

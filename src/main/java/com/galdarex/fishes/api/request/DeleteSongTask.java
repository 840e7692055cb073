/*
 * Sends request type "2003", whose JSON body holds only the song id, and DeleteSongCallback reads
 * the reply. SongCloudService.deleteSong runs it on a new thread.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.ResultCallback;

import java.util.HashMap;

class DeleteSongTask implements Runnable {
    final SongCloudService service;
    final String id;
    final ResultCallback callback;

    DeleteSongTask(SongCloudService service, String id, ResultCallback callback) {
        this.service = service;
        this.id = id;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id", id);
            ChatRequestHelper.forwardRequestOnce(service.context, "2003", new Gson().toJson(params), new DeleteSongCallback(this));
        } catch (Exception e) {
            // An exception from serializing or sending reaches the caller as the generic network
            // error, and DeleteSongCallback is not involved.
            callback.onFailed(service.context.getString(R.string.network_error));
        }
    }
}

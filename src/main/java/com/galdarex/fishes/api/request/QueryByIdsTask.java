/*
 * Sends request type "5004" with a JSON body of the form {"idlist": [...]}, and QueryByIdsCallback
 * reads the reply.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.ResultCallback;

import java.util.HashMap;
import java.util.List;

class QueryByIdsTask implements Runnable {
    final SongQueryService service;
    /**
     * A raw List; SongQueryService.queryByIds fills it with Integer ids, which Gson writes as a
     * JSON array.
     */
    final List ids;
    final ResultCallback callback;

    QueryByIdsTask(SongQueryService service, List ids, ResultCallback callback) {
        this.service = service;
        this.ids = ids;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            HashMap<String, List> params = new HashMap<String, List>();
            params.put("idlist", ids);
            ChatRequestHelper.forwardRequestOnce(service.context, "5004", new Gson().toJson(params), new QueryByIdsCallback(this));
        } catch (Exception e) {
            // Any exception while serializing or sending becomes the generic network error.
            callback.onFailed(service.context.getString(R.string.network_error));
        }
    }
}

/*
 * Starts song read requests in the background. Each method starts a new thread running
 * FetchAllTask, QueryRowTask or QueryByIdsTask, and those tasks read this service's Context.
 */
package com.galdarex.fishes.api.request;

import android.content.Context;

import com.galdarex.fishes.audio.callback.ResultCallback;

import java.util.List;

public class SongQueryService extends BaseApi {

    public SongQueryService(Context context) {
        this.context = context;
    }

    /**
     * Returns at once. The reply or failure arrives later through callback.
     */
    public void fetchAll(ResultCallback callback) {
        Thread thread = new Thread(new FetchAllTask(this, callback));
        thread.start();
    }

    public void queryRow(String row, ResultCallback callback) {
        Thread thread = new Thread(new QueryRowTask(this, row, callback));
        thread.start();
    }

    public void queryByIds(List<Integer> idList, ResultCallback callback) {
        Thread thread = new Thread(new QueryByIdsTask(this, idList, callback));
        thread.start();
    }
}

/*
 * Starts song write requests in the background. Each public method starts a new thread that runs a
 * task: AddSongTask, SubmitFormTask or DeleteSongTask. The task builds and sends the request, and
 * its callback reads the reply. The service itself only holds the Context set in the constructor,
 * which tasks and callbacks read through their reference to it.
 */
package com.galdarex.fishes.api.request;

import android.content.Context;

import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.session.TrackInfo;

import java.util.HashMap;

public class SongCloudService extends BaseApi {

    public SongCloudService(Context context) {
        this.context = context;
    }

    /**
     * Returns at once. Results arrive later through callback.
     */
    public void addSong(TrackInfo trackInfo, String extraKey, String extraABTest, ResultCallback callback) {
        Thread thread = new Thread(new AddSongTask(this, trackInfo, extraKey, extraABTest, callback));
        thread.start();
    }

    public void submitForm(HashMap<String, String> params, ResultCallback callback) {
        Thread thread = new Thread(new SubmitFormTask(this, params, callback));
        thread.start();
    }

    public void addSongWithoutExtras(TrackInfo trackInfo, ResultCallback callback) {
        // Empty strings for both share arguments.
        addSong(trackInfo, "", "", callback);
    }

    public void deleteSong(String id, ResultCallback callback) {
        Thread thread = new Thread(new DeleteSongTask(this, id, callback));
        thread.start();
    }
}

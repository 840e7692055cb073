/*
 * Handles each result of ShareManager.fetchResource and starts the next fetch, so a track is
 * restored in the order face, lrc, audio, ending in publishToCloud. The step name given to the
 * constructor picks the branch. A success stores the fetched value on the TrackInfo and saves it.
 * An error still moves on: face goes to lrc, and lrc goes through uploadLrc to audio. For audio,
 * an error falls back to ShareManager.shareTrack.
 */
package com.galdarex.fishes.audio.export;

import android.content.Context;

import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.TTSDataManager;

class FetchResultCallback implements AudioExportHelper.StringResultCallback {
    final Context context;
    final ShareManager manager;
    final TrackInfo trackInfo;
    final String type;

    /**
     * str is the step name, since fetchResource passes its own type argument here; only "face",
     * "lrc" and "audio" lead anywhere, and any other value makes both methods do nothing.
     */
    FetchResultCallback(ShareManager manager, String str, TrackInfo trackInfo, Context context) {
        super();
        this.manager = manager;
        this.type = str;
        this.trackInfo = trackInfo;
        this.context = context;
    }

    @Override
    public void onError(String errorMessage) {
        if (this.type.equals("audio")) {
            this.manager.shareTrack(this.context, this.trackInfo);
        } else if (this.type.equals("face")){
            this.manager.fetchResource(this.context, this.trackInfo, this.trackInfo.name, "lrc", "lrc");
        } else {
            if (this.type.equals("lrc")){
                this.manager.uploadLrc(this.trackInfo, true, new AudioExportHelper.SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        ShareManager toEdit = FetchResultCallback.this.manager;
                        Context context = FetchResultCallback.this.context;
                        TrackInfo trackInfo = FetchResultCallback.this.trackInfo;
                        toEdit.fetchResource(context, trackInfo, trackInfo.pathUrl, "audio", "mp3");
                    }
                });
            }
        }
    }

    @Override
    public void onSuccess(String filePath) {
        if (this.type.equals("audio")) {
            this.trackInfo.path = filePath;
            this.manager.publishToCloud(this.context, this.trackInfo);
        } else {
            if (this.type.equals("face")){
                TTSDataManager.getInstance(this.context).updateRecordFields(this.trackInfo);
                this.manager.fetchResource(this.context, this.trackInfo, this.trackInfo.name, "lrc", "lrc");
            } else {
                if (this.type.equals("lrc")){
                    // The fetched lrc value replaces trackInfo.name, and the record is saved
                    // before the audio fetch, which reads pathUrl rather than name.
                    this.trackInfo.name = filePath;
                    TTSDataManager.getInstance(this.context).updateRecordFields(this.trackInfo);
                    ShareManager toEdit = this.manager;
                    Context context = this.context;
                    TrackInfo trackInfo = this.trackInfo;
                    toEdit.fetchResource(context, trackInfo, trackInfo.pathUrl, "audio", "mp3");
                }
            }
        }
    }
}

/*
 * Lazily creates one shared uploader and forwards download and tagged-upload requests to the
 * inherited AudioExportHelper routines. Success and one-argument failures reach the caller's
 * callback, while two-argument failures are sent to CallbackDispatcher instead.
 */
package com.galdarex.fishes.audio.export;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;

public class MediaUploader extends AudioExportHelper {

    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed object, which double-checked locking depends on.
     */
    private static volatile MediaUploader instance;

    public static MediaUploader getInstance() {
        if (instance == null) {
            synchronized (MediaUploader.class) {
                if (instance == null) {
                    instance = new MediaUploader();
                }
            }
        }
        return instance;
    }

    public void uploadAudio(String url, String destDir, String md5, ResultCallback callback) {
        downloadFile(url, destDir, md5, callback);
    }

    public void uploadWithType(String type, String filePath, String md5, String category, com.galdarex.fishes.audio.callback.ResultCallback callback) {

        uploadMp3WithTag(type, filePath, md5, category, new com.galdarex.fishes.audio.callback.ResultCallback() {
            @Override
            public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override
            public void onFailed(String s) {
                callback.onFailed(s);
            }

            @Override
            public void onFailed(String code, String message) {
                // The caller's callback never sees this coded failure; only CallbackDispatcher
                // receives it, with the wrapper as the source.
                CallbackDispatcher.notifyFailed(this, code, message);
            }
        }, context);
    }
}

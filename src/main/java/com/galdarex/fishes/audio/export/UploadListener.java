/*
 * Driven only by OssUploader uploads and copies; copies send an empty body and never call
 * onProgress.
 */
package com.galdarex.fishes.audio.export;

/**
 * Answers of an OssUploader call. onProgress gets the sent fraction (0 to 1) on the upload thread;
 * onResult comes once, on the main thread, with the object's URL on success or the message of the
 * failure.
 */
public interface UploadListener {
    void onResult(boolean ret, String message, String url);

    void onProgress(float progress);
}

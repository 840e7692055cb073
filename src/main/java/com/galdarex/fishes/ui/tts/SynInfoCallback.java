package com.galdarex.fishes.ui.tts;

import text.util.chars.StringUtil;
import lyric.convert.LrcFileUtil;

import com.google.gson.Gson;
import com.galdarex.fishes.bl.bizinterface.model.SynInfos;
import com.galdarex.fishes.audio.export.AudioExportHelper;
import com.galdarex.fishes.audio.export.MediaUploader;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.util.PathConfig;

import java.io.File;

/**
 * Handles the result of a synthesis-info request. The JSON is parsed into SynInfos. If it has an
 * lrcUrl, that URL goes to MediaUploader.uploadAudio with the voice data directory and fileName.
 * On success the lyric file at tempPath is copied with zero shift to rawPath, then shifted by
 * offset into outputPath, and tempPath is deleted. On error tempPath is only deleted.
 */
class SynInfoCallback implements ResultCallback {
    final TTsSettingsActivity2 activity;

    final String fileName;
    final String tempPath;
    final String rawPath;
    final String outputPath;

    /**
     * Applied only in the second pass, from rawPath to outputPath. rawPath keeps the zero-shift
     * copy.
     */
    final long offset;

    SynInfoCallback(TTsSettingsActivity2 act, String fileName, String tempPath, String rawPath, String outputPath, long offset) {
        this.activity = act;
        this.fileName = fileName;
        this.tempPath = tempPath;
        this.rawPath = rawPath;
        this.outputPath = outputPath;
        this.offset = offset;
    }

    @Override
    public void onSuccess(String result) {
        SynInfos info = new Gson().fromJson(result, SynInfos.class);
        MediaUploader uploader = MediaUploader.getInstance();
        // A null parse or an empty lrcUrl ends here, with no success or failure reported to
        // anyone.
        if (info == null || StringUtil.isEmpty(info.lrcUrl)) {
            return;
        }
        uploader.uploadAudio(info.lrcUrl, PathConfig.voiceDataDirPath(), fileName, new AudioExportHelper.ResultCallback() {
            @Override
            public void onSuccess() {
                // The order matters: rawPath must be written before the second pass reads it, and
                // tempPath is deleted only after both passes.
                LrcFileUtil.shiftLrcFile(tempPath, rawPath, 0L);
                LrcFileUtil.shiftLrcFile(rawPath, outputPath, offset);
                new File(tempPath).delete();
            }

            @Override
            public void onError(String error) {
                new File(tempPath).delete();
            }
        });
    }

    @Override
    public void onFailed(String result) {
        // The failure text is handed to CallbackDispatcher with this callback as the source.
        CallbackDispatcher.dispatchFailed(SynInfoCallback.this, result);
    }

    @Override
    public void onFailed(String errorType, String errorMessage) {
    }
}

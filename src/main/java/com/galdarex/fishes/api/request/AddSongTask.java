/*
 * Builds the add-song request from a TrackInfo and sends it as request type "2001", with
 * AddSongCallback reading the reply. Each track field is copied into a flat String-to-String map,
 * and share parameters built from shareKey and shareValue are merged in. The map then goes through
 * SongParams.normalizeMusicParams, together with the track's checkStatus and choiceMusic, and is
 * serialized to JSON with Gson. Any exception while building or sending reaches the caller as the
 * generic network error string.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;


import app.prefs.util.PrefsUtil;

import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.audio.export.ShareUtil;
import com.galdarex.fishes.audio.export.SongParams;
import com.galdarex.fishes.api.session.TrackInfo;

import java.util.HashMap;

/**
 * SongCloudService.addSong runs this on a new thread. AddSongCallback reads service and callback
 * again through its task reference, so these fields must stay set after run returns.
 */
class AddSongTask implements Runnable {
    final SongCloudService service;
    final TrackInfo track;
    final String shareKey;
    final String shareValue;
    final ResultCallback callback;

    AddSongTask(SongCloudService service, TrackInfo track, String shareKey, String shareValue, ResultCallback callback) {
        this.service = service;
        this.track = track;
        this.shareKey = shareKey;
        this.shareValue = shareValue;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Numeric track fields are turned into text with + "" so that every map value is a
            // String.
            HashMap<String, String> params = new HashMap<String, String>();
            // Only these two values go through PrefsUtil.encode; every other value is put in as it
            // is.
            params.put("title", PrefsUtil.encode(track.delAd));
            params.put("text", PrefsUtil.encode(track.voiceId));
            params.put("fee", track.totalTime + "");
            params.put("textInterval", track.afterTextTime + "");
            params.put("textlength", track.voicePerson + "");
            params.put("textVolumeRatio", track.musicName);
            params.put("lrcurl", track.name);
            params.put("afterTextTime", track.textInterval + "");
            params.put("beforeTextTime", track.textVolumeRatio + "");
            params.put("musicurl", track.realId);
            params.put("musicname", track.singer);
            params.put("musicStartTime", track.anchorStyle);
            params.put("musicEndTime", track.musicStartTime);
            params.put("anchorid", track.anchorId);
            params.put("anchorImgUrl", track.text);
            params.put("anchor", track.rawPcmFileName);
            params.put("musicVolumeRatio", track.questionText);
            params.put("anchorVolume", track.voiceName);
            params.put("loopTime", track.orderIndex + "");
            params.put("speed", track.iconUrl);
            params.put("audiourl", track.pathUrl);
            params.put("totaltime", track.authorId);
            params.put("description", track.mixFileName);
            params.put("loaclfilepath", track.musicUrl);
            params.put("mBgmContinue", track.anchorDegree + "");
            params.put("volDec", track.textLength + "");
            params.put("iconurl", track.uploadId);
            // These are merged after the track fields, so a share parameter with the same key
            // replaces the track value. addSongWithoutExtras passes empty strings for both
            // arguments.
            params.putAll(ShareUtil.buildShareParams(shareKey, shareValue));
            // Normalizing, serializing and sending all happen inside the try, so an exception from
            // any of them reaches the caller through onFailed instead of ending the thread.
            ChatRequestHelper.forwardRequestOnce(service.context, "2001", new Gson().toJson(SongParams.normalizeMusicParams(params, track.checkStatus, track.choiceMusic)), new AddSongCallback(this));
        } catch (Exception e) {
            // Only the caller is told here; unlike failures handled in AddSongCallback, no
            // "Click_Save" event is recorded.
            callback.onFailed(service.context.getString(R.string.network_error));
        }
    }
}

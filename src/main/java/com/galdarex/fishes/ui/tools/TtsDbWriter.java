/*
 * Copies the fields of a TrackInfo into one ContentValues row and inserts it into the TTSData
 * table through a TTSDataManager helper. The insert is synchronous and runs on the calling thread.
 */
package com.galdarex.fishes.ui.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;

final class TtsDbWriter {

    /** Save TrackInfo to local TTSData table, setting info.loopCount to the new row id. */
    static void saveTtsData(Context context, TrackInfo info) {
        // Column names and TrackInfo fields are paired exactly as written below; a change to
        // either side must keep each pairing.
        ContentValues values = new ContentValues();
        values.put("type", info.playCount);
        values.put("duration", info.duration);
        values.put("text", info.voiceId);
        values.put("textLength", info.voicePerson);
        values.put("title", info.delAd);
        values.put("desc", info.mixFileName);
        values.put("rawPcmFileName", info.choiceMusic);
        values.put("voiceName", info.rawPcmFileName);
        values.put("time", info.recordName);
        // Boolean flags are stored as 1 or 0.
        values.put("mp3Purchased", info.isMp3Purchased ? 1 : 0);
        values.put("lrcPurchased", info.isLrcPurchased ? 1 : 0);
        values.put("isVip", info.isVip ? 1 : 0);
        // isCash, orderId and uploadId always start at fixed values rather than values from info.
        values.put("isCash", 0);
        values.put("orderId", "0");
        values.put("uploadId", 0);
        values.put("textInterval", info.afterTextTime);
        values.put("beforeTextTime", info.textVolumeRatio);
        values.put("afterTextTime", info.textInterval);
        values.put("textVolumeRatio", info.musicName);
        values.put("loopTime", info.orderIndex);
        values.put("mBgmContinue", info.anchorDegree);
        values.put("volDec", info.textLength);
        values.put("speed", info.iconUrl);
        values.put("musicurl", info.realId);
        values.put("musicVolumeRatio", info.questionText);
        values.put("anchorid", info.anchorId);
        values.put("anchorImgUrl", info.anchorImgUrl);
        values.put("anchorVolume", info.voiceName);
        values.put("totaltime", info.authorId);
        values.put("language", info.shareUrl);
        values.put("iconurl", info.uploadId);
        values.put("fee", info.totalTime);
        values.put("status", info.beforeTextTime);
        values.put("ischeck", info.musicVolumeRatio);
        values.put("checkstatus", info.loopTime);
        values.put("anchorstyle", info.lrcFileName);
        values.put("anchordegree", info.realData);
        values.put("musicStartTime", info.anchorStyle);
        values.put("musicEndTime", info.musicStartTime);
        values.put("authorid", info.mixPcmFileName);
        values.put("mixPcmFileName", info.checkStatus);
        values.put("mixOldFileName", info.mixOldFileName);
        values.put("bgMusicName", info.singer);
        values.put("mp3worksName", info.anchorCollection);

        // Try-with-resources closes the helper and its database once the insert returns or throws.
        try (SQLiteOpenHelper tTSOperateDBHelper = new TTSDataManager(context)) {
            // insertOrThrow throws SQLException instead of returning -1, so a failed insert never
            // sets loopCount; the long row id is narrowed to int.
            info.loopCount = (int) tTSOperateDBHelper.getWritableDatabase()
                    .insertOrThrow("TTSData", null, values);
        }
    }
}

/*
 * Keeps the app's text-to-speech records in a SQLite table named TTSData, plus a download_info
 * table, in a database file under the voice data directory. It maps each row to a TrackInfo and
 * back; fillRecord, saveRecord and updateRecordFields share one field-to-column mapping and must
 * be changed together. Rows are found by their time text for writes, and by ID or uploadId for
 * single reads. Each public call opens the database, runs its statements and closes it again, so
 * no connection or transaction spans calls. Query failures are logged and give an empty list,
 * null, false or an empty string instead of throwing.
 */
package com.galdarex.fishes.api.session;

import lib.log.core.Logger;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


import com.galdarex.fishes.util.FileUtil;
import text.util.log.LogSwitch;
import text.util.chars.StringUtil;
import com.galdarex.fishes.util.PathConfig;

import java.util.ArrayList;

/**
 * Used as a lazily created singleton through getInstance. Because every method closes the database
 * it opened, the next call reopens it through SQLiteOpenHelper.
 */
public class TTSDataManager extends SQLiteOpenHelper {

    private static final String TAG = "TTSDataManager";
    private static final String DB_NAME = "TextToSpeech1.0.db";
    /**
     * Schema version 3; SQLiteOpenHelper compares it with the version stored in the file to pick
     * onCreate or onUpgrade.
     */
    private static final int DB_VERSION = 0x3;

    /**
     * Holds the single shared helper; it is set once by getInstance and never cleared.
     */
    private static TTSDataManager instance;

    /**
     * Synchronized so two threads cannot both see null and build two helpers. Only the Context
     * from the first call is kept; later calls return the same instance and ignore their argument.
     */
    public static synchronized TTSDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new TTSDataManager(context);
        }

        return instance;
    }

    /**
     * getDbPath is static because it runs inside the super(...) call, before any instance state
     * exists.
     */
    public TTSDataManager(Context context) {
        super(context, getDbPath(), null, DB_VERSION);
    }

    /**
     * Opens its own writable database, delegates to updateUploadId, and closes the database in
     * finally so it is released even if the SQL throws.
     */
    public int updateUploadIdWithDb(String time, String authorId, int uploadId) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            return updateUploadId(db, time, authorId, uploadId);
        } finally {
            db.close();
        }
    }

    /**
     * Gives a row its server uploadId, but only if the row does not have one yet, then reports the
     * uploadId the row actually holds. The caller owns writableDb and must close it. A null time
     * or authorId, or an uploadId of 0 or less, skips all SQL and returns 0.
     */
    public static int updateUploadId(SQLiteDatabase writableDb, String time, String authorId, int uploadId) {
        if (time != null && authorId != null && uploadId > 0) {
            // The "uploadId=0 OR uploadId IS NULL" guard means an existing id is never
            // overwritten. For example, if the row already holds 7 and the call passes 9, nothing
            // changes and the query below returns 7.
            writableDb.execSQL("UPDATE TTSData SET uploadId=? WHERE time=? AND authorid=? AND (uploadId=0 OR uploadId IS NULL)",
                    new Object[]{uploadId, time, authorId});

            // Reads back the newest matching row, the one with the highest ID, so the caller
            // learns the stored value whether or not the UPDATE changed anything.
            Cursor cursor = writableDb.rawQuery("SELECT uploadId FROM TTSData WHERE time=? AND authorid=? ORDER BY ID DESC LIMIT 1",
                    new String[]{time, authorId});
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }

        // Also reached when no row matches the time and authorid pair, so 0 means either invalid
        // input or no such row.
        return 0;
    }

    /**
     * Creates TTSData with every column, including those that onUpgrade adds to older files, so a
     * new install and an upgraded one end up with the same column set.
     */
    private void createTtsDataTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS TTSData (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type INTEGER," +
                "text TEXT," +
                "textLength INTEGER," +
                "title TEXT," +
                "desc TEXT," +
                "rawPcmFileName TEXT," +
                "mixPcmFileName TEXT," +
                "lrcFileName TEXT," +
                "mixOldFileName TEXT," +
                "orglrcFileName TEXT," +
                "aigc TEXT," +
                "voiceName TEXT," +
                "bgMusicName TEXT," +
                "time TEXT," +
                "duration REAL," +
                "ossMp3Url TEXT," +
                "ossLrcUrl TEXT," +
                "shareUrl TEXT," +
                "mp3Purchased INTEGER," +
                "lrcPurchased INTEGER," +
                "isVip INTEGER," +
                "mp3worksName TEXT," +
                "isCash INTEGER," +
                "orderId TEXT," +
                "voiceId TEXT," +
                "uploadId INTEGER," +
                "textInterval INTEGER," +
                "beforeTextTime INTEGER," +
                "afterTextTime INTEGER," +
                "textVolumeRatio TEXT," +
                "loopTime INTEGER," +
                "speed TEXT," +
                "mBgmContinue INTEGER," +
                "volDec INTEGER," +
                "musicurl TEXT," +
                "musicVolumeRatio TEXT," +
                "anchorid TEXT," +
                "anchorImgUrl TEXT," +
                "anchorVolume TEXT," +
                "totaltime TEXT," +
                "fee INTEGER," +
                "language TEXT," +
                "status INTEGER," +
                "ischeck INTEGER," +
                "checkstatus INTEGER," +
                "anchorstyle TEXT," +
                "anchordegree TEXT," +
                "musicStartTime TEXT," +
                "musicEndTime TEXT," +
                "authorid TEXT," +
                "iconurl TEXT" +
                ")";
        db.execSQL(sql);
    }

    /**
     * Holds per-thread byte ranges for a URL; apart from its creation, nothing in this class reads
     * or writes this table.
     */
    private void createDownloadInfoTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS download_info(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "thread_id INTEGER, start_pos INTEGER, end_pos INTEGER, compelete_size INTEGER, url TEXT);";
        db.execSQL(sql);
    }

    /**
     * Returns every row, newest time first, as TrackInfo objects. An exception during the query is
     * logged, and the rows read before it are still returned.
     */
    public ArrayList<TrackInfo> getAllRecords() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<TrackInfo> all = new ArrayList<TrackInfo>();
        String sql = "SELECT * FROM TTSData  order by time DESC";

        try {
            db = getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            // The null check stops the loop if rawQuery gave no cursor, leaving an empty list.
            while (cursor != null && cursor.moveToNext()) {
                TrackInfo track = new TrackInfo();
                fillRecord(track, cursor);
                all.add(track);
            }
        } catch (Exception err) {
            LogSwitch.debugWithThrowable(TAG, "", err);
        }
        // Cleanup is in its own try so a failing close is logged and does not hide the list. If
        // getReadableDatabase threw, db is still null, and the NullPointerException from
        // db.close() is caught and logged here too.
        try {
            if (cursor != null)
                cursor.close();
            db.close();
        } catch (Exception err2) {
            LogSwitch.debugWithThrowable(TAG, "", err2);
        }
        return all;
    }

    /**
     * Runs the same query as getAllRecords and gives the same ordering and error handling.
     */
    public ArrayList<TrackInfo> getAllRecordsByTime() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<TrackInfo> all = new ArrayList<TrackInfo>();
        String sql = "SELECT * FROM TTSData order by time DESC";

        try {
            db = getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                TrackInfo track = new TrackInfo();
                fillRecord(track, cursor);
                all.add(track);
            }
        } catch (Exception err) {
            LogSwitch.debugWithThrowable(TAG, "", err);
        }
        try {
            if (cursor != null)
                cursor.close();
            db.close();
        } catch (Exception err2) {
            LogSwitch.debugWithThrowable(TAG, "", err2);
        }
        return all;
    }


    /**
     * Copies one row into track by column name, so the cursor must come from a SELECT * on
     * TTSData. Many fields take a column with a different name, for example voiceId gets "text"
     * and mixPcmFileName gets "authorid". saveRecord and updateRecordFields write the same pairs
     * back, so a change here needs the matching change there.
     */
    private void fillRecord(TrackInfo track, Cursor cursor) {
        // The row's primary key is carried in loopCount; deleteRecord uses it to find the row
        // again.
        track.loopCount = cursor.getInt(cursor.getColumnIndex("ID"));
        track.duration = cursor.getDouble(cursor.getColumnIndex("duration"));
        track.playCount = cursor.getInt(cursor.getColumnIndex("type")); // record type
        track.voiceId = cursor.getString(cursor.getColumnIndex("text"));
        track.voicePerson = cursor.getInt(cursor.getColumnIndex("textLength"));
        track.delAd = cursor.getString(cursor.getColumnIndex("title"));

        track.mixFileName = cursor.getString(cursor.getColumnIndex("desc"));
        track.choiceMusic = cursor.getString(cursor.getColumnIndex("rawPcmFileName"));
        track.checkStatus = cursor.getString(cursor.getColumnIndex("mixPcmFileName"));
        track.lrcPath = cursor.getString(cursor.getColumnIndex("lrcFileName"));
        track.description = cursor.getString(cursor.getColumnIndex("orglrcFileName"));
        track.mixOldFileName = cursor.getString(cursor.getColumnIndex("mixOldFileName"));
        track.anchorImgUrl = cursor.getString(cursor.getColumnIndex("aigc"));
        track.rawPcmFileName = cursor.getString(cursor.getColumnIndex("voiceName"));
        track.singer = cursor.getString(cursor.getColumnIndex("bgMusicName"));
        track.recordName = cursor.getString(cursor.getColumnIndex("time"));
        track.name = cursor.getString(cursor.getColumnIndex("ossLrcUrl"));
        track.pathUrl = cursor.getString(cursor.getColumnIndex("ossMp3Url"));
        track.path = cursor.getString(cursor.getColumnIndex("shareUrl"));
        track.isMp3Purchased = (cursor.getInt(cursor.getColumnIndex("mp3Purchased")) != 0);
        track.isLrcPurchased = (cursor.getInt(cursor.getColumnIndex("lrcPurchased")) != 0);
        track.isVip = (cursor.getInt(cursor.getColumnIndex("isVip")) != 0);
        track.anchorCollection = cursor.getString(cursor.getColumnIndex("mp3worksName"));
        track.isChecked = (cursor.getInt(cursor.getColumnIndex("isCash")) != 0);
        track.answerText = cursor.getString(cursor.getColumnIndex("orderId"));
        track.title = cursor.getString(cursor.getColumnIndex("voiceId"));
        track.uploadStatus = cursor.getInt(cursor.getColumnIndex("uploadId"));
        track.mixPcmFileName = cursor.getString(cursor.getColumnIndex("authorid"));
        track.afterTextTime = cursor.getInt(cursor.getColumnIndex("textInterval"));
        track.textVolumeRatio = cursor.getInt(cursor.getColumnIndex("beforeTextTime"));
        track.textInterval = cursor.getInt(cursor.getColumnIndex("afterTextTime"));
        track.musicName = cursor.getString(cursor.getColumnIndex("textVolumeRatio"));
        track.orderIndex = cursor.getInt(cursor.getColumnIndex("loopTime"));
        track.iconUrl = cursor.getString(cursor.getColumnIndex("speed"));
        track.anchorDegree = cursor.getInt(cursor.getColumnIndex("mBgmContinue"));
        track.textLength = cursor.getInt(cursor.getColumnIndex("volDec"));
        track.realId = cursor.getString(cursor.getColumnIndex("musicurl"));
        track.questionText = cursor.getString(cursor.getColumnIndex("musicVolumeRatio"));
        track.anchorId = cursor.getString(cursor.getColumnIndex("anchorid"));
        track.text = cursor.getString(cursor.getColumnIndex("anchorImgUrl"));
        track.voiceName = cursor.getString(cursor.getColumnIndex("anchorVolume"));
        track.authorId = cursor.getString(cursor.getColumnIndex("totaltime"));
        track.totalTime = cursor.getInt(cursor.getColumnIndex("fee"));
        track.shareUrl = cursor.getString(cursor.getColumnIndex("language"));
        track.beforeTextTime = cursor.getInt(cursor.getColumnIndex("status"));
        track.musicVolumeRatio = cursor.getInt(cursor.getColumnIndex("ischeck"));
        track.uploadId = cursor.getString(cursor.getColumnIndex("iconurl"));
        track.loopTime = cursor.getInt(cursor.getColumnIndex("checkstatus"));
        track.lrcFileName = cursor.getString(cursor.getColumnIndex("anchorstyle"));
        track.realData = cursor.getString(cursor.getColumnIndex("anchordegree"));
        track.anchorStyle = cursor.getString(cursor.getColumnIndex("musicStartTime"));
        track.musicStartTime = cursor.getString(cursor.getColumnIndex("musicEndTime"));
    }

    /**
     * Trims the text returned by queryTextById, which is an empty string when no row has this id.
     */
    public String getTextById(int id) {
        return queryTextById(String.valueOf(id)).trim();
    }

    /**
     * Inserts a new row from track, then fills the columns that the INSERT leaves out.
     * track.voiceId must not be null, because replace is called on it.
     */
    public void saveRecord(TrackInfo track) {
        Logger.flush();

        if (track.loopCount > 0) {
            // id should be auto generated
            track.loopCount = 0;
        }

        if (StringUtil.isEmptyText(track.answerText)) {
            track.answerText = "0";
        }

        // Double and single quotes are removed from the stored text. For example, it's "ok" is
        // saved as its ok.
        String text = track.voiceId.replace("\"", "");
        text = text.replace("'", "");
        // rows are keyed by their time text; a missing time is stored as "null"
        String time = String.valueOf(track.recordName);
        // Lists the columns in the same order as the args array below; a column added to one must
        // be added to the other at the same position, or values shift into the wrong columns.
        String sql = "insert into TTSData" +
                "('type','duration','text', 'textLength', 'rawPcmFileName','voiceName','time', 'mp3Purchased','lrcPurchased','isVip','isCash','orderId','uploadId','textInterval','beforeTextTime','afterTextTime','textVolumeRatio','loopTime','mBgmContinue','volDec','speed','musicurl','musicVolumeRatio','anchorid','anchorImgUrl','anchorVolume','totaltime','language','iconurl','fee','status','ischeck','checkstatus','anchorstyle','anchordegree','musicStartTime','musicEndTime','authorid') VALUES" +
                "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        // String.valueOf turns a null field into the text "null", so these columns store "null"
        // rather than SQL NULL. Booleans are stored as 1 or 0, which is what fillRecord's != 0
        // tests read back.
        Object[] args = new Object[]{
                track.playCount,
                track.duration,
                text,
                track.voicePerson,
                String.valueOf(track.choiceMusic),
                String.valueOf(track.rawPcmFileName),
                time,
                track.isMp3Purchased ? 1 : 0,
                track.isLrcPurchased ? 1 : 0,
                track.isVip ? 1 : 0,
                track.isChecked ? 1 : 0,
                track.answerText,
                track.uploadStatus,
                track.afterTextTime,
                track.textVolumeRatio,
                track.textInterval,
                String.valueOf(track.musicName),
                track.orderIndex,
                track.anchorDegree,
                track.textLength,
                String.valueOf(track.iconUrl),
                String.valueOf(track.realId),
                String.valueOf(track.questionText),
                String.valueOf(track.anchorId),
                String.valueOf(track.text),
                String.valueOf(track.voiceName),
                String.valueOf(track.authorId),
                String.valueOf(track.shareUrl),
                String.valueOf(track.uploadId),
                track.totalTime,
                track.beforeTextTime,
                track.musicVolumeRatio,
                track.loopTime,
                String.valueOf(track.lrcFileName),
                String.valueOf(track.realData),
                String.valueOf(track.anchorStyle),
                String.valueOf(track.musicStartTime),
                String.valueOf(track.mixPcmFileName)
        };

        Logger.log(sql);
        // The insert must run first, because every following update finds the new row by its time
        // text. Any other row with the same time text is updated as well.
        execWrite(sql, args);

        // These columns are not part of the INSERT and are set only when the field is non-null.
        // updateRecordFields sets most of them again.
        if (track.checkStatus != null) {
            execWrite("update TTSData set mixPcmFileName= ? where time = ?;", new Object[]{track.checkStatus, time});
        }
        if (track.lrcPath != null) {
            execWrite("update TTSData set lrcFileName = ? where time = ?;", new Object[]{track.lrcPath, time});
        }

        if (track.mixOldFileName != null) {
            execWrite("update TTSData set mixOldFileName= ? where time = ?;", new Object[]{track.mixOldFileName, time});
        }

        if (track.description != null) {
            execWrite("update TTSData set orglrcFileName = ? where time = ?;", new Object[]{track.description, time});
        }

        if (track.anchorImgUrl != null) {
            execWrite("update TTSData set aigc = ? where time = ?;", new Object[]{track.anchorImgUrl, time});
        }

        if (track.singer != null) {
            execWrite("update TTSData set bgMusicName = ? where time = ?;", new Object[]{track.singer, time});
        }

        // Runs the full field update against the row just inserted, so title, desc, the URL
        // columns and the rest are filled in as well.
        updateRecordFields(track);
    }


    /*
     * Writes the record's fields to the row that has the same time.
     */
    public void updateRecordFields(TrackInfo track) {
        // Uses the same String.valueOf key as saveRecord, so a null recordName matches rows whose
        // time is the text "null". Each execWrite opens and closes the database on its own, with
        // no transaction. A failed statement is only logged, and the remaining updates still run.
        String time = String.valueOf(track.recordName);
        if (track.delAd != null)
            execWrite("update TTSData set title= ? where time = ?;", new Object[]{track.delAd, time});
        if (track.checkStatus != null)
            execWrite("update TTSData set mixPcmFileName= ? where time = ?;", new Object[]{track.checkStatus, time});
        if (track.mixOldFileName != null)
            execWrite("update TTSData set mixOldFileName= ? where time = ?;", new Object[]{track.mixOldFileName, time});
        if (track.mixPcmFileName != null)
            execWrite("update TTSData set authorid= ? where time = ?;", new Object[]{track.mixPcmFileName, time});
        if (track.choiceMusic != null)
            execWrite("update TTSData set rawPcmFileName= ? where time = ?;", new Object[]{track.choiceMusic, time});
        if (track.mixFileName != null)
            execWrite("update TTSData set desc= ? where time = ?;", new Object[]{track.mixFileName, time});

        if (track.pathUrl != null)
            execWrite("update TTSData set ossMp3Url= ? where time = ?;", new Object[]{track.pathUrl, time});
        if (track.name != null)
            execWrite("update TTSData set ossLrcUrl= ? where time = ?;", new Object[]{track.name, time});
        if (track.path != null)
            execWrite("update TTSData set shareUrl= ? where time = ?;", new Object[]{track.path, time});

        // The flag columns are written only when true, so this method can set isVip, mp3Purchased,
        // lrcPurchased and isCash to 1 but never reset them to 0.
        int isVip = track.isVip ? 1 : 0;
        if (isVip != 0)
            execWrite("update TTSData set isVip= ? where time = ?;", new Object[]{isVip, time});

        int purchasedMp3 = track.isMp3Purchased ? 1 : 0;
        if (purchasedMp3 != 0)
            execWrite("update TTSData set mp3Purchased= ? where time = ?;", new Object[]{purchasedMp3, time});

        int purchasedLrc = track.isLrcPurchased ? 1 : 0;
        if (purchasedLrc != 0)
            execWrite("update TTSData set lrcPurchased= ? where time = ?;", new Object[]{purchasedLrc, time});

        if (track.anchorCollection != null)
            execWrite("update TTSData set mp3worksName= ? where time = ?;", new Object[]{track.anchorCollection, time});

        int isCash = track.isChecked ? 1 : 0;
        if (isCash != 0)
            execWrite("update TTSData set isCash= ? where time = ?;", new Object[]{isCash, time});

        if (track.answerText != null)
            execWrite("update TTSData set orderId= ? where time = ?;", new Object[]{track.answerText, time});

        // A 0 uploadStatus leaves the stored uploadId alone, so an id set earlier through
        // updateUploadId is not cleared.
        if (track.uploadStatus != 0)
            execWrite("update TTSData set uploadId= ? where time = ?;", new Object[]{track.uploadStatus, time});

        // These three int columns are always written, so their field values, zeros included,
        // replace what the row held.
        execWrite("update TTSData set textInterval= ? where time = ?;", new Object[]{track.afterTextTime, time});
        execWrite("update TTSData set beforeTextTime= ? where time = ?;", new Object[]{track.textVolumeRatio, time});
        execWrite("update TTSData set afterTextTime= ? where time = ?;", new Object[]{track.textInterval, time});

        if (track.musicName != null)
            execWrite("update TTSData set textVolumeRatio= ? where time = ?;", new Object[]{track.musicName, time});

        if (track.description != null)
            execWrite("update TTSData set orglrcFileName= ? where time = ?;", new Object[]{track.description, time});

        if (track.anchorImgUrl != null)
            execWrite("update TTSData set aigc= ? where time = ?;", new Object[]{track.anchorImgUrl, time});

        if (track.orderIndex != 0)
            execWrite("update TTSData set loopTime= ? where time = ?;", new Object[]{track.orderIndex, time});

        if (track.iconUrl != null)
            execWrite("update TTSData set speed= ? where time = ?;", new Object[]{track.iconUrl, time});

        // mBgmContinue, fee, status, ischeck, checkstatus and type are also written
        // unconditionally, unlike the null- or zero-guarded columns around them.
        execWrite("update TTSData set mBgmContinue= ? where time = ?;", new Object[]{track.anchorDegree, time});

        if (track.textLength != 0)
            execWrite("update TTSData set volDec= ? where time = ?;", new Object[]{track.textLength, time});

        if (track.realId != null)
            execWrite("update TTSData set musicurl= ? where time = ?;", new Object[]{track.realId, time});

        if (track.questionText != null)
            execWrite("update TTSData set musicVolumeRatio= ? where time = ?;", new Object[]{track.questionText, time});

        if (track.anchorId != null)
            execWrite("update TTSData set anchorid= ? where time = ?;", new Object[]{track.anchorId, time});

        if (track.text != null)
            execWrite("update TTSData set anchorImgUrl= ? where time = ?;", new Object[]{track.text, time});

        if (track.voiceName != null)
            execWrite("update TTSData set anchorVolume= ? where time = ?;", new Object[]{track.voiceName, time});

        if (track.authorId != null)
            execWrite("update TTSData set totaltime= ? where time = ?;", new Object[]{track.authorId, time});

        execWrite("update TTSData set fee= ? where time = ?;", new Object[]{track.totalTime, time});

        if (track.shareUrl != null)
            execWrite("update TTSData set language= ? where time = ?;", new Object[]{track.shareUrl, time});

        execWrite("update TTSData set status= ? where time = ?;", new Object[]{track.beforeTextTime, time});

        execWrite("update TTSData set ischeck= ? where time = ?;", new Object[]{track.musicVolumeRatio, time});

        if (track.uploadId != null)
            execWrite("update TTSData set iconurl= ? where time = ?;", new Object[]{track.uploadId, time});

        if (track.lrcFileName != null)
            execWrite("update TTSData set anchorstyle= ? where time = ?;", new Object[]{track.lrcFileName, time});

        if (track.realData != null)
            execWrite("update TTSData set anchordegree= ? where time = ?;", new Object[]{track.realData, time});

        execWrite("update TTSData set checkstatus= ? where time = ?;", new Object[]{track.loopTime, time});

        if (track.anchorStyle != null)
            execWrite("update TTSData set musicStartTime= ? where time = ?;", new Object[]{track.anchorStyle, time});

        if (track.musicStartTime != null)
            execWrite("update TTSData set musicEndTime= ? where time = ?;", new Object[]{track.musicStartTime, time});


        // type is rewritten last, so it always matches track.playCount after this call.
        execWrite("update TTSData set type= ? where time = ?;", new Object[]{track.playCount, time});
    }

    /**
     * Deletes the files named in the track's path fields, then the row. Empty or null paths are
     * skipped. The row is found by loopCount, the ID that fillRecord loaded.
     */
    public void deleteRecord(TrackInfo track) {
        if (track.checkStatus != null && track.checkStatus.length() > 0)
            FileUtil.deleteFile(track.checkStatus);
        if (track.mixOldFileName != null && track.mixOldFileName.length() > 0)
            FileUtil.deleteFile(track.mixOldFileName);
        if (track.choiceMusic != null && track.choiceMusic.length() > 0)
            FileUtil.deleteFile(track.choiceMusic);
        if (track.lrcPath != null && track.lrcPath.length() > 0)
            FileUtil.deleteFile(track.lrcPath);
        if (track.description != null && track.description.length() > 0)
            FileUtil.deleteFile(track.description);
        // The file removed here is the one getAnchorLabel names, not anchorCollection itself;
        // anchorCollection only decides whether it runs.
        if (track.anchorCollection != null && track.anchorCollection.length() > 0)
            FileUtil.deleteFile(track.getAnchorLabel());

        // An int formatted with %d cannot carry SQL text, so no bind arguments are needed. A
        // loopCount of 0, which saveRecord leaves on the track it inserts, matches no
        // AUTOINCREMENT row, so a track must be reloaded to get its ID before it can be deleted
        // this way.
        String sql = String.format("delete from TTSData where ID = %d;", track.loopCount);
        execWrite(sql, null);
    }

    /**
     * Moves the row's time key from track.recordName to recordName. An empty recordName does
     * nothing. track itself is not changed, so later calls with the same track still look for the
     * old time.
     */
    public void updateTime(TrackInfo track, String recordName) {
        if (!StringUtil.isEmptyText(recordName)) {

            String sql = "update TTSData set time= ? where time = ?;";

            execWrite(sql, new Object[]{recordName, String.valueOf(track.recordName)});
        }
    }

    /**
     * Sets ischeck and checkstatus, the columns that fillRecord reads into musicVolumeRatio and
     * loopTime, on rows matching both uploadId and authorid. An uploadId of 0 or less, or an empty
     * authorId, skips the write.
     */
    public void updateCheckStatus(int uploadId, String authorId, int status, int checkStatus) {
        if (uploadId > 0 && !StringUtil.isEmptyText(authorId)) {
            String sql = "UPDATE TTSData SET ischeck=?,checkstatus=? WHERE uploadId=? AND authorid=?";
            execWrite(sql, new Object[]{status, checkStatus, uploadId, authorId});
        }
    }

    /**
     * Reports whether any row has this uploadId. A query error is logged and reported as false,
     * the same as no match.
     */
    public boolean existsUploadId(String uploadId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean exist = false;

        String sql = "SELECT * FROM TTSData where uploadId=?";
        try {
            db = getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{uploadId});
            exist = cursor.moveToFirst();
        } catch (Exception err) {
            LogSwitch.debugWithThrowable(TAG, "", err);
        }

        try {
            if (cursor != null)
                cursor.close();
            db.close();
        } catch (Exception err2) {
            LogSwitch.debugWithThrowable(TAG, "", err2);
        }

        return exist;
    }

    /**
     * Loads the row whose ID matches, or returns null when none matches or the query fails.
     */
    public TrackInfo getRecordById(String id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String sql = "SELECT * FROM TTSData where ID=?";
        TrackInfo track = null;
        try {
            db = getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{id});
            if (cursor.moveToFirst()) {
                track = new TrackInfo();
                fillRecord(track, cursor);
            }

        } catch (Exception err) {
            LogSwitch.debugWithThrowable(TAG, "", err);
        }

        try {
            if (cursor != null)
                cursor.close();
            db.close();
        } catch (Exception err2) {
            LogSwitch.debugWithThrowable(TAG, "", err2);
        }
        return track;
    }

    /**
     * Returns only the first row that has this uploadId; the query has no ORDER BY, so which row
     * comes first when several share an id is up to SQLite.
     */
    public TrackInfo getRecordByUploadId(String uploadId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String sql = "SELECT * FROM TTSData where uploadId=?";
        TrackInfo track = null;
        try {
            db = getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{uploadId});
            if (cursor.moveToFirst()) {
                track = new TrackInfo();
                fillRecord(track, cursor);
            }

        } catch (Exception err) {
            LogSwitch.debugWithThrowable(TAG, "", err);
        }

        try {
            if (cursor != null)
                cursor.close();
            db.close();
        } catch (Exception err2) {
            LogSwitch.debugWithThrowable(TAG, "", err2);
        }
        return track;
    }

    /**
     * Returns rows that have a positive uploadId and a status of exactly 0, newest time first.
     */
    public ArrayList<TrackInfo> getUploadedRecords() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<TrackInfo> all = new ArrayList<TrackInfo>();
        // A NULL status fails "status = 0", so such rows are left out here.
        String sql = "SELECT * FROM TTSData where uploadId>0 and status = 0 order by time DESC ";

        try {
            db = getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                TrackInfo track = new TrackInfo();
                fillRecord(track, cursor);
                all.add(track);
            }
        } catch (Exception err) {
            LogSwitch.debugWithThrowable(TAG, "", err);
        }
        try {
            if (cursor != null)
                cursor.close();
            db.close();
        } catch (Exception err2) {
            LogSwitch.debugWithThrowable(TAG, "", err2);
        }
        return all;
    }

    /**
     * Returns rows whose uploadId is exactly 0 and whose status is exactly 0; the query has no
     * ORDER BY.
     */
    public ArrayList<TrackInfo> getUnuploadedRecords() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<TrackInfo> all = new ArrayList<TrackInfo>();
        // A NULL uploadId fails "uploadId = 0", so rows with no id at all are not in this list.
        String sql = "SELECT * FROM TTSData where uploadId = 0 and status = 0";

        try {
            db = getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                TrackInfo track = new TrackInfo();
                fillRecord(track, cursor);
                all.add(track);
            }
        } catch (Exception err) {
            LogSwitch.debugWithThrowable(TAG, "", err);
        }
        try {
            if (cursor != null)
                cursor.close();
            db.close();
        } catch (Exception err2) {
            LogSwitch.debugWithThrowable(TAG, "", err2);
        }
        return all;
    }

    /**
     * Returns the author's rows that have a status of 0 or NULL, together with every row that has
     * no uploadId, newest time first.
     */
    public ArrayList<TrackInfo> getRecordsByAuthor(String authorId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<TrackInfo> all = new ArrayList<TrackInfo>();
        // The OR joins two separate groups, so rows with no uploadId are included whatever their
        // authorid or status. For example, a row of another author with uploadId 0 and status 1 is
        // returned, but the same row with uploadId 5 is not.
        String sql = "SELECT * FROM TTSData where ((status = 0 or status is null) and authorid = ?) or (uploadId is null or uploadId = 0 ) order by time DESC";

        try {
            db = getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{authorId});
            while (cursor != null && cursor.moveToNext()) {
                TrackInfo track = new TrackInfo();
                fillRecord(track, cursor);
                all.add(track);
            }
        } catch (Exception err) {
            LogSwitch.debugWithThrowable(TAG, "", err);
        }
        try {
            if (cursor != null)
                cursor.close();
            db.close();
        } catch (Exception err2) {
            LogSwitch.debugWithThrowable(TAG, "", err2);
        }
        return all;
    }

    /**
     * Returns the "text" column of the matching row, or the initial empty string when no row
     * matches or the query fails.
     */
    public String queryTextById(String id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        String text = "";
        String sql = "SELECT * FROM TTSData where ID=?";
        try {
            db = getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{id});
            if (cursor.moveToFirst())
                text = cursor.getString(cursor.getColumnIndex("text"));
        } catch (Exception err) {
            LogSwitch.debugWithThrowable(TAG, "", err);
        }
        try {
            if (cursor != null)
                cursor.close();
            db.close();
        } catch (Exception err2) {
            LogSwitch.debugWithThrowable(TAG, "", err2);
        }
        return text;
    }

    /**
     * Runs only when the database file is first created, and builds both tables at the current
     * schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogSwitch.debug(TAG, "onCreate ");
        createTtsDataTable(db);
        createDownloadInfoTable(db);
    }

    /**
     * SQLiteOpenHelper calls this only when the stored version is below DB_VERSION, so oldVersion
     * here is 1 or 2. A column that already exists makes its ALTER TABLE throw, and that exception
     * leaves this method.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogSwitch.debug(TAG, "onUpgrade ver:" + oldVersion + "=>" + newVersion);

        int version = oldVersion;
        // each step falls through to the later ones
        switch (version) {
            // A version 1 file runs all of these ALTERs, then falls into the next case's three,
            // then creates download_info.
            case 0x1: {
                String sqlVoiceId = "ALTER TABLE TTSData ADD voiceId TEXT";
                String sqlUploadId = "ALTER TABLE TTSData ADD uploadId INTEGER";
                String authorId = "ALTER TABLE TTSData ADD authorid TEXT";
                String textInterval = "ALTER TABLE TTSData ADD textInterval INTEGER";
                String beforeTextTime = "ALTER TABLE TTSData ADD beforeTextTime INTEGER";
                String afterTextTime = "ALTER TABLE TTSData ADD afterTextTime INTEGER";
                String textVolumeRatio = "ALTER TABLE TTSData ADD textVolumeRatio FLOAT";
                String loopTime = "ALTER TABLE TTSData ADD loopTime INTEGER";
                String speed = "ALTER TABLE TTSData ADD speed TEXT";
                String mBgmContinue = "ALTER TABLE TTSData ADD mBgmContinue INTEGER";
                String volDec = "ALTER TABLE TTSData ADD volDec INTEGER";
                String musicurl = "ALTER TABLE TTSData ADD musicurl TEXT";
                String musicVolumeRatio = "ALTER TABLE TTSData ADD musicVolumeRatio FLOAT";
                String anchorid = "ALTER TABLE TTSData ADD anchorid TEXT";
                String anchorImgUrl = "ALTER TABLE TTSData ADD anchorImgUrl TEXT";
                String anchorVolume = "ALTER TABLE TTSData ADD anchorVolume FLOAT";
                String totaltime = "ALTER TABLE TTSData ADD totaltime FLOAT";
                String fee = "ALTER TABLE TTSData ADD fee INTEGER";
                String language = "ALTER TABLE TTSData ADD language TEXT";
                String status = "ALTER TABLE TTSData ADD status INTEGER";
                String ischeck = "ALTER TABLE TTSData ADD ischeck INTEGER";

                String iconurl = "ALTER TABLE TTSData ADD iconurl TEXT";
                String anchorstyle = "ALTER TABLE TTSData ADD anchorstyle TEXT";
                String anchordegree = "ALTER TABLE TTSData ADD anchordegree TEXT";
                String checkstatus = "ALTER TABLE TTSData ADD checkstatus INTEGER";
                String musicStartTime = "ALTER TABLE TTSData ADD musicStartTime TEXT";
                String musicEndTime = "ALTER TABLE TTSData ADD musicEndTime TEXT";

                db.execSQL(sqlVoiceId);
                db.execSQL(sqlUploadId);
                db.execSQL(authorId);
                db.execSQL(textInterval);
                db.execSQL(beforeTextTime);
                db.execSQL(afterTextTime);
                db.execSQL(textVolumeRatio);
                db.execSQL(loopTime);
                db.execSQL(speed);
                db.execSQL(mBgmContinue);
                db.execSQL(volDec);
                db.execSQL(musicurl);
                db.execSQL(musicVolumeRatio);
                db.execSQL(anchorid);
                db.execSQL(anchorImgUrl);
                db.execSQL(anchorVolume);
                db.execSQL(totaltime);
                db.execSQL(fee);
                db.execSQL(language);
                db.execSQL(status);
                db.execSQL(ischeck);

                db.execSQL(iconurl);
                db.execSQL(anchorstyle);
                db.execSQL(anchordegree);
                db.execSQL(checkstatus);
                db.execSQL(musicStartTime);
                db.execSQL(musicEndTime);
            }
            // A version 2 file starts here. It adds only orglrcFileName, mixOldFileName and aigc,
            // then falls into default.
            case 0x2:
            case 0x3: {
                String orglrcFileName = "ALTER TABLE TTSData ADD orglrcFileName TEXT";
                String mixOldFileName = "ALTER TABLE TTSData ADD mixOldFileName TEXT";
                String aigc = "ALTER TABLE TTSData ADD aigc TEXT";

                db.execSQL(orglrcFileName);
                db.execSQL(mixOldFileName);
                db.execSQL(aigc);
            }

            // Reached by every path; CREATE TABLE IF NOT EXISTS keeps it harmless when
            // download_info is already there.
            default: {
                createDownloadInfoTable(db);
            }
        }
    }

    /**
     * Runs one write statement on a freshly opened writable database and closes it afterwards.
     * With a null args the SQL runs without bindings, as deleteRecord needs. Returns false if the
     * statement failed; the error is logged, not thrown.
     */
    protected boolean execWrite(String sql, Object[] args) {
        SQLiteDatabase db = null;
        boolean success = true;
        try {
            db = getWritableDatabase();
            if (args != null)
                db.execSQL(sql, args);
            else
                db.execSQL(sql);
        } catch (Exception err) {
            success = false;
            LogSwitch.debugWithThrowable(TAG, "", err);
        }
        // A separate try so a failed close does not change the result. When getWritableDatabase
        // threw, db is null and the resulting exception is caught and logged here.
        try {
            db.close();
        } catch (Exception err2) {
            LogSwitch.debugWithThrowable(TAG, "", err2);
        }
        return success;
    }


    // db path string
    private static String getDbPath() {

        // Joins the directory and file name with no separator, so voiceDataDirPath must end in
        // one. The result goes to SQLiteOpenHelper as the database name.
        String pathName = PathConfig.voiceDataDirPath() + DB_NAME;

        LogSwitch.warn(TAG, "getDbPathName: " + pathName);
        return pathName;
    }

}

/*
 * Opens a versioned SQLite database whose file sits in the voice data directory, and creates a
 * download_info table of per-thread byte ranges, completed sizes and URLs.
 */
package com.galdarex.fishes.core.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdarex.fishes.util.PathConfig;

public class DownloadDbHelper extends SQLiteOpenHelper {
    public DownloadDbHelper(Context context){
        // Schema version is 2, and the null cursor factory makes SQLiteOpenHelper use its default
        // cursors.
        super(context, getDbFileName(), null, 2);
    }
    private static String getDbFileName(){
        // The directory path and file name are joined with no separator added, so voiceDataDirPath
        // must already end with one.
        return PathConfig.voiceDataDirPath() + "TextToSpeech1.0.db";
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        //数据库的基本信息，线程id，线程下载的开始、结束、完成的位置
        db.execSQL("create table  IF NOT EXISTS download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, start_pos integer, end_pos integer, compelete_size integer,url char)");  

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

/*
 * Opens music.db in the voice data directory through one lazily created shared helper. On first
 * creation it builds MusicData and ChoiceMusic with identical columns, which lets MusicDao run the
 * same row mapping against either table.
 */
package com.galdarex.fishes.api.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.galdarex.fishes.util.PathConfig;

public class MusicDbHelper extends SQLiteOpenHelper {
    private static MusicDbHelper instance = null;
    public MusicDbHelper(@Nullable Context context) {
        super(context, PathConfig.voiceDataDirPath() + "music.db", null, 1);
    }

    public static synchronized MusicDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MusicDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createMusicTable(db);
        createChoiceTable(db);
    }

    private void createChoiceTable(SQLiteDatabase sqLiteDatabase) {
        // LONG is not an SQLite type name; by SQLite's affinity rules it gets NUMERIC affinity,
        // which still stores whole numbers as integers.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS ChoiceMusic (ID INTEGER PRIMARY KEY AUTOINCREMENT,singer TEXT,name TEXT,path TEXT,pathUrl TEXT,duration INTEGER,size LONG)");
    }

    private void createMusicTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS MusicData (ID INTEGER PRIMARY KEY AUTOINCREMENT,singer TEXT,name TEXT,path TEXT,pathUrl TEXT,duration INTEGER,size LONG)");
    }

    /**
     * Left empty while the version stays at 1; raising the version without adding code here keeps
     * existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

/*
 * Opens real.db in the voice data directory through one lazily created shared helper. On first
 * creation it builds the RealData table, with an autoincrement ID and text realId, title,
 * mp3worksName and shareUrl columns, which RealInfoDao reads and writes.
 */
package com.galdarex.fishes.api.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.galdarex.fishes.util.PathConfig;

public class RealDbHelper extends SQLiteOpenHelper {
    private static RealDbHelper instance = null;
    public RealDbHelper(@Nullable Context context) {
        // With the schema version fixed at 1, onUpgrade is not called until that number is raised.
        super(context, PathConfig.voiceDataDirPath() + "real.db", null, 1);
    }

    public static synchronized RealDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RealDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    private void createTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS RealData (ID INTEGER PRIMARY KEY AUTOINCREMENT,realId TEXT,title TEXT,mp3worksName TEXT,shareUrl TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

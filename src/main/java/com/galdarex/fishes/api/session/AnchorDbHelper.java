/*
 * Opens the SQLite file anchorCollection.db in the voice data directory through one lazily created
 * shared helper. On first creation it builds the anchorCollection table with an autoincrement ID
 * and text anchorId, name and type columns.
 */
package com.galdarex.fishes.api.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.galdarex.fishes.util.PathConfig;

public class AnchorDbHelper extends SQLiteOpenHelper {
    private static AnchorDbHelper instance = null;
    public AnchorDbHelper(@Nullable Context context) {
        // The directory path and file name are joined with no separator, so voiceDataDirPath() has
        // to end with one for the file to land inside that directory.
        super(context, PathConfig.voiceDataDirPath() + "anchorCollection.db", null, 1);
    }

    public static synchronized AnchorDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnchorDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    private void createTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS anchorCollection (ID INTEGER PRIMARY KEY AUTOINCREMENT,anchorId TEXT,name TEXT,type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

/*
 * Opens the SQLite database that stores write-data entries, creating it on first use, as one file
 * under the voice data directory at schema version 1. getInstance builds the shared helper with
 * the application object. onCreate delegates to createTable, which assembles a single CREATE TABLE
 * statement from the column names in DataKeys.
 */
package com.galdarex.fishes.api.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.galdarex.fishes.storage.constants.DataKeys;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.MyApplication;

public class WriteDbHelper extends SQLiteOpenHelper {

	private static WriteDbHelper instance = null;
	 /**
	  * Synchronized lazy creation means every caller shares one helper and its database
	  * connection.
	  */
	 public static synchronized WriteDbHelper getInstance() {
	    if (instance == null) {
	    	instance = new WriteDbHelper(MyApplication.getInstance());
	    }
	    return instance;
	  }
	
	public WriteDbHelper(@Nullable Context context) {
		// The name passed to SQLiteOpenHelper is a path built from PathConfig's voice data
		// directory plus the file name.
		super(context, PathConfig.voiceDataDirPath()+"fish_write.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		/**
		 * 创建WriteData写作库，用于保存写作类型的相关信息内容
		 */
		createTable(db);
	}
	
	private void createTable(SQLiteDatabase db){
		StringBuilder writeBuilder = new StringBuilder();
		// IF NOT EXISTS makes the statement harmless when the table already exists. ID is an
		// autoincrement key, type and size are INTEGER, and the other columns are TEXT.
		writeBuilder.append("CREATE TABLE IF NOT EXISTS ").append(DataKeys.TABLE_WRITE_DATA).append(" (")
		.append("ID INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(DataKeys.KEY_TYPE).append(" INTEGER,")
		.append(DataKeys.KEY_TITLE).append(" TEXT,")
		.append(DataKeys.KEY_TIME).append(" TEXT,")
		.append(DataKeys.KEY_QUESTION_TITLE).append(" TEXT,")
		.append(DataKeys.KEY_QUESTION).append(" TEXT,")
		.append(DataKeys.KEY_ANSWER).append(" TEXT,")
		.append(DataKeys.KEY_SIZE).append(" INTEGER)");
		db.execSQL(writeBuilder.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}

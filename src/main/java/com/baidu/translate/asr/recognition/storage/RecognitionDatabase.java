package com.baidu.translate.asr.recognition.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 取得数据库访问入口类的静态类。
 */
public class RecognitionDatabase {

    private static SQLiteDatabase database;
    private static RecognitionDao dao;

    /**
     * 关闭数据库连接。
     */
    public static void close() {
        // Closing also clears the cached dao and database, so getDao opens a new
        // connection.
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
        dao = null;
    }

    /**
     * 取得数据库访问类 {@link RecognitionDao}。
     *
     * @param context 上下文
     * @return 用于访问数据库的入口类 {@link RecognitionDao}
     */
    public static RecognitionDao getDao(Context context) {
        // Returns null if the database could not be opened; later calls retry.
        if (dao != null) {
            return dao;
        }
        if (database == null) {
            database = openDatabase(context);
        }
        if (database != null) {
            dao = new RecognitionDao(database);
        }
        return dao;
    }

    /**
     * 打开并创建识别结果数据库，返回 SQLiteDatabase 对象。
     *
     * @param context 上下文
     * @return 用于操作识别结果数据库的 SQLiteDatabase 对象
     */
    private static SQLiteDatabase openDatabase(Context context) {
        if (database == null) {
            // getWritableDatabase creates the file and runs onCreate on first use; it can throw if
            // the storage is unavailable.
            database = new DatabaseHelper(context).getWritableDatabase();
        }
        return database;
    }

    /**
     * 创建并打开识别结果数据库。
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Version 1; raising it calls onUpgrade, which currently leaves the schema unchanged.
            super(context, "translate_asr_db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            RecognitionDao.createTable(database);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        }
    }
}

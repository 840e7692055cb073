/*
 * Stores WriteInfo records in the WriteData table of the database supplied by WriteDbHelper, with
 * one shared WriteDao reached through getInstance. Each call opens the database, runs one query or
 * change and closes it, so calls hold no connection between them. Reads map the ID, type, size,
 * title, time, question_title, question and answer columns onto a new WriteInfo per row. Errors
 * are swallowed, and only insert logs them.
 */
package com.galdarex.fishes.api.session;

import com.google.gson.Gson;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdarex.fishes.bl.bizinterface.model.WriteInfo;

import text.util.log.TtsLogger;


import java.util.ArrayList;
import java.util.List;

public class WriteDao {
    private static WriteDao instance = null;
    WriteDbHelper dbHelper;

    /**
     * WriteDbHelper.getInstance() is called without a Context, so this DAO needs none either.
     */
    public WriteDao() {
        dbHelper = WriteDbHelper.getInstance();
    }

    public static synchronized WriteDao getInstance() {
        if (instance == null) {
            instance = new WriteDao();
        }
        return instance;
    }

    /**
     * Drops the shared reference so the next getInstance builds a fresh WriteDao, which asks
     * WriteDbHelper for its instance again; objects already handed out keep working.
     */
    public void resetInstance() {
        instance = null;
    }

    public List<WriteInfo> findByType(String type) {
        List<WriteInfo> items = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // type is bound as a string argument, and with no ORDER BY the row order is not fixed,
            // unlike in getAll.
            cursor = db.rawQuery("SELECT * FROM WriteData where type = ?", new String[] { type });
            while (cursor != null && cursor.moveToNext()) {
                WriteInfo item = new WriteInfo();
                item.ID = cursor.getInt(cursor.getColumnIndex("ID"));
                item.type = cursor.getInt(cursor.getColumnIndex("type"));
                item.size = cursor.getInt(cursor.getColumnIndex("size"));
                item.title = cursor.getString(cursor.getColumnIndex("title"));
                item.time = cursor.getString(cursor.getColumnIndex("time"));
                item.question_title = cursor.getString(cursor.getColumnIndex("question_title"));
                item.question = cursor.getString(cursor.getColumnIndex("question"));
                item.answer = cursor.getString(cursor.getColumnIndex("answer"));
                items.add(item);
            }
        } catch (Exception e) {
        }
        try {
            if (cursor != null) {
                cursor.close();
            }
            // Reached even after a failed read; a null db from a failed open throws here and is
            // caught.
            db.close();
        } catch (Exception e) {
        }
        return items;
    }

    public void update(WriteInfo item) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ID", item.ID);
            values.put("type", item.type);
            values.put("title", item.title);
            values.put("time", item.time);
            values.put("question_title", item.question_title);
            values.put("question", item.question);
            values.put("answer", item.answer);
            values.put("size", item.size);
            // ID is written back unchanged while every other column is replaced from the item; no
            // match on item.ID means no change.
            db.update("WriteData", values, "ID=" + item.ID, null);
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public void deleteAll() {
        SQLiteDatabase db = null;
        try {
            // Deletes every row; the readable handle is normally the writable connection, so the
            // statement runs.
            db = dbHelper.getReadableDatabase();
            db.execSQL("delete from WriteData");
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public void insert(WriteInfo item) {
        SQLiteDatabase db = null;
        try {
            // Logs the whole item as JSON through Gson before any database work, so the log shows
            // the record even when the insert fails.
            TtsLogger.error("##############", "addWork  write==" + (new Gson()).toJson(item));
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("type", item.type);
            values.put("title", item.title);
            values.put("time", item.time);
            values.put("question_title", item.question_title);
            values.put("question", item.question);
            values.put("answer", item.answer);
            values.put("size", item.size);
            // ID is omitted so SQLite assigns it. insert returns -1 instead of throwing when it
            // fails, and that result is not checked, so such failures never reach the catch below.
            db.insert("WriteData", null, values);
        } catch (Exception e) {
            TtsLogger.error("##############", "addWork  Exception==" + e.getMessage());
        } finally {
            // Null check keeps a failed open from throwing out of the finally.
            if (db != null) {
                db.close();
            }
        }

    }

    public List<WriteInfo> getAll() {
        List<WriteInfo> items = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Newest first by descending ID; a failure partway through returns only the rows read
            // before it.
            cursor = db.rawQuery("SELECT * FROM WriteData order by ID DESC", null);
            while (cursor != null && cursor.moveToNext()) {
                WriteInfo item = new WriteInfo();
                item.ID = cursor.getInt(cursor.getColumnIndex("ID"));
                item.type = cursor.getInt(cursor.getColumnIndex("type"));
                item.size = cursor.getInt(cursor.getColumnIndex("size"));
                item.title = cursor.getString(cursor.getColumnIndex("title"));
                item.time = cursor.getString(cursor.getColumnIndex("time"));
                item.question_title = cursor.getString(cursor.getColumnIndex("question_title"));
                item.question = cursor.getString(cursor.getColumnIndex("question"));
                item.answer = cursor.getString(cursor.getColumnIndex("answer"));
                items.add(item);
            }
        } catch (Exception e) {
        }
        try {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
        }
        return items;
    }

    public void delete(WriteInfo item) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Removes the single row whose primary key equals item.ID.
            db.delete("WriteData", "ID=" + item.ID, null);
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }


}

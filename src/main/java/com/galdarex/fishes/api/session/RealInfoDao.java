/*
 * Stores RealInfo records in the RealData table of real.db, opening the database from the shared
 * RealDbHelper for each call and closing it afterwards. RealInfo.ID maps to the table's row key
 * and RealInfo.id to the realId column, so updates and deletes go by ID while lookups go by
 * realId. All failures are swallowed: reads hand back empty or default results, and writes leave
 * the table unchanged.
 */
package com.galdarex.fishes.api.session;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdarex.fishes.bl.bizinterface.model.RealInfo;

import java.util.ArrayList;
import java.util.List;

public class RealInfoDao {
    private static RealInfoDao instance = null;
    RealDbHelper dbHelper;

    public RealInfoDao(Context context) {
        dbHelper = RealDbHelper.getInstance(context);
    }

    public static synchronized RealInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new RealInfoDao(context);
        }
        return instance;
    }

    /**
     * Overwrites every column of the row whose ID equals item.ID; an item whose ID matches no row
     * changes nothing.
     */
    public void update(RealInfo item) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ID", item.ID);
            values.put("shareUrl", item.shareUrl);
            values.put("realId", item.id);
            values.put("title", item.title);
            values.put("mp3worksName", item.mp3worksName);
            db.update("RealData", values, "ID=" + item.ID, null);
        } catch (Exception e) {
        } finally {
            // If getWritableDatabase throws, db is still null here and close is skipped.
            if (db != null) {
                db.close();
            }
        }
    }

    public void delete(RealInfo item) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Removes only the row keyed by item.ID; realId is not consulted.
            db.delete("RealData", "ID=" + item.ID, null);
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Never returns null. When no row matches or the read fails, the result is a new RealInfo with
     * its default field values, so a miss shows only through its fields, for example ID left at
     * its default.
     */
    public RealInfo findByRealId(String realId) {
        RealInfo item = new RealInfo();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM RealData where realId=?", new String[]{realId});
            // Only the first matching row is read if several share the same realId.
            if (cursor.moveToFirst()) {
                item.ID = cursor.getInt(cursor.getColumnIndex("ID"));
                item.id = cursor.getString(cursor.getColumnIndex("realId"));
                item.shareUrl = cursor.getString(cursor.getColumnIndex("shareUrl"));
                item.title = cursor.getString(cursor.getColumnIndex("title"));
                item.mp3worksName = cursor.getString(cursor.getColumnIndex("mp3worksName"));
            }
        } catch (Exception e) {
        }
        try {
            if (cursor != null) {
                cursor.close();
            }
            // If the open failed, db is null and the NullPointerException is caught here.
            db.close();
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * ID is not set, so SQLite assigns the next key; nothing stops two rows from sharing a realId.
     */
    public void insert(RealInfo item) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("realId", item.id);
            values.put("shareUrl", item.shareUrl);
            values.put("title", item.title);
            values.put("mp3worksName", item.mp3worksName);
            db.insert("RealData", null, values);
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public List<RealInfo> getAll() {
        List<RealInfo> items = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Newest rows first by descending ID; a failure partway through returns the rows read
            // before it.
            cursor = db.rawQuery("SELECT * FROM RealData order by ID DESC", null);
            while (cursor != null && cursor.moveToNext()) {
                RealInfo item = new RealInfo();
                item.ID = cursor.getInt(cursor.getColumnIndex("ID"));
                item.id = cursor.getString(cursor.getColumnIndex("realId"));
                item.shareUrl = cursor.getString(cursor.getColumnIndex("shareUrl"));
                item.title = cursor.getString(cursor.getColumnIndex("title"));
                item.mp3worksName = cursor.getString(cursor.getColumnIndex("mp3worksName"));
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
}

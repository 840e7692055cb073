/*
 * Reads and writes music records in the MusicData and ChoiceMusic tables of the database opened by
 * MusicDbHelper, mapping each row to and from DurationFormatter.MusicFile. Every method gets the
 * database from the shared helper, runs one query or change, then closes it, so no connection
 * stays open between calls. Failures are swallowed: reads return the rows collected so far, and
 * writes silently do nothing, except upsert, which reports SQLiteException as false. Table names
 * passed in are spliced into the SQL, so they must name one of those two tables.
 */
package com.galdarex.fishes.api.session;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.galdarex.fishes.api.DurationFormatter;

import java.util.ArrayList;
import java.util.List;

public class MusicDao {
    private static MusicDao instance = null;
    /**
     * Comes from MusicDbHelper.getInstance, so every MusicDao in the process works on the same
     * music.db helper.
     */
    MusicDbHelper dbHelper;

    public MusicDao(Context context) {
        dbHelper = MusicDbHelper.getInstance(context);
    }

    /**
     * ID is left out so SQLite assigns it on insert, and name comes from the separate argument
     * rather than from file.name.
     */
    private ContentValues buildValues(DurationFormatter.MusicFile file, String real_name) {
        ContentValues values = new ContentValues();
        values.put("singer", file.singer);
        values.put("path", file.path);
        values.put("pathUrl", file.pathUrl);
        values.put("name", real_name);
        values.put("duration", file.duration);
        values.put("size", file.size);
        return values;
    }

    public static synchronized MusicDao getInstance(Context context) {
        if (instance == null) {
            instance = new MusicDao(context);
        }
        return instance;
    }


    public List<DurationFormatter.MusicFile> search(String tableName, String keyWord) {
        List<DurationFormatter.MusicFile> items = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // The keyword is wrapped in % for a substring match: keyWord "rain" becomes "%rain%"
            // and matches a name such as "Purple Rain", since SQLite LIKE ignores ASCII case. An
            // empty keyword gives "%%" and returns every row whose name is not null.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " where name like ?", new String[] { "%" + keyWord + "%" });
            while (cursor != null && cursor.moveToNext()) {
                DurationFormatter.MusicFile item = new DurationFormatter.MusicFile();
                item.id = cursor.getInt(cursor.getColumnIndex("ID"));
                item.singer = cursor.getString(cursor.getColumnIndex("singer"));
                item.name = cursor.getString(cursor.getColumnIndex("name"));
                item.path = cursor.getString(cursor.getColumnIndex("path"));
                item.pathUrl = cursor.getString(cursor.getColumnIndex("pathUrl"));
                item.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                item.size = cursor.getLong(cursor.getColumnIndex("size"));
                items.add(item);
            }
        } catch (Exception e) {
        }
        // Runs even after a failed read; if the open itself failed, db is null and the resulting
        // NullPointerException is swallowed here.
        try {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
        }
        return items;
    }

    /**
     * Keys ChoiceMusic rows by path: every row whose path equals item.path is overwritten, and
     * only when none matched is a new row inserted, with real_name stored as the name. Returns
     * false on SQLiteException; other exceptions propagate after the database is closed.
     */
    public boolean upsert(DurationFormatter.MusicFile item, String real_name) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The update and the fallback insert share one transaction, so both commit together or
            // neither does.
            db.beginTransaction();
            try {
                ContentValues values = buildValues(item, real_name);
                int nums = db.update("ChoiceMusic", values, "path = ?", new String[]{item.path});
                if (nums == 0) {
                    db.insertOrThrow("ChoiceMusic", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                // Has to run before the close in the outer finally; if setTransactionSuccessful
                // was not reached, it rolls the transaction back.
                db.endTransaction();
            }
        } catch (SQLiteException e) {
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    public void clearTable(String tableName) {
        SQLiteDatabase db = null;
        try {
            // A readable handle still allows the delete, because getReadableDatabase normally
            // returns the writable connection.
            db = dbHelper.getReadableDatabase();
            db.execSQL("delete from " + tableName);
        } catch (Exception e) {

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Plain insert with no duplicate check, storing item.name. insert returns -1 on failure
     * instead of throwing, and that result is ignored.
     */
    public void insert(DurationFormatter.MusicFile item, String tableName) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = buildValues(item, item.name);
            db.insert(tableName, null, values);
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }



    public List<DurationFormatter.MusicFile> queryAll(String tableName) {
        List<DurationFormatter.MusicFile> items = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Highest ID first, so with autoincrement keys the newest rows come first.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " order by ID DESC", null);
            while (cursor != null && cursor.moveToNext()) {
                DurationFormatter.MusicFile item = new DurationFormatter.MusicFile();
                item.id = cursor.getInt(cursor.getColumnIndex("ID"));
                item.singer = cursor.getString(cursor.getColumnIndex("singer"));
                item.name = cursor.getString(cursor.getColumnIndex("name"));
                item.path = cursor.getString(cursor.getColumnIndex("path"));
                item.pathUrl = cursor.getString(cursor.getColumnIndex("pathUrl"));
                item.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                item.size = cursor.getLong(cursor.getColumnIndex("size"));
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

    public void deleteById(DurationFormatter.MusicFile item, String tableName) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // ID is an int, so splicing it into the clause needs no quoting; as the primary key it
            // removes at most one row.
            db.delete(tableName, "ID=" + item.id, null);
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }


    public void updateById(DurationFormatter.MusicFile item, String tableName) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // ID is written back with its own value, so the row keeps its key while every other
            // column is replaced, including with nulls from unset fields.
            values.put("ID", item.id);
            values.put("singer", item.singer);
            values.put("name", item.name);
            values.put("path", item.path);
            values.put("pathUrl", item.pathUrl);
            values.put("duration", item.duration);
            values.put("size", item.size);
            db.update(tableName, values, "ID=" + item.id, null);
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}

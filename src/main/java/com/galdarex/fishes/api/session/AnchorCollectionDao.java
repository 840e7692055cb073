/*
 * Stores anchor collection entries (anchor id, name and type) in the anchorCollection table of the
 * database that AnchorDbHelper provides, through a lazily created shared instance. Each method
 * opens a database from the helper, runs one query or change, and closes the cursor and database
 * in finally, so no connection stays open between calls. Errors are swallowed: reads fall back to
 * false, null or an empty list, and writes silently do nothing. save acts as a toggle on the pair
 * of anchor id and name.
 */
package com.galdarex.fishes.api.session;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.bl.bizinterface.model.AnchorCollectionBean;

import java.util.ArrayList;
import java.util.List;

public class AnchorCollectionDao {
    AnchorDbHelper dbHelper;

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private volatile static AnchorCollectionDao instance = null;

    public static AnchorCollectionDao getInstance() {
        if (instance == null) {
            synchronized (AnchorCollectionDao.class) {
                if (instance == null)
                    instance = new AnchorCollectionDao(MyApplication.getInstance());
            }
        }
        return instance;
    }

    /**
     * Public as well, so separate instances can exist; each one takes its helper from
     * AnchorDbHelper.getInstance.
     */
    public AnchorCollectionDao(Context context) {
        dbHelper = AnchorDbHelper.getInstance(context);
    }

    /**
     * Returns false without querying when the storage permission is missing. Otherwise it returns
     * true if at least one row matches both values, which are bound as query arguments rather than
     * placed into the SQL text.
     */
    public boolean existsByIdAndName(String anchorId, String name) {
        if (!CommonUtils.hasPermission(MyApplication.getInstance(), Manifest.permission.MANAGE_EXTERNAL_STORAGE))
            return false;
        boolean res = false;
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM anchorCollection where anchorId=? and name=?", new String[]{anchorId, name});
            if (cursor != null && cursor.moveToFirst()) {
                res = true;
            }
        } catch (Exception e) {

        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            } catch (Exception e1) {

            }
        }
        return res;
    }

    /**
     * Unlike existsByIdAndName, this has no permission check.
     */
    public boolean existsByName(String name) {
        boolean res = false;
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM anchorCollection where name=?", new String[]{name});
            if (cursor != null && cursor.moveToFirst()) {
                res = true;
            }
        } catch (Exception e) {

        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            } catch (Exception e1) {

            }
        }
        return res;
    }

    /**
     * Returns only the first matching row, or null when nothing matches or the query fails. The ID
     * is read in its own try, so a failure there still returns the name and anchorId; the type
     * column is not read.
     */
    public AnchorCollectionBean findByIdAndName(String anchorId, String name) {
        AnchorCollectionBean res = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM anchorCollection where anchorId=? and name=?", new String[]{anchorId, name});
            if (cursor != null && cursor.moveToFirst()) {
                AnchorCollectionBean h = new AnchorCollectionBean();
                try { h.setID(cursor.getInt(cursor.getColumnIndex(""))); } catch (Exception e) { }
                h.setName(cursor.getString(cursor.getColumnIndex("name")));
                h.setAnchorId(cursor.getString(cursor.getColumnIndex("anchorId")));
                res = h;
            }
        } catch (Exception e) {

        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            } catch (Exception e1) {

            }
        }
        return res;
    }

    /**
     * Copies anchorId, name and type from the item into the row values; any error is ignored.
     */
    public void update(AnchorCollectionBean item) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("anchorId", item.getAnchorId());
            values.put("name", item.getName());
            values.put("type", item.getType());
            db.update("anchorCollection", values, "" + item.getID(), null);
        } catch (Exception e) {

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Removes every row of the named table. The name is concatenated into the SQL, so it must be
     * an exact table name.
     */
    public void deleteFromTable(String tableName) {
        SQLiteDatabase db = null;
        try {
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
     * Toggle: if a row with the same anchor id and name exists, it is deleted; otherwise the item
     * is inserted. For example, saving (7, "A") twice removes it and then adds it back.
     */
    public void save(AnchorCollectionBean item) {
        AnchorCollectionBean old = findByIdAndName(item.getAnchorId(), item.getName());
        if (old != null)
            delete(old);
        else
            insert(item);
    }

    /**
     * Does no duplicate check; callers that want toggle behaviour should go through save.
     */
    public void insert(AnchorCollectionBean item) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("anchorId", item.getAnchorId());
            values.put("name", item.getName());
            values.put("type", item.getType());
            db.insert("anchorCollection", null, values);
        } catch (Exception e) {

        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Newest first by ID. Without the storage permission it returns an empty list without opening
     * the database.
     */
    public List<AnchorCollectionBean> findAll() {
        if (!CommonUtils.hasPermission(MyApplication.getInstance(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            return new ArrayList<>();
        }
        List<AnchorCollectionBean> res = new ArrayList<AnchorCollectionBean>();
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM anchorCollection order by ID DESC", null);
            while (cursor != null && cursor.moveToNext()) {
                AnchorCollectionBean h = new AnchorCollectionBean();
                try { h.setID(cursor.getInt(cursor.getColumnIndex(""))); } catch (Exception e) { }
                h.setName(cursor.getString(cursor.getColumnIndex("name")));
                h.setAnchorId(cursor.getString(cursor.getColumnIndex("anchorId")));
                res.add(h);
            }
        } catch (Exception e) {

        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            } catch (Exception e1) {

            }
        }
        return res;
    }

    /**
     * Uses the writable database; any error is ignored.
     */
    public void delete(AnchorCollectionBean item) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.delete("anchorCollection", "" + item.getID(), null);
        } catch (Exception e) {

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Substring match: the name is wrapped in % on both sides, so "ab" finds "xaby". An empty name
     * matches every non-null name, and % or _ inside the name act as wildcards.
     */
    public List<AnchorCollectionBean> searchByName(String name) {
        List<AnchorCollectionBean> res = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM anchorCollection where name like ?", new String[]{"%" + name + "%"});
            while (cursor != null && cursor.moveToNext()) {
                AnchorCollectionBean h = new AnchorCollectionBean();
                try { h.setID(cursor.getInt(cursor.getColumnIndex(""))); } catch (Exception e) { }
                h.setName(cursor.getString(cursor.getColumnIndex("name")));
                h.setAnchorId(cursor.getString(cursor.getColumnIndex("anchorId")));
                res.add(h);
            }
        } catch (Exception e) {

        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            } catch (Exception e) {
            }
        }
        return res;
    }
}

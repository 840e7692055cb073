/*
 * Stores and looks up recognition records in the single recognition_result table, converting
 * through RecognitionEntity both ways. RecognitionDatabase builds the dao with the package-private
 * constructor and calls createTable when the database file is first created. Both public methods
 * treat a null database as a no-op, returning null or returning silently.
 */
package com.baidu.translate.asr.recognition.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.translate.asr.util.CursorUtil;
import com.baidu.translate.asr.recognition.RecordConverter;
import com.baidu.translate.asr.recognition.RecognitionRecord;
import com.baidu.translate.asr.recognition.model.RecognitionEntity;

/**
 * 对本地数据库进行添加、获取等操作的，访问数据库的入口类
 */
public class RecognitionDao {

    private SQLiteDatabase database;

    RecognitionDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Columns are read by position 0 to 6, which matches the column order in createTable only
     * because findById selects all columns. A NULL error_code reads as 0; other NULL columns read
     * as null.
     */
    private RecognitionRecord readRecord(Cursor cursor) {
        RecognitionEntity result = new RecognitionEntity();
        result.id        = cursor.isNull(0) ? null : cursor.getString (0); // _id
        result.errorCode = cursor.isNull(1) ?    0 : cursor.getInt    (1); // error_code
        result.errorMsg  = cursor.isNull(2) ? null : cursor.getString (2); // error_msg
        result.fromLang  = cursor.isNull(3) ? null : cursor.getString (3); // lang_from
        result.toLang    = cursor.isNull(4) ? null : cursor.getString (4); // lang_to
        result.srcText   = cursor.isNull(5) ? null : cursor.getString (5); // asr_result
        result.dstText   = cursor.isNull(6) ? null : cursor.getString (6); // trans_result
        return RecordConverter.toRecord(result);
    }

    /**
     * 创建用于保存识别结果的表
     *
     * @param database 用于操作识别结果数据库的 SQLiteDatabase 对象
     */
    static void createTable(SQLiteDatabase database) {
        // IF NOT EXISTS makes a repeated call harmless; the NOT NULL primary key means a record
        // with a null or already stored id cannot be saved.
        database.execSQL("CREATE TABLE IF NOT EXISTS "
                + "\"recognition_result\" ("
                + "\"_id\" TEXT PRIMARY KEY NOT NULL ,"
                + "\"error_code\" INTEGER,"
                + "\"error_msg\" TEXT,"
                + "\"lang_from\" TEXT,"
                + "\"lang_to\" TEXT,"
                + "\"asr_result\" TEXT,"
                + "\"trans_result\" TEXT);");
    }

    /**
     * 根据唯一标识符，获取一个识别结果
     *
     * @param id 识别结果的唯一标识符
     * @return 一个识别结果
     */
    public RecognitionRecord findById(String id) {
        if (database == null || id == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // The id is bound as a query argument rather than spliced into the SQL; since _id is
            // the primary key, at most one row matches, and only the first is read.
            cursor = database.query("recognition_result",
                    null, "_id=?", new String[] {id}, null, null, null);
            if (cursor.moveToFirst()) {
                return readRecord(cursor);
            }
        } catch (Exception e) {
            // 查询失败时返回 null
        } finally {
            CursorUtil.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * 在数据库中插入一个识别结果
     *
     * @param record 识别结果
     */
    public void insert(RecognitionRecord record) {
        if (database == null || record == null) {
            return;
        }
        // The record goes through the entity so the column values come from the same fields
        // readRecord fills.
        final RecognitionEntity result = RecordConverter.toEntity(record);
        ContentValues values = new ContentValues();
        values.put("_id", result.id);
        values.put("error_code", result.errorCode);
        values.put("error_msg", result.errorMsg);
        values.put("lang_from", result.fromLang);
        values.put("lang_to", result.toLang);
        values.put("asr_result", result.srcText);
        values.put("trans_result", result.dstText);
        // Failure, such as an existing _id, is reported by a return of -1 rather than an
        // exception, and that value is not checked.
        database.insert("recognition_result", null, values);
    }

}

/*
 * A content provider that plays the part of media storage in Robolectric. An insert turns the
 * row's relative path and display name into a file under external storage and gives the row the
 * next id. It then registers an output-stream supplier for that row's URI with the shadow
 * resolver, so whoever opens the returned URI for writing writes into that file. Update and delete
 * look the row up by the id parsed from the URI. The map they share is only touched inside
 * synchronized methods, and query returns no cursor.
 */
package com.galdarex.fishes.ui.tools;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** The device's media store for the tool tests: a row per inserted image, kept as a file under its relative path (written through the resolver's output stream). */
public class DeviceMediaStore extends ContentProvider {
    /**
     * Row ids mapped to their files; an entry lives from insert until delete removes it.
     */
    private final Map<Long, File> files = new HashMap<>();
    /**
     * Ids start at 1 and only grow, so one provider instance never reuses a deleted row's id.
     */
    private long next = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // FileOutputStream does not create missing parent directories, so the directory must exist
        // before the row is opened.
        dir.mkdirs();
        long id = next++;
        File file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        files.put(id, file);
        Uri row = ContentUris.withAppendedId(uri, id);
        // Each time the row is opened for output, the supplier makes a new stream on the same
        // file, so the file first appears on that open and not on insert.
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                return null;
            }
        });
        return row;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Reports one row for a known id and zero otherwise; the values themselves are not kept.
        return files.containsKey(ContentUris.parseId(uri)) ? 1 : 0;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        File file = files.remove(ContentUris.parseId(uri));
        // A known row counts as deleted when its file was removed or was never written (insert
        // then delete with no write gives 1); an unknown id gives 0.
        return file != null && (file.delete() || !file.exists()) ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }
}

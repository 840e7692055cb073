/*
 * Resolves a named subfolder under a storage root, preferring external app storage.
 */
package app.prefs;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders under the app's own files directory: on external storage when it is mounted, otherwise
 * in internal storage.
 */
public class StorageDirs {
    public static File getDir(Context context, String subDir) {
        File root = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalFilesDir(null);
        }
        // getExternalFilesDir can return null even when storage is mounted, so that case also
        // falls back to internal storage.
        if (root == null) {
            root = context.getFilesDir();
        }
        // The folder is not created here; callers must mkdirs before writing into it.
        return new File(root, subDir);
    }
}

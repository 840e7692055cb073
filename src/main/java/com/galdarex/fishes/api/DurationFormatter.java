/*
 * format, formatDuration and formatTime all delegate to AudioTimeUtils, and formatSeconds
 * delegates to StringUtil after dividing to whole seconds. LocalAlbumLoader queries the media
 * store once per call, keeps only rows whose file is still on disk, and maps them to MusicFile or
 * Mp3Info. loadAll and loadLocalAudios both go through loadTracks, so each call runs its own query
 * and disk checks. Nothing is cached between calls.
 */
package com.galdarex.fishes.api;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;

import app.prefs.AudioTimeUtils;
import app.prefs.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Duration text for the audio screens, the local music record (MusicFile) and the loader that
 * reads the device's audio files from the media store (LocalAlbumLoader). Durations are in
 * milliseconds.
 */
public class DurationFormatter {

    /**
     * "mm:ss" for a duration in milliseconds.
     */
    public static String format(int millis) {
        // Delegates through LocalAlbumLoader, so both methods give the same text.
        return LocalAlbumLoader.formatDuration(millis);
    }

    /**
     * One local music file, as the music lists show it and MusicDao stores it.
     */
    public static class MusicFile implements Serializable {
        public int id;
        public String name;
        public String title;
        public String singer;
        public String artist;
        public String path;
        /**
         * loadTracks leaves this field null.
         */
        public String pathUrl;
        /** Milliseconds. */
        public int duration;
        /** Bytes. */
        public long size;
    }

    /**
     * Reads the audio files of the device's media store.
     */
    public static class LocalAlbumLoader {

        /**
         * "mm:ss" for a duration in milliseconds.
         */
        public static String formatDuration(int millis) {
            return AudioTimeUtils.formatDuration(millis);
        }

        /**
         * "mm:ss" for a duration in milliseconds.
         */
        public static String formatTime(int millis) {
            return AudioTimeUtils.formatDuration(millis);
        }

        /**
         * A duration in milliseconds as seconds text, e.g. "45秒" or "2分5秒".
         */
        public static String formatSeconds(int millis) {
            // Integer division drops the remainder: 125900 ms becomes 125 s before formatting, so
            // partial seconds never round up.
            return StringUtil.formatSeconds(millis / 1000);
        }

        /**
         * All audio files of the media store that still exist, as MusicFile.
         */
        public static List<MusicFile> loadAll(Context context) {
            // Returns the same list as loadTracks, typed as List.
            return loadTracks(context);
        }

        /**
         * All audio files of the media store that still exist, as MusicFile.
         */
        public static ArrayList<MusicFile> loadTracks(Context context) {
            ArrayList<MusicFile> list = new ArrayList<>();
            Cursor cursor = query(context);
            // A null cursor yields an empty list, not null.
            if (cursor == null) {
                return list;
            }
            try {
                // Rows arrive newest-modified first, and only rows with a size above zero are
                // returned, as set by query.
                while (cursor.moveToNext()) {
                    // Column indexes are looked up by name on every row; a column missing from the
                    // cursor throws IllegalArgumentException.
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    // Rows whose DATA path is null, or whose file is gone from disk, are skipped.
                    // This keeps deleted files that are still indexed out of the list.
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    MusicFile file = new MusicFile();
                    file.id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    file.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    file.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    file.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    // singer and artist both hold the ARTIST column.
                    file.singer = file.artist;
                    file.path = path;
                    file.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    file.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    list.add(file);
                }
            } finally {
                // The finally block closes the cursor even if a column lookup throws.
                cursor.close();
            }
            return list;
        }

        /**
         * All audio files of the media store that still exist, as Mp3Info (url is the path).
         */
        public static List<Mp3Info> loadLocalAudios(Context context) {
            List<Mp3Info> list = new ArrayList<>();
            // The formatter is local to this call and reused for each row; times use the device's
            // default locale and time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            for (MusicFile file : loadTracks(context)) {
                Mp3Info info = new Mp3Info();
                info.setTitle(file.title);
                info.setFileName(file.name);
                info.setUrl(file.path);
                info.setDuration(file.duration);
                // The size is carried as decimal text of the byte count; for example, 3145728
                // becomes "3145728".
                info.setFileSize(String.valueOf(file.size));
                // The creation time is the file's last-modified time on disk, not a media store
                // column. A file removed since loadTracks checked it reports 0, the epoch.
                info.setCreateTime(dateFormat.format(new Date(new File(file.path).lastModified())));
                list.add(info);
            }
            return list;
        }

        private static Cursor query(Context context) {
            // Asks only for rows with SIZE > 0, sorted by DATE_MODIFIED descending; "0" is bound
            // to the ? placeholder.
            return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.SIZE},
                    MediaStore.Audio.Media.SIZE + " > ?", new String[]{"0"},
                    MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
        }
    }
}

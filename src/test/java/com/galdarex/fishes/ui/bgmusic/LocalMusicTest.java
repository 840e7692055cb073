/*
 * Puts generated mp3 files in the external Music folder, serves them through a ContentProvider
 * registered under the media-store authority, and checks that choosing one in LocalMusicActivity
 * makes it the background music. The path runs from home's music row to SelectMusicActivity, then
 * through its right-hand button to LocalMusicActivity. Tapping the first row and confirming the
 * dialog must finish both screens, store the song's name and copy the file into the app's music
 * directory.
 */
package com.galdarex.fishes.ui.bgmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A song from the device's music folder, chosen in the picker's local tab, becomes the background music. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {
    /** The device's media store: the audio files of its Music folder. */
    public static class MusicFolderStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection, but every row fills seven values in a fixed
            // order: id from 1, title, file name, a fixed artist, path, 3000 ms duration and size.
            // MatrixCursor.addRow throws unless the projection has exactly seven columns.
            // Selection, arguments and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            File[] files = new File(Environment.getExternalStorageDirectory(), "Music").listFiles();
            // listFiles gives null when the folder is missing, which yields an empty cursor.
            if (files != null) java.util.Arrays.sort(files); // by name
            for (int i = 0; files != null && i < files.length; i++) {
                String name = files[i].getName();
                // The title is the name up to its last dot, so 海浪.mp3 gives 海浪; every file here
                // needs an extension.
                cursor.addRow(new Object[]{i + 1, name.substring(0, name.lastIndexOf('.')), name, "歌手",
                        files[i].getPath(), 3000, files[i].length()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        /**
         * Writes do nothing: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void songFromMusicFolderIsChosen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Every source Robolectric's media player opens reports 3000 ms, the same duration the
        // provider lists.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File song = new File(Environment.getExternalStorageDirectory(), "Music/海浪.mp3");
        song.getParentFile().mkdirs();
        // Writes a 3-second 330 Hz sine as the song; -y overwrites any earlier file, and ffmpeg
        // must exit with 0.
        Process tone = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=f=330:d=3",
                song.getPath()).start();
        assertEquals(0, tone.waitFor());
        // Thirty copies, 潮声10 to 潮声39; Files.copy without a replace option throws if one already
        // exists.
        for (int i = 10; i < 40; i++) { // more songs than the screen holds
            java.nio.file.Files.copy(song.toPath(), new File(song.getParentFile(), "潮声" + i + ".mp3").toPath());
        }
        // Registered under MediaStore.AUTHORITY, so media-store queries in this test reach
        // MusicFolderStore.
        Robolectric.buildContentProvider(MusicFolderStore.class).create(MediaStore.AUTHORITY);
        HomeActivity home = AppStarter.openHome();
        // The music directory is created before the pick, since the chosen song is copied into it.
        new File(PathConfig.musicDirPath()).mkdirs();

        // Home's background-music row.
        SelectMusicActivity picker = AppStarter.open(home, home.findViewById(R.id.m_music_ll), SelectMusicActivity.class);
        picker.findViewById(R.id.m_right_tv).performClick();
        AppStarter.idle();
        // The picker's button only requests LocalMusicActivity; the test checks the intent and
        // starts that activity itself.
        Intent open = shadowOf(picker).getNextStartedActivity();
        assertEquals(LocalMusicActivity.class.getName(), open.getComponent().getClassName());
        LocalMusicActivity local = AppStarter.start(LocalMusicActivity.class, open);
        ListView list = local.findViewById(R.id.m_local_lv);
        // The list fills in the background; it idles and sleeps in 20 ms steps for up to 10 s
        // until a row appears.
        long until = System.currentTimeMillis() + 10000;
        while (list.getChildCount() == 0 && System.currentTimeMillis() < until) {
            AppStarter.idle();
            Thread.sleep(20);
        }
        assertTrue(AppStarter.texts(list), AppStarter.texts(list).contains("海浪"));
        com.galdarex.fishes.start.ScreensTest.assertControlsReachable(local.getWindow().getDecorView()); // with the list full
        // Row 0 is 海浪: in the provider's sort by name 海 comes before 潮, so it precedes every copy.
        list.getChildAt(0).performClick();
        AppStarter.idle();
        AppStarter.latestDialog().findViewById(R.id.ok).performClick();
        AppStarter.idle();

        assertTrue(local.isFinishing() && picker.isFinishing());
        assertEquals("海浪", UserSettings.getInstance().getBackgroundMusicName());
        // Equal length shows the song was copied into musicDirPath under its own name.
        assertEquals(song.length(), new File(PathConfig.musicDirPath() + "海浪.mp3").length());
    }
}

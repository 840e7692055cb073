/*
 * Drives the background-music picker opened from Home against a backend started once for the whole
 * class. The test waits for the picker's list to show the backend's tracks, scrolls to the end and
 * clicks the row holding 微风. It then polls the music folder until a file of that name, with or
 * without .mp3, has appeared. The download must be larger than 1000 bytes.
 */
package com.galdarex.fishes.ui.bgmusic;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.util.PathConfig;

import java.io.File;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The music picker's online tab lists the backend's tracks; choosing one downloads it to the music folder. */
@RunWith(RobolectricTestRunner.class)
public class OnlineMusicTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void chosenOnlineTrackIsDownloaded() throws Exception {
        SavedWorks.grantStorage(); // all-files access, which the online list asks for before a download
        HomeActivity home = AppStarter.openHome();

        // Home's background-music row.
        SelectMusicActivity picker = AppStarter.open(home, home.findViewById(R.id.m_music_ll), SelectMusicActivity.class);
        // The list view may not exist when the picker first opens, so the null check comes first.
        // The wait ends once 晨光 is shown and gives up after 10000 ms.
        AppStarter.waitUntil(() -> list(picker) != null && AppStarter.texts(list(picker)).contains("晨光"), 10000);
        ListView list = list(picker);
        list.setSelection(list.getCount() - 1); // the list is scrolled down to its last tracks
        // Idling lets the scroll lay out the new rows before their text is read.
        AppStarter.idle();
        String shown = AppStarter.texts(list);
        assertTrue(shown, shown.contains("晨光") && shown.contains("微风"));

        int row = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStarter.texts(list.getChildAt(i)).contains("微风")) row = i;
        }
        // Child indexes count from the first visible row, so the adapter position is the first
        // visible position plus the child index. For example, first visible 3 and child 2 gives
        // position 5, passed as both position and id.
        int position = list.getFirstVisiblePosition() + row;
        list.performItemClick(list.getChildAt(row), position, position);
        File track = new File(PathConfig.musicDirPath() + "微风");
        File mp3 = new File(PathConfig.musicDirPath() + "微风.mp3");
        // The download may be named with or without .mp3, so either file counts. The wait ends on
        // any bytes, but the assertion then needs more than 1000.
        AppStarter.waitUntil(() -> track.length() > 0 || mp3.length() > 0, 15000);
        assertTrue(track + " not downloaded", track.length() > 1000 || mp3.length() > 1000);
    }

    /**
     * The view is looked up on every call, so the wait above sees it as soon as it exists.
     */
    private static ListView list(Activity picker) {
        return picker.findViewById(R.id.anchors_list);
    }
}

/*
 * Tests the voice catalogue opened from the last cell of Home's voice grid, with the backend
 * running for the class. It waits for the backend's voices to list and collects one. It then
 * checks the collection store and the new collection label. Next it scrolls the row back into view
 * if needed and uses it, checking that the screen finishes, UserSettings holds the voice's name
 * and id, and Home's grid leads with it. Rows are found by name among the list's attached
 * children.
 */
package com.galdarex.fishes.ui.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AnchorCollectionDao;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.start.ScreensTest;
import com.galdarex.fishes.util.UserSettings;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home's "more anchors" opens the voice catalogue from the backend; a collected voice is kept, a chosen one returns to Home. */
@RunWith(RobolectricTestRunner.class)
public class AnchorPickTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void voiceChosenFromTheCatalogueReturnsToHome() throws Exception {
        SavedWorks.grantStorage(); // all-files access, which collecting a voice asks for
        Activity home = AppStarter.openHome();

        AnchorActivity anchors = openCatalogue(home);
        ListView list = anchors.findViewById(R.id.m_anchor_lv);
        // row only searches children that are laid out, so this wait needs the voice to be on
        // screen. 20 s leaves time for the backend fetch.
        AppStarter.waitUntil(() -> row(list, "小云") != null, 20000);
        String shown = AppStarter.texts(list);
        assertTrue(shown, shown.contains("思佳") && shown.contains("小云") && !shown.contains("Emma"));
        ScreensTest.assertControlsReachable(anchors.getWindow().getDecorView()); // with the voices listed

        row(list, "小云").findViewById(R.id.m_collect_iv).performClick();
        AppStarter.idle();
        assertTrue(AnchorCollectionDao.getInstance().existsByIdAndName("al_xiaoyun", "小云"));
        View labels = anchors.findViewById(R.id.m_label_rv); // the collection's own category appears
        AppStarter.waitUntil(() -> AppStarter.texts(labels).contains("收藏"), 5000);
        assertTrue(AppStarter.texts(labels), AppStarter.texts(labels).contains("收藏"));
        // Each pass selects the next position and idles so layout attaches new children. The loop
        // stops once the row appears or every adapter position has been tried.
        for (int i = 0; row(list, "小云") == null && i < list.getAdapter().getCount(); i++) { // the labels took room: scroll
            list.setSelection(i);
            AppStarter.idle();
        }
        row(list, "小云").findViewById(R.id.m_use_tv).performClick();
        AppStarter.idle();
        assertTrue(anchors.isFinishing());
        assertEquals("小云", UserSettings.getInstance().getVoicePersonName());
        assertEquals("al_xiaoyun", UserSettings.getInstance().getVoicePersonId());
        // Home's voice grid now starts with the chosen voice.
        GridView grid = home.findViewById(R.id.anchor_gv);
        String first = AppStarter.texts(grid.getAdapter().getView(0, null, grid));
        assertTrue(first, first.contains("小云"));

        // The collection outlives the screen: it is kept in the app's database.
        assertTrue(AnchorCollectionDao.getInstance().existsByIdAndName("al_xiaoyun", "小云"));
    }

    private static AnchorActivity openCatalogue(Activity home) throws Exception {
        GridView grid = home.findViewById(R.id.anchor_gv);
        // The last grid cell opens the catalogue, so its index is count minus one; 9 cells give
        // position 8.
        int more = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(more), more, more);
        AppStarter.idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The click may start other activities first, so intents are taken off the queue until one
        // targets AnchorActivity. A null means none did.
        while (intent != null && !AnchorActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull(intent);
        return AppStarter.start(AnchorActivity.class, intent);
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.m_name_tv);
            // Rows without a name view are skipped, and contentEquals compares with the
            // CharSequence directly.
            if (title != null && name.contentEquals(title.getText())) return row;
        }
        return null;
    }
}

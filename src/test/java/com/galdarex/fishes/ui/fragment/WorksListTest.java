/*
 * Walks one saved work through the works tab, with no backend involved. The work is stored first,
 * then Home's works tab is opened and its list is measured and laid out. Rename and delete both go
 * through the row's More icon, whose sheet offers options in a grid. The first option leads to a
 * note dialog for the new title, and the last option deletes. Every check reads a fresh row view
 * from the adapter, and stored records through TTSDataManager.
 */
package com.galdarex.fishes.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The works tab lists a saved work, renames it through the More sheet, and deletes it with its audio. */
@RunWith(RobolectricTestRunner.class)
public class WorksListTest {
    @Test
    public void savedWorkIsListedRenamedAndDeleted() throws Exception {
        SavedWorks.grantStorage();
        TrackInfo work = SavedWorks.save("早安问候", "早上好，今天也要加油。", "晓晓", 2);
        HomeActivity home = AppStarter.openHome();
        home.findViewById(R.id.m_work_ll).performClick();
        AppStarter.idle();
        ListView list = home.findViewById(R.id.m_record_lv);
        list.measure(0, 0);
        // Robolectric does not size views by itself; measuring and laying out at 1080×1920 gives
        // the list real bounds.
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getCount());
        String row = AppStarter.texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("早安问候") && row.contains("晓晓"));

        // More -> rename (first option) -> type a new title -> confirm.
        list.getAdapter().getView(0, null, list).findViewById(R.id.m_more_iv).performClick();
        AppStarter.idle();
        Dialog more = ShadowDialog.getLatestDialog();
        GridView options = more.findViewById(R.id.m_option_gv);
        // Position 0 of the options grid is rename.
        options.performItemClick(null, 0, 0);
        AppStarter.idle();
        Dialog note = ShadowDialog.getLatestDialog();
        // The note dialog's fields are found through its window.
        EditText title = note.getWindow().findViewById(R.id.titleId);
        title.setText("晨间播报");
        note.getWindow().findViewById(R.id.m_sure_tv).performClick();
        AppStarter.idle();
        // The new title is stored as delAd on the newest record.
        assertEquals("晨间播报", TTSDataManager.getInstance(home).getAllRecordsByTime().get(0).delAd);
        String renamed = AppStarter.texts(list.getAdapter().getView(0, null, list));
        assertTrue(renamed, renamed.contains("晨间播报"));

        // More -> delete (last option): the row, the database record and the audio go.
        list.getAdapter().getView(0, null, list).findViewById(R.id.m_more_iv).performClick();
        AppStarter.idle();
        options = ShadowDialog.getLatestDialog().findViewById(R.id.m_option_gv);
        // The last position is delete, however many options the sheet holds.
        options.performItemClick(null, options.getAdapter().getCount() - 1, 0);
        AppStarter.idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(TTSDataManager.getInstance(RuntimeEnvironment.getApplication()).getAllRecordsByTime().isEmpty());
        // checkStatus is the work's audio path, so its absence shows the file was removed along
        // with the record.
        assertFalse(new File(work.checkStatus).exists());
    }
}

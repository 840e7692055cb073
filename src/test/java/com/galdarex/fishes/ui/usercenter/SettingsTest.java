/*
 * Flips the auto-save draft switch in Settings and checks that UserSettings now reports the
 * opposite of its earlier value.
 */
package com.galdarex.fishes.ui.usercenter;

import static org.junit.Assert.assertEquals;

import com.galdarex.fishes.R;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.util.UserSettings;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J31: the draft switch in Settings writes the flag HomeFragment reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void draftSwitchWritesTheSetting() throws Exception {
        // Read first, so the test passes whatever the stored value was.
        boolean before = UserSettings.getInstance().isAutoSaveDraftEnable();
        SettingsActivity settings = AppStarter.openFromMine(AppStarter.openHome(), R.id.m_set_ll, SettingsActivity.class);
        ((SwitchButton) settings.findViewById(R.id.m_draft_sb)).toggle(false); // the user flips it
        // Lets the switch's work on the main looper finish before the setting is read.
        AppStarter.idle();
        assertEquals(!before, UserSettings.getInstance().isAutoSaveDraftEnable());
    }
}

/*
 * Two Robolectric tests of the app's entry points. One signs a user in and opens every tile of the
 * Tools tab's three grids against the local backend. The other walks a fresh install from the
 * launcher's consent dialog to the home screen, checks that sample-text categories come from the
 * asset, and visits each bottom tab. Both rely on AppStarter to launch, idle and find started
 * activities, and on ScreensTest to judge whether a user could reach a control.
 */
package com.galdarex.fishes.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.os.Process;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.TextSamplesType;
import com.galdarex.fishes.bl.tts.SamplesManager;
import com.galdarex.fishes.ui.fragment.HomeFragment;
import com.galdarex.fishes.ui.fragment.MyRecordFragment2;
import com.galdarex.fishes.ui.fragment.TaskFragment;
import com.galdarex.fishes.ui.fragment.ToolsFragment;
import com.galdarex.fishes.ui.fragment.UserCenterFragment2;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.main.SplashActivity;
import com.galdarex.fishes.ui.usercenter.LoginActivity;
import com.galdarex.fishes.ui.tools.AudioConcatActivity;
import com.galdarex.fishes.ui.tools.AudioCutActivity;
import com.galdarex.fishes.ui.tools.AudioExtractActivity;
import com.galdarex.fishes.ui.tools.AudioFaceActivity;
import com.galdarex.fishes.ui.tools.AudioFmodActivity;
import com.galdarex.fishes.ui.tools.AudioFormatActivity;
import com.galdarex.fishes.ui.tools.AudioMd5Activity;
import com.galdarex.fishes.ui.tools.AudioMusicActivity;
import com.galdarex.fishes.ui.tools.AudioVolumeActivity;
import com.galdarex.fishes.ui.tools.CameraActivity2;
import com.galdarex.fishes.ui.tools.ExtractAudioActivity;
import com.galdarex.fishes.ui.tools.ExtractCopyActivity;
import com.galdarex.fishes.ui.tools.MuiltActivity2;
import com.galdarex.fishes.ui.tools.PicToTxtActivity;
import com.galdarex.fishes.ui.tools.RecordActivity;
import com.galdarex.fishes.ui.tools.RemoveMarkActivity;
import com.galdarex.fishes.ui.tools.RttActivity;
import com.galdarex.fishes.ui.tools.ToolJobs;
import com.galdarex.fishes.ui.tools.TranslateActivity;
import com.galdarex.fishes.ui.usercenter.SignedInUser;
import com.galdarex.fishes.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.CacheStore;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Each tile of the Tools tab opens its screen, for a user signed in (the picture tiles need a session). */
    @Test
    public void everyToolsTileOpensItsScreen() throws Exception {
        // Started before the try so that the finally block only runs once there is a backend to
        // stop.
        Backend.start();
        try {
            HomeActivity home = AppStarter.openHome();
            SignedInUser.signIn(home, "13900000311");
            // Each row starts with a grid's RecyclerView id, followed by the activity each tile
            // must open, in tile order; element 1 is tile 0, so hot_rv's tiles 0 to 3 open
            // MuiltActivity2, ExtractCopyActivity, RecordActivity and TranslateActivity. A class
            // may repeat: two video_rv tiles both open ExtractAudioActivity.
            Object[][] grids = {
                {R.id.hot_rv, MuiltActivity2.class, ExtractCopyActivity.class, RecordActivity.class, TranslateActivity.class},
                {R.id.audio_rv, AudioCutActivity.class, AudioConcatActivity.class, AudioFmodActivity.class,
                    AudioVolumeActivity.class, AudioMusicActivity.class, AudioFormatActivity.class,
                    AudioExtractActivity.class, PicToTxtActivity.class, CameraActivity2.class},
                {R.id.video_rv, ExtractCopyActivity.class, AudioMd5Activity.class, RemoveMarkActivity.class,
                    AudioFaceActivity.class, RttActivity.class, ExtractAudioActivity.class, ExtractAudioActivity.class,
                    PicToTxtActivity.class},
            };
            for (Object[] grid : grids) {
                for (int tile = 1; tile < grid.length; tile++) {
                    CommonUtils.lastClickTime = 0; // the user's taps are not double clicks
                    // openTile taps position tile - 1 of the grid and hands back the opened
                    // activity, which is finished at once so screens don't pile up across the
                    // loop; asSubclass fails fast if a listed class is not an Activity.
                    ToolJobs.openTile(home, (Integer) grid[0], tile - 1,
                            ((Class<?>) grid[tile]).asSubclass(Activity.class)).finish();
                }
            }
        } finally {
            // In finally, so a failing tile still stops the backend.
            Backend.stop();
        }
    }

    /**
     * Fresh-install path: consent, storage-less sample loading, a compose tap that asks for
     * sign-in, then each bottom tab in turn.
     */
    @Test
    public void launcherAsksConsentThenHomeOpensEachTab() throws Exception {
        // A new phone: no all-files access yet (Robolectric allows every app-op unless told).
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                "android:manage_external_storage", Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(),
                AppOpsManager.MODE_DEFAULT);
        Activity splash = AppStarter.launch();
        assertTrue(splash instanceof SplashActivity);
        Dialog consent = AppStarter.latestDialog();
        assertTrue(consent.isShowing());

        consent.findViewById(R.id.agreement).performClick();
        AppStarter.idle();
        // The default FALSE makes this fail if accepting never wrote agree_permission.
        assertEquals(Boolean.TRUE,
                CacheStore.get(RuntimeEnvironment.getApplication(), "agree_permission", Boolean.FALSE));
        Activity home = AppStarter.next(splash);
        assertTrue(home instanceof HomeActivity);
        // Without storage access the sample-text categories come from the app's asset.
        List<String> types = new ArrayList<>();
        // types is checked right after this call with no wait, so the check passes only if the
        // listener has already run; onFail leaves the list empty, which fails the check too.
        SamplesManager.instance().getTextSamplesType(new SamplesManager.TextSamplesTypeListener() {
            @Override
            public void onSuccess(TextSamplesType loaded) {
                for (TextSamplesType.ItemsBean type : loaded.getItems()) types.add(type.getName());
            }

            @Override
            public void onFail() {
            }
        });
        // Exactly these two names, in this order, are expected from the asset.
        assertEquals(Arrays.asList("广告", "故事"), types);

        int[] tabs = {R.id.m_home_ll, R.id.m_work_ll, R.id.task_ll, R.id.m_tool_ll, R.id.m_mine_ll};
        // shown[i] is the fragment expected for tabs[i], and i is also the pager page that tab
        // must select.
        Class<?>[] shown = {HomeFragment.class, MyRecordFragment2.class, TaskFragment.class,
                ToolsFragment.class, UserCenterFragment2.class};
        ViewPager pager = home.findViewById(R.id.viewpager);
        // On the default screen the text field and compose are where a user taps them; a new user's compose
        // asks for a sign-in.
        for (int id : new int[] {R.id.m_input_et, R.id.m_compose_tv}) {
            // Checked before any tab is tapped, on the screen a new user first sees.
            assertTrue(ScreensTest.reachable(home.findViewById(id)));
        }
        ((EditText) home.findViewById(R.id.m_input_et)).setText("你好");
        // Text is present but no session exists; assertNotNull fails if no LoginActivity start is
        // seen within 5000 ms.
        home.findViewById(R.id.m_compose_tv).performClick();
        assertNotNull(AppStarter.waitForStart(home, LoginActivity.class, 5000));
        for (int i = 0; i < tabs.length; i++) {
            assertTrue(ScreensTest.reachable(home.findViewById(tabs[i])));
            home.findViewById(tabs[i]).performClick();
            AppStarter.idle();
            // The whole window is checked after every switch, so a control covered by the new page
            // fails here.
            ScreensTest.assertControlsReachable(home.getWindow().getDecorView());
            assertEquals(i, pager.getCurrentItem());
            Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            // getItem(i) must give the listed fragment type, and its view must already exist after
            // the tab was shown.
            assertTrue(shown[i].isInstance(fragment));
            assertNotNull(fragment.getView());
        }
    }
}

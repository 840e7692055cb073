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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.CacheStore;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
        assertEquals(Boolean.TRUE,
                CacheStore.get(RuntimeEnvironment.getApplication(), "agree_permission", Boolean.FALSE));
        Activity home = AppStarter.next(splash);
        assertTrue(home instanceof HomeActivity);
        // Without storage access the sample-text categories come from the app's asset.
        List<String> types = new ArrayList<>();
        SamplesManager.instance().getTextSamplesType(new SamplesManager.TextSamplesTypeListener() {
            @Override
            public void onSuccess(TextSamplesType loaded) {
                for (TextSamplesType.ItemsBean type : loaded.getItems()) types.add(type.getName());
            }

            @Override
            public void onFail() {
            }
        });
        assertEquals(Arrays.asList("广告", "故事"), types);

        int[] tabs = {R.id.m_home_ll, R.id.m_work_ll, R.id.task_ll, R.id.m_tool_ll, R.id.m_mine_ll};
        Class<?>[] shown = {HomeFragment.class, MyRecordFragment2.class, TaskFragment.class,
                ToolsFragment.class, UserCenterFragment2.class};
        ViewPager pager = home.findViewById(R.id.viewpager);
        // On the default screen the text field and compose are where a user taps them; a new user's compose
        // asks for a sign-in.
        for (int id : new int[] {R.id.m_input_et, R.id.m_compose_tv}) {
            assertTrue(ScreensTest.reachable(home.findViewById(id)));
        }
        ((EditText) home.findViewById(R.id.m_input_et)).setText("你好");
        home.findViewById(R.id.m_compose_tv).performClick();
        assertNotNull(AppStarter.waitForStart(home, LoginActivity.class, 5000));
        for (int i = 0; i < tabs.length; i++) {
            assertTrue(ScreensTest.reachable(home.findViewById(tabs[i])));
            home.findViewById(tabs[i]).performClick();
            AppStarter.idle();
            ScreensTest.assertControlsReachable(home.getWindow().getDecorView());
            assertEquals(i, pager.getCurrentItem());
            Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            assertTrue(shown[i].isInstance(fragment));
            assertNotNull(fragment.getView());
        }
    }
}

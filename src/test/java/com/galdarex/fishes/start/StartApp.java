/*
 * Drives the app from its launcher through the consent dialog to the home screen and prints the
 * visible texts of each screen and each bottom tab, asserting nothing. The backend is started
 * first and never stopped. AppStarter does the launching, the dialog lookup, the idling of queued
 * work, the lookup of the next started activity and the text dumps.
 */
package com.galdarex.fishes.start;

import android.app.Activity;
import android.app.Dialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galdarex.fishes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not one of the tests: run it with
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}). It launches the
 * manifest's launcher, accepts the consent and prints what each screen shows up to HomeActivity,
 * with the backend stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        backend.Backend.start();
        Activity splash = AppStarter.launch();
        show(splash);
        Dialog consent = AppStarter.latestDialog();
        System.out.println("[dialog] " + AppStarter.texts(consent.getWindow().getDecorView()));
        System.out.println("-> accepting the consent");
        consent.findViewById(R.id.agreement).performClick();
        // Idling runs the work the consent click posted, so the next activity has been requested
        // before next(splash) looks for it.
        AppStarter.idle();
        Activity home = AppStarter.next(splash);
        show(home);
        // Same tab order as StartTest; each click should move the ViewPager to that tab's page.
        int[] tabs = {R.id.m_home_ll, R.id.m_work_ll, R.id.task_ll, R.id.m_tool_ll, R.id.m_mine_ll};
        for (int tab : tabs) {
            home.findViewById(tab).performClick();
            AppStarter.idle();
            ViewPager pager = home.findViewById(R.id.viewpager);
            // The adapter's item at the pager's current position is printed as the tab's fragment,
            // so the printed index shows which page each click selected.
            Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            System.out.println("[tab " + pager.getCurrentItem() + ": " + shown.getClass().getSimpleName() + "] "
                    + AppStarter.texts(shown.getView()));
        }
    }

    /**
     * Prints the activity's simple class name and every text under its window's decor view.
     */
    private static void show(Activity activity) {
        System.out.println("[" + activity.getClass().getSimpleName() + "] "
                + AppStarter.texts(activity.getWindow().getDecorView()));
    }
}

/*
 * Drives the app from launch with synthetic touch events on a 360 by 740 dp screen: accept the
 * consent, visit each of Home's tabs, then open the screens a few taps lead to. tap and the touch
 * check share press and lift, which send a down and then an up or a cancel to the window's root
 * view. A control therefore counts only if it is the view that actually takes the down. open pairs
 * a tap with AppStarter to bring up the started activity, and reachable comes from ScreensTest, so
 * both tests judge geometry the same way.
 */
package com.galdarex.fishes.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.bgmusic.SelectMusicActivity;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.tools.AudioCutActivity;
import com.galdarex.fishes.ui.tts.AnchorActivity;
import com.galdarex.fishes.ui.usercenter.LoginActivity;
import com.galdarex.fishes.ui.usercenter.OtherLoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A user's walk by touch from the launcher on a phone of 360 by 740 dp: the consent, Home's five tabs and the screens
 * a tap on them opens. On each, every shown control has a size, lies on the screen (or scrolls onto it) and is the
 * view a touch on its centre presses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneScreenWalkTest {
    @Test
    public void eachScreenNearTheStartTakesTouches() throws Exception {
        // Started here and never stopped in this class.
        backend.Backend.start();
        Activity splash = AppStarter.launch();
        Dialog consent = AppStarter.latestDialog();
        assertTakesTouches(consent.getWindow().getDecorView());
        tap(consent.findViewById(R.id.agreement));
        // The consent tap must come first, and the screen the splash starts must be HomeActivity
        // for this cast to hold.
        HomeActivity home = (HomeActivity) AppStarter.next(splash);

        int[] tabs = {R.id.m_home_ll, R.id.m_work_ll, R.id.task_ll, R.id.m_tool_ll, R.id.m_mine_ll};
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Walking from the last tab to the first leaves page 0 shown, which the help, music and
        // voice steps below rely on before the tool tab is tapped; each round also checks that tab
        // i selects page i.
        for (int i = tabs.length - 1; i >= 0; i--) {
            tap(home.findViewById(tabs[i]));
            assertEquals(i, pager.getCurrentItem());
            assertTakesTouches(home.getWindow().getDecorView());
        }

        tap(home.findViewById(R.id.m_help_tv)); // 使用提示
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTakesTouches(tips.getWindow().getDecorView());
        tap(tips.findViewById(R.id.m_sure_tv));
        // The tap on the confirm control must close the tips dialog, not merely be delivered.
        assertFalse(tips.isShowing());

        assertTakesTouches(open(home, home.findViewById(R.id.m_music_ll), SelectMusicActivity.class).getWindow().getDecorView());
        GridView voices = home.findViewById(R.id.anchor_gv); // the recent voices, then the cell that lists them all
        // getChildAt returns null when the last item isn't among the laid-out children, hence the
        // null check before reachable.
        View allVoices = voices.getChildAt(voices.getCount() - 1);
        assertTrue("the cell listing all voices isn't shown", allVoices != null && ScreensTest.reachable(allVoices));
        assertTakesTouches(open(home, allVoices, AnchorActivity.class).getWindow().getDecorView());

        tap(home.findViewById(R.id.m_tool_ll));
        RecyclerView audioTools = home.findViewById(R.id.audio_rv);
        // Tapping the tool tab first brings its page into view, so the RecyclerView's first row
        // can be tapped.
        View cut = open(home, audioTools.getChildAt(0), AudioCutActivity.class).getWindow().getDecorView();
        assertTakesTouches(cut);
        assertTrue("the cut range can't be dragged", ScreensTest.reachable(cut.findViewById(R.id.m_cut_view)));

        tap(home.findViewById(R.id.m_mine_ll));
        // No one is logged in at this point, so the user info row leads to LoginActivity.
        Activity login = open(home, home.findViewById(R.id.m_userinfo_ll), LoginActivity.class); // 点击登录
        assertTakesTouches(login.getWindow().getDecorView());
        assertTakesTouches(open(login, login.findViewById(R.id.mobile), OtherLoginActivity.class).getWindow().getDecorView());
    }

    /** Taps {@code control} and returns the screen of {@code type} that the tap starts. */
    private static Activity open(Activity from, View control, Class<? extends Activity> type) throws InterruptedException {
        // Pops one intent already queued on the source activity, so an earlier start isn't taken
        // for the one this tap causes.
        shadowOf(from).getNextStartedActivity(); // what was started before
        tap(control);
        // Waits up to 5000 ms for a start of the given type from the source, then has AppStarter
        // bring that screen up.
        return AppStarter.start(type, AppStarter.waitForStart(from, type, 5000));
    }

    /** A finger down and up on the centre of {@code view}, once it is scrolled onto the screen. */
    private static void tap(View view) {
        lift(view, press(view), MotionEvent.ACTION_UP);
    }

    /** Each shown control under {@code root} that a finger can reach is pressed by a touch on its centre. */
    private static void assertTakesTouches(View root) {
        StringBuilder missed = new StringBuilder();
        collectMissed(root, missed);
        assertTrue("can't be touched:" + missed, missed.length() == 0);
    }

    private static void collectMissed(View view, StringBuilder out) {
        // A hidden view, or one on a pager page that isn't shown, is skipped with all its
        // children, since a finger can't reach them.
        if (view.getVisibility() != View.VISIBLE || !onCurrentPage(view)) {
            return;
        }
        if (view.hasOnClickListeners()) {
            String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
            if (!ScreensTest.reachable(view)) {
                out.append(' ').append(name).append(" (").append(view.getWidth()).append('x').append(view.getHeight())
                        .append(", off the screen or no size)");
            } else {
                // Only views that pass reachable get a real touch, because a down on a view with
                // no size or off the screen would land on something else.
                int[] centre = press(view);
                // If a view drawn above takes the down at the centre, this one never becomes
                // pressed, and it is reported as covered.
                if (!view.isPressed()) {
                    out.append(' ').append(name).append(" (covered)");
                }
                // Cancelling instead of lifting clears the pressed state without a click, so the
                // check runs no control's action.
                lift(view, centre, MotionEvent.ACTION_CANCEL);
            }
        }
        // Children of a clickable group are checked as well, since each may have its own listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectMissed(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Scrolls {@code view} onto the screen and puts a finger down on its centre; returns that point in its window. */
    private static int[] press(View view) {
        // With immediate true, each scrolling ancestor scrolls at once, so the location read after
        // idling is where the view now sits.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        AppStarter.idle();
        int[] at = new int[2];
        // Window coordinates fit because the events go to the root view, whose origin is the
        // window's.
        view.getLocationInWindow(at);
        at[0] += view.getWidth() / 2;
        at[1] += view.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // Inside a scrolling container a view shows pressed only after the tap timeout. Running
        // the looper 10 ms past it (110 ms for a 100 ms timeout) makes isPressed reliable for
        // collectMissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 10));
        return at;
    }

    /** Ends the touch that {@link #press} began at {@code at}: lifted (a tap) or cancelled (no click). */
    private static void lift(View view, int[] at, int action) {
        long now = SystemClock.uptimeMillis();
        // Sent at the same point as the down, so an up here is a click on the view that took the
        // down.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
        AppStarter.idle();
    }

    /** False for a view on a page of a ViewPager that isn't the one shown. */
    private static boolean onCurrentPage(View view) {
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            // Pages sit side by side, and the pager scrolls so that the shown page's left edge
            // equals its scrollX. With pages 1080 px wide, page 2 has left 2160 and counts as
            // shown only at scrollX 2160.
            if (child.getParent() instanceof ViewPager && child.getLeft() != ((ViewPager) child.getParent()).getScrollX()) {
                return false;
            }
        }
        return true;
    }
}

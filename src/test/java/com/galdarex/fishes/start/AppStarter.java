/*
 * Robolectric helpers that start the app's activities one after another, as the system would.
 * launch signs the package and builds the launcher activity. next and open follow the intents an
 * activity started, and start builds each one after freshStatics has reset statics left by earlier
 * tests. idle, waitUntil and waitForStart poll the main looper, while latestDialog and texts read
 * what is on screen.
 */
package com.galdarex.fishes.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.main.HomeActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app the way a phone does: the manifest's launcher, then the activities it starts. */
public final class AppStarter {
    private AppStarter() {
    }

    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // An installed app is signed; Robolectric's package carries no certificate until given one.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] {new Signature("fishes-host-certificate".getBytes())};
        // Only activities in this package that answer MAIN with the LAUNCHER category are found;
        // the first is built, and an empty result throws.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        Class<?> launcher = Class.forName(found.get(0).activityInfo.name);
        return start(launcher.asSubclass(Activity.class), main);
    }

    /** Starts {@code type} with {@code intent}; a null intent (nothing started it) fails. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // open and next pass on whatever they found, so a start that never happened fails here
        // with the type's name.
        if (intent == null) {
            throw new AssertionError(type.getSimpleName() + " not started");
        }
        // Reset before each build, because the new activity may use these statics in its first
        // click or toast.
        freshStatics();
        // setup drives the activity through create, start and resume until it is visible, and the
        // idle then runs what those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the app as a phone does, accepts the privacy consent and returns HomeActivity. */
    public static HomeActivity openHome() throws ClassNotFoundException {
        Activity splash = launch();
        // The launcher's latest dialog must hold the agreement view; otherwise findViewById
        // returns null and the click throws.
        latestDialog().findViewById(R.id.agreement).performClick();
        idle();
        Activity home = next(splash);
        // Also catches a null from next when the consent started nothing.
        if (!(home instanceof HomeActivity)) {
            throw new AssertionError("the consent leads to " + home);
        }
        return (HomeActivity) home;
    }

    /** Follows the activity that {@code from} started, if any. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        // Robolectric hands out each started intent only once, so the same start is never followed
        // twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // The class named by the intent's component is built with that same intent.
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        return start(type.asSubclass(Activity.class), intent);
    }

    /**
     * Clears what the app keeps in statics from an earlier test of the same run, whose application and main
     * looper are gone: ButterKnife's one-click-per-frame switch (a test ending right after a click leaves it
     * off) and ToastUtil's shared Toast (made for the earlier application, its toasts would not show here).
     */
    public static void freshStatics() {
        try {
            // Set back to true on the static field, so the first click in the new test is not
            // swallowed.
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class
                    .getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
            java.lang.reflect.Field toast = app.prefs.ToastUtil.class.getDeclaredField("toast");
            toast.setAccessible(true);
            toast.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails every test that starts an activity, instead of
            // leaving stale state behind.
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        // Runs every task already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until {@code done} holds or the time is up. */
    public static void waitUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        // Polls every 20 ms and does not report a timeout; a final idle after the loop runs what
        // the last check let through, whether or not done held.
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** The next start of {@code type} from {@code from} within the time, skipping other starts; null if none. */
    public static Intent waitForStart(Activity from, Class<?> type, long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        // The do-while makes at least one pass, so a start already queued is found even with a
        // zero time.
        do {
            idle();
            Intent next;
            // Drains the queue of started intents and drops those for other types, so a skipped
            // start cannot be found later.
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                // Intents without a component are skipped as well.
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < until);
        return null;
    }

    /** Taps {@code view} on {@code from} and opens the screen of {@code type} that the tap starts. */
    public static <T extends Activity> T open(Activity from, View view, Class<T> type) throws InterruptedException {
        view.performClick();
        // Waits 5 seconds; if nothing of that type started, start throws "<Type> not started".
        return start(type, waitForStart(from, type, 5000));
    }

    /** From Home: the Mine tab, then its row {@code row}; the screen of {@code type} that the row opens. */
    public static <T extends Activity> T openFromMine(HomeActivity home, int row, Class<T> type)
            throws InterruptedException {
        // Mine's tab is opened and idled first so that its row exists when it is looked up.
        home.findViewById(R.id.m_mine_ll).performClick();
        idle();
        return open(home, home.findViewById(row), type);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the visible views under {@code root}, in order. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        // Each non-empty text gets " | " after it and newlines become spaces, so views "A" and "B"
        // give "A | B |" once trimmed.
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view also hides its children, because the walk does not descend below it.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text.toString().replace('\n', ' ')).append(" | ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}

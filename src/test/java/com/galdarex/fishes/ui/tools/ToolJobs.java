/*
 * Shared steps for the tool tests. They prepare remote settings and permissions, sign in a VIP
 * user and open a tool tile from Home. They also make input files with Java 2D, espeak-ng and
 * ffmpeg, answer the media picker and wait for the app. Most helpers act on the Robolectric
 * application and its shadows, so they must run inside a Robolectric test. External programs go
 * through run(), which fails the test on a nonzero exit. waitFor wraps AppStarter.waitUntil so a
 * test can chain a wait and a tap.
 */
package com.galdarex.fishes.ui.tools;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Process;

import androidx.recyclerview.widget.RecyclerView;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;

import app.prefs.CacheStore;

import com.galdarex.fishes.R;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.usercenter.MemberScreen;
import com.galdarex.fishes.ui.usercenter.SignedInUser;
import com.galdarex.fishes.util.CommonUtils;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backend.Backend;
import backend.PayCommands;

import org.robolectric.RuntimeEnvironment;

/** What the tests of the text, speech and recording tools share: the user's grants, inputs they make, waiting. */
public final class ToolJobs {
    private ToolJobs() {
    }

    /**
     * The settings the server hands out for these tools (as RemoteConfig caches them), with the storage on the
     * backend stand-in; extra pairs ("key", "value", ...) are added.
     */
    static void remoteConfig(String... extra) throws Exception {
        // All values are strings, as the cached settings hold them. ossHost is built from the
        // value of the system property named by Backend.PROPERTY, so the backend must be started
        // before this is called.
        JsonObject config = new JsonObject();
        config.addProperty("ossHost", System.getProperty(Backend.PROPERTY) + "/oss");
        config.addProperty("extractCopyFileSize", "104857600");
        config.addProperty("extractCopyFileTime", "3600000");
        config.addProperty("recognizerNumbers", "10");
        config.addProperty("copyExtractionLimit", "5");
        config.addProperty("waterMarkVip", "20");
        config.addProperty("takePictureFreeTime", "3");
        // Pairs are read two at a time, and a trailing key without a value is ignored; for
        // example, three arguments add only the first pair. A key already set is replaced with the
        // new value.
        for (int i = 0; i + 1 < extra.length; i += 2) config.addProperty(extra[i], extra[i + 1]);
        CacheStore.put(RuntimeEnvironment.getApplication(), "remote_config", config.toString());
        // Clears RemoteConfig's static instance field by reflection, so a settings object created
        // before this call is not kept.
        Field instance = RemoteConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Signs in with a phone code from Home (SignedInUser), orders VIP on its VIP screen and pays the order (the
     * test's own call on the backend); the app's rights refresh then reads the VIP from the backend.
     */
    public static void payingUser(HomeActivity home, String phone) {
        // Order matters: sign-in, then the order through the VIP screen, then marking it paid on
        // the backend, and only then the rights refresh. If the refresh does not report VIP, the
        // test fails at once.
        SignedInUser.signIn(home, phone);
        PayCommands.markPaid(MemberScreen.orderThroughScreen(0, "确认协议并支付30元"));
        if (!MemberScreen.refreshRightsSaysVip()) throw new AssertionError("not VIP after the paid order");
    }

    /** From Home: the Tools tab, a tap on tile {@code position} of the grid {@code grid}; the screen the tile started. */
    public static <T extends Activity> T openTile(HomeActivity home, int grid, int position, Class<T> screen) throws Exception {
        // m_tool_ll switches Home to the Tools tab; idling lets the grid lay out so its view
        // holders exist.
        home.findViewById(R.id.m_tool_ll).performClick();
        AppStarter.idle();
        RecyclerView.ViewHolder tile = ((RecyclerView) home.findViewById(grid)).findViewHolderForAdapterPosition(position);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so a
        // tile off screen or past the list's end fails with a clear message here.
        if (tile == null) throw new AssertionError("tile " + position + " is not laid out on the Tools tab");
        return AppStarter.open(home, tile.itemView, screen);
    }

    /** The app as installed (signed), and the user grants all-files access (system settings), the microphone and the camera. */
    static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // Writes a signature directly into the package info held by the shadow package manager, so
        // code that reads the app's signatures finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("fishes-host-certificate".getBytes())};
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // All-files access is an app-op rather than a runtime permission, so it is set through the
        // AppOpsManager shadow for this process's uid and package.
        shadowOf(ops).setMode("android:manage_external_storage", Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
    }

    /** What HomeActivity does at the start once storage is granted: the app's folders. */
    static void appDirectories() {
        CommonUtils.createAppDirectories();
    }

    /** A white PNG of the given size with one line of black text in the middle, drawn by Java's own 2D graphics. */
    static File textPicture(String text, int width, int height, int fontSize) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, fontSize));
        // The text is centred horizontally by its measured width. The baseline sits at (height +
        // fontSize) / 2, so for example height 100 and font size 20 put it at 60.
        g.drawString(text, (width - g.getFontMetrics().stringWidth(text)) / 2, (height + fontSize) / 2);
        g.dispose();
        File file = File.createTempFile("text", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Speech of text by espeak-ng, as 16 kHz mono WAV. */
    static File speech(String text) throws Exception {
        File raw = File.createTempFile("speech", ".wav");
        File wav = File.createTempFile("speech16k", ".wav");
        // espeak-ng writes at its own sample rate. ffmpeg then resamples to 16000 Hz and one
        // channel, and -y lets it overwrite the empty temp file that createTempFile made.
        run("espeak-ng", "-v", "en-us", "-s", "130", "-w", raw.getPath(), text);
        run("ffmpeg", "-loglevel", "error", "-y", "-i", raw.getPath(), "-ar", "16000", "-ac", "1", wav.getPath());
        return wav;
    }

    /** The length in seconds that ffprobe reads from a media file. */
    static double seconds(File file) throws Exception {
        // csv=p=0 prints the bare number, so trimming the trailing newline leaves text that
        // parseDouble can read.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).trim());
    }

    /**
     * Standard error is merged into the output, so a failure message carries the tool's own error
     * text. The output is read to its end before waitFor, so the process never blocks on a full
     * pipe.
     */
    static String run(String... command) throws Exception {
        java.lang.Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new AssertionError(String.join(" ", command) + ": " + out);
        return out;
    }

    /** The media picker's answer to the activity's last request: the user picked this file. */
    static void pick(Activity activity, File file, int mediaType) {
        // Takes the activity's next startActivityForResult intent and requires it to target
        // PickerActivity, so a wrong request fails instead of getting a picker result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!PickerActivity.class.getName().equals(request.getComponent().getClassName())) {
            throw new AssertionError("expected the picker, got " + request);
        }
        ArrayList<Media> chosen = new ArrayList<>();
        chosen.add(new Media(file.getPath(), file.getName(), file.length(), mediaType));
        // Answers that same request with RESULT_CODE and the one chosen Media under EXTRA_RESULT.
        shadowOf(activity).receiveResult(request, PickerActivity.RESULT_CODE,
                new Intent().putParcelableArrayListExtra(PickerActivity.EXTRA_RESULT, chosen));
    }

    static boolean waitFor(BooleanSupplier done, long millis) {
        // AppStarter.waitUntil runs the main looper once more after the check, as it runs between a user's taps: a
        // tap's debounce (butterknife's) is lifted there, so a click right after a wait that held at once is not lost.
        try {
            AppStarter.waitUntil(done, millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Re-reads the condition after the wait, so the result reflects whether it holds now,
        // whether the wait ended by success or by timeout.
        return done.getAsBoolean();
    }
}

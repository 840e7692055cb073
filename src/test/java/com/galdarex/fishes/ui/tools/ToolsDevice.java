/*
 * Static helpers that the tool tests import wholesale. They grant all-files access and set up a
 * player that prepares any file, make and probe media with ffmpeg and ffprobe, and post a chosen
 * audio file on RxBus. They also click a view by its text and run the main looper. The private
 * run() appends the exit code after a newline, and make and probe check for the "\n0" ending.
 * Posts and clicks only take effect once idle() has run the main looper.
 */
package com.galdarex.fishes.ui.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.hwangjr.rxbus.RxBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the tool tests share: the phone's storage, media framework and guest sign-in, and ffmpeg/ffprobe to make and read files. */
final class ToolsDevice {
    private ToolsDevice() {
    }

    /** The all-files access the tools ask for, granted; the device's player plays every file (see ProbedMetadataRetriever for its metadata reader). */
    static void prepare() {
        // The same app-op grant as ToolJobs.grantPermissions, without the runtime permissions or
        // the signature.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                "android:manage_external_storage", android.os.Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Every source reports 1000 ms and no preparation delay, so the player prepares any path.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** A file made by ffmpeg from a lavfi source (e.g. "sine=f=440:d=3") with further output arguments. */
    static File make(String name, String source, String... output) throws Exception {
        // Files go into the Music folder of the emulated external storage; mkdirs simply returns
        // false when the folder already exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        File file = new File(dir, name);
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source));
        args.addAll(Arrays.asList(output));
        args.add(file.getPath());
        // Only the ending is checked: the process must have exited with 0.
        assertTrue(run(args).endsWith("\n0"));
        return file;
    }

    /** One ffprobe entry (e.g. "format=duration", "stream=channels"), first value. */
    static String probe(File file, String entry, String... inputFormat) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        args.addAll(Arrays.asList(inputFormat));
        args.addAll(Arrays.asList("-show_entries", entry, "-of", "csv=p=0", file.getPath()));
        String out = run(args);
        if (!out.endsWith("\n0")) throw new IllegalStateException(out);
        // Cuts off the exit-code line, then takes the first value whether values are split by
        // lines or commas; for example, "2.000000\n0" gives "2.000000".
        return out.substring(0, out.lastIndexOf('\n')).trim().split("[\n,]")[0];
    }

    /** The mean volume (dB) ffmpeg's volumedetect measures. */
    static double meanVolume(File file, String... inputFormat) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner"));
        args.addAll(Arrays.asList(inputFormat));
        args.addAll(Arrays.asList("-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-"));
        String out = run(args);
        int at = out.indexOf("mean_volume: ");
        // Reads the text between "mean_volume: " (13 characters) and the next " dB"; for example,
        // "mean_volume: -20.5 dB" gives -20.5.
        return Double.parseDouble(out.substring(at + 13, out.indexOf(" dB", at)));
    }

    /**
     * Input options for headerless signed 16-bit little-endian PCM at 16 kHz mono, passed as
     * inputFormat to probe or meanVolume.
     */
    static final String[] PCM = {"-f", "s16le", "-ar", "16000", "-ac", "1"};

    private static String run(List<String> args) throws Exception {
        Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
        }
        // The exit code follows a newline so callers can test the ending. Unlike ToolJobs.run, a
        // failure does not throw here.
        return new String(out.toByteArray(), StandardCharsets.UTF_8) + "\n" + process.waitFor();
    }

    /** The choice the audio select screen posts for a device file. */
    static void choose(File file) {
        Mp3Info info = new Mp3Info();
        info.setUrl(file.getPath());
        // Only the last extension is dropped; for example, "a.b.mp3" becomes "a.b".
        info.setTitle(file.getName().replaceFirst("\\.[^.]+$", ""));
        info.setFileName(file.getName());
        // Seconds from ffprobe become rounded milliseconds; a file that ffprobe cannot read counts
        // as 0.
        info.setDuration(Math.round(Double.parseDouble(uncheckedProbe(file)) * 1000));
        TagMessage message = new TagMessage("update_audio");
        message.setMp3Info(info);
        // Posted under the tag "refresh" as an "update_audio" message, then idled so anything the
        // post queued on the main looper has run before this returns.
        RxBus.get().post("refresh", message);
        idle();
    }

    private static String uncheckedProbe(File file) {
        try {
            return probe(file, "format=duration");
        } catch (Exception e) {
            return "0"; // not a media file
        }
    }

    /** Clicks the first view under {@code view} whose text is {@code text}; whether there was one. */
    static boolean click(View view, String text) {
        // Searches depth-first: the view itself, then each child in order. The first match is
        // clicked and the search stops, and the result is performClick's, which is false if no
        // click listener ran.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean waitFor(BooleanSupplier done) {
        // The 30 s bound the tool tests use by default.
        return ToolJobs.waitFor(done, 30000);
    }
}

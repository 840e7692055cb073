package com.galdarex.fishes.api.session;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.ListView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.PlayerService;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.play.PlayActivity2;
import com.galdarex.fishes.util.PathConfig;
import com.hwangjr.rxbus.RxBus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Works saved the way TTsSettingsActivity2 saves them (TTSDataManager.saveRecord), for the works tests. */
public final class SavedWorks {
    private static int count;
    /** The player service that the last tap on a works row started, and the player that it opened. */
    private static ServiceController<PlayerService> service;
    private static ActivityController<PlayActivity2> player;

    private SavedWorks() {
    }

    /** All-files access, which the works list asks for before it reads the database. */
    public static void grantStorage() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Saves a work whose mixed audio is {@code seconds} of tone made by ffmpeg; returns it as the list reads it. */
    public static TrackInfo save(String title, String text, String anchor, double seconds) throws Exception {
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + (count++);
        new File(PathConfig.voiceDataDirPath()).mkdirs();
        String mix = PathConfig.voiceDataDirPath() + "." + stamp + "mix.mp3";
        tone(mix, seconds);
        String voice = PathConfig.voiceDataDirPath() + stamp + ".mp3";
        tone(voice, seconds);
        TrackInfo work = new TrackInfo();
        work.voiceId = text;
        work.voicePerson = text.length();
        work.rawPcmFileName = anchor;
        work.choiceMusic = voice;
        work.checkStatus = mix;
        work.mixOldFileName = PathConfig.voiceDataDirPath() + "." + stamp + "oldmix.mp3";
        work.delAd = title;
        work.anchorCollection = title + "_" + stamp + ".mp3";
        work.duration = seconds * 1000;
        work.lrcPath = "";
        work.description = "";
        work.singer = "";
        work.recordName = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + count * 1000L));
        work.authorId = AccountSession.userId;
        TTSDataManager.getInstance(RuntimeEnvironment.getApplication()).saveRecord(work);
        RxBus.get().post("refresh", new TagMessage("save_file")); // as the app's own saves tell the works list
        AppStarter.idle();
        for (TrackInfo saved : TTSDataManager.getInstance(RuntimeEnvironment.getApplication()).getAllRecordsByTime()) {
            if (work.recordName.equals(saved.recordName)) return saved;
        }
        throw new AssertionError("work not saved");
    }

    /** Home's works tab, a tap on a work's row (0: the newest): its player (PlayActivity2), which plays for a second. */
    public static PlayActivity2 openFromWorksList(HomeActivity home, int row) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        if (player != null && player.get().getApplication() == app) { // the user leaves the last player first
            leavePlayer();
        }
        home.findViewById(R.id.m_work_ll).performClick();
        ListView list = home.findViewById(R.id.m_record_lv);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent open = AppStarter.waitForStart(home, PlayActivity2.class, 5000);
        // Robolectric only records the start and stop of the service that the player starts and the tap stops;
        // the last one ends and a new one is created first, as on a phone.
        if (service != null && service.get().getApplication() == app) service.destroy();
        service = Robolectric.buildService(PlayerService.class, new Intent(app, PlayerService.class)).create().startCommand(0, 1);
        AppStarter.freshStatics();
        player = Robolectric.buildActivity(PlayActivity2.class, open).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return player.get();
    }

    /** The user leaves the last player with its back button. */
    public static void leavePlayer() {
        player.get().findViewById(R.id.m_back_iv).performClick();
        player.pause().stop().destroy();
    }

    public static void tone(String path, double seconds) throws Exception {
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-ac", "1", "-ar", "16000", path);
    }

    /** The duration ffprobe reads, in seconds. */
    public static double probe(String path) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", path).trim());
    }

    private static String run(String... command) throws Exception {
        java.lang.Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new AssertionError(String.join(" ", command) + ": " + out);
        return out;
    }
}

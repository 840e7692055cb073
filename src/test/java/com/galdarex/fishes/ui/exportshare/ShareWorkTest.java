/*
 * Tests the player's share button end to end. The first test signs in, pays a membership order
 * through the member screen and confirms VIP. It then saves a work, opens it from the works list
 * and picks cloud sharing. Once the share ends with the WeChat failure toast, the stored record
 * must carry a backend id and review flags. The backend's share page and audio URL are then
 * fetched over HTTP and checked against the work. The second test opens the player directly on a
 * multi-voice work and expects a refusal toast with nothing uploaded.
 */
package com.galdarex.fishes.ui.exportshare;

import static com.galdarex.fishes.ui.usercenter.MemberScreen.orderThroughScreen;
import static com.galdarex.fishes.ui.usercenter.MemberScreen.refreshRightsSaysVip;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.signIn;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.request.WorkApi;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.bl.bizinterface.model.Data;
import com.galdarex.fishes.business.rxbus.PlayerService;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.play.PlayActivity2;
import com.galdarex.fishes.ui.usercenter.SignedInUser;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import backend.PayCommands;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The player's share button uploads the work, registers and shares it on the backend, whose link opens the work. */
@RunWith(RobolectricTestRunner.class)
public class ShareWorkTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void sharedWorkGetsALinkThatPlaysIt() throws Exception {
        HomeActivity home = AppStarter.openHome();
        signIn(home, "13900001901");
        SignedInUser.loadRemoteConfig();
        // markPaid settles the order made through the member screen on the backend, so the rights
        // refresh that follows can report VIP.
        PayCommands.markPaid(orderThroughScreen(0, "确认协议并支付30元")); // sharing is for members: the test's own call pays
        assertTrue(refreshRightsSaysVip());
        SavedWorks.grantStorage();
        TrackInfo work = SavedWorks.save("分享作品", "这是一段要分享的配音。", "晓晓", 2);
        // Robolectric's MediaPlayer needs media info for each data source. This provider gives
        // every source 2000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        PlayActivity2 player = SavedWorks.openFromWorksList(home, 0);

        player.findViewById(R.id.m_share_iv).performClick();
        // Idling runs the click's posted work, so the choice dialog exists before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.m_sure_tv).performClick(); // share to the cloud (the other button exports mp3)
        // WeChat's SDK stand-in is not installed: the code's own message ends the share.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                waitFor(() -> ShadowToast.showedToast("微信分享失败，请重试")));

        // getAllRecordsByTime lists the newest record first, so index 0 is the work just shared.
        TrackInfo shared = TTSDataManager.getInstance(player).getAllRecordsByTime().get(0);
        assertEquals(work.recordName, shared.recordName);
        // A positive uploadStatus is the id the backend assigned. The request below passes it back
        // to fetch the work.
        assertTrue("work id " + shared.uploadStatus, shared.uploadStatus > 0);
        assertEquals("under review", 1, shared.musicVolumeRatio);
        assertEquals(0, shared.loopTime);

        // The link the backend made for the work, as the share service lists the work.
        AtomicReference<String> reply = new AtomicReference<>();
        // Both failure callbacks put a message into the same reference, so the wait below ends on
        // failure too instead of timing out.
        new WorkApi(player).requestWork(String.valueOf(shared.uploadStatus), new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                reply.set(result);
            }

            @Override
            public void onFailed(String message) {
                reply.set("failed: " + message);
            }

            @Override
            public void onFailed(String code, String message) {
                reply.set("failed: " + message);
            }
        });
        assertTrue(waitFor(() -> reply.get() != null));
        Data data = new Gson().fromJson(reply.get(), Data.class);
        // Only the first entry of the reply's data list is read. The link must point at the
        // running backend, whose base URL Backend publishes as a system property.
        String link = data.data.get(0).shareurl;
        assertTrue(link, link.startsWith(System.getProperty(Backend.PROPERTY)));

        String page = new String(get(link), StandardCharsets.UTF_8);
        // The page must show the work's title and embed pathUrl as a src attribute; the same URL
        // is downloaded next.
        assertTrue(page, page.contains("分享作品") && page.contains("src=\"" + shared.pathUrl + "\""));
        File audio = File.createTempFile("shared", ".mp3");
        Files.write(audio.toPath(), get(shared.pathUrl));
        // The audio on the backend must match the local work's length within 0.1.
        assertEquals(SavedWorks.probe(work.checkStatus), SavedWorks.probe(audio.getPath()), 0.1);
    }

    /** Only single-voice works are shared: a multi-role work stops with the code's own message, before any upload. */
    @Test
    public void multiRoleWorkIsNotShared() throws Exception {
        SavedWorks.grantStorage();
        // The voice argument holds two names joined by ';', which gives a multi-role work.
        SavedWorks.save("多人配音", "甲：你好。乙：你好。", "晓晓;云希", 2);
        PlayActivity2 player = openPlayer();
        player.findViewById(R.id.m_share_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("录音或多人配音作品暂不支持分享", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // uploadStatus stays 0, showing the refusal came before anything reached the backend.
        assertEquals(0, TTSDataManager.getInstance(player).getAllRecordsByTime().get(0).uploadStatus);
    }

    /**
     * Any status other than 200 fails the test with the URL as the message. The whole body is read
     * into memory.
     */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Opens the first saved work in the player as a row of the works list does. */
    private static PlayActivity2 openPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, PlayActivity2.class).putExtra("data", new ArrayList<TrackInfo>()).putExtra("pos", 0);
        // PlayerService is created and given a start command before the activity is built, so it
        // is already running when the player starts.
        Robolectric.buildService(PlayerService.class, new Intent(app, PlayerService.class)).create().startCommand(0, 1);
        PlayActivity2 player = Robolectric.buildActivity(PlayActivity2.class, open).setup().get();
        // Advancing the main looper by 1000 ms runs delayed start-up work before the player is
        // returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return player;
    }
}

/*
 * Drives the watermark-removal tool end to end against a backend that the class starts once and
 * stops after all tests. The single test waits for RemoteConfig to answer, signs in a paying user
 * and opens the tool's tile. It then pastes two texts through paste(). A plain sentence must draw
 * the failure toast and start nothing. A link must reach the success toast, a rename dialog and an
 * ExportActivity intent whose TrackInfo points at the downloaded file, which ffprobe then checks
 * for length and codec.
 */
package com.galdarex.fishes.ui.tools;

import static com.galdarex.fishes.ui.tools.ToolsDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.request.ApiConfigLoader;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.exportshare.ExportActivity;

import java.io.File;
import java.util.HashMap;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J18: a pasted short-video link is parsed by the backend, its clip downloaded and handed to export; a non-link is refused. */
@RunWith(RobolectricTestRunner.class)
public class RemoveMarkTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the whole class, so every test shares one backend; stopBackend releases
        // it after the last test.
        Backend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Puts text on the system clipboard and taps the paste control. A consent dialog may show on a
     * paste: if the latest dialog is showing and holds a view reading "同意", that view is tapped
     * and the looper idled again. The closing assert requires tv_copy_url to hold exactly the
     * pasted text, so an unanswered dialog fails here rather than at a later step.
     */
    private static void paste(RemoveMarkActivity tool, String text) {
        ((ClipboardManager) tool.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        tool.findViewById(R.id.tv_copy_url).performClick();
        idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing() && click(consent.getWindow().getDecorView(), "同意")) idle();
        assertEquals(text, ((TextView) tool.findViewById(R.id.tv_copy_url)).getText().toString());
    }

    @Test
    public void linkIsParsedDownloadedAndExported() throws Exception {
        prepare();
        // A one-slot array, because the anonymous callback can only write through an effectively
        // final reference. Either the config map or the failure text fills it, so the wait ends on
        // success and failure alike.
        Object[] loaded = new Object[1];
        RemoteConfig.getInstance().requestConfig(new ApiConfigLoader.ApiConfigCallback() {
            @Override
            public void onMapLoaded(HashMap<String, String> configMap) {
                loaded[0] = configMap;
            }

            @Override
            public void onFailed(String descInfo) {
                loaded[0] = descInfo;
            }
        });
        // Holds Home back until the settings request has answered; which of the two callbacks
        // fired is not checked.
        assertTrue(waitFor(() -> loaded[0] != null));
        HomeActivity home = AppStarter.openHome();
        ToolJobs.payingUser(home, "13900000301");
        RemoveMarkActivity tool = ToolJobs.openTile(home, R.id.video_rv, 2, RemoveMarkActivity.class);

        // The refusal case comes first: the text holds no URL, so the play_layout tap must end in
        // the failure toast and start no activity.
        paste(tool, "看看这个 不是链接");
        tool.findViewById(R.id.play_layout).performClick();
        String refused = tool.getString(R.string.解析失败);
        assertTrue(waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(tool).getNextStartedActivity());

        // The same screen is reused; paste replaces both the clipboard and the field's text.
        paste(tool, "https://v.example.com/s/AbC123/");
        tool.findViewById(R.id.play_layout).performClick();
        String done = tool.getString(R.string.去水印成功);
        // The latest toast text is the assertion message, so a failure shows which toast appeared
        // instead.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast())));
        Dialog rename = ShadowDialog.getLatestDialog();
        // Confirming the rename dialog is the step that must start the export screen.
        rename.findViewById(R.id.m_sure_tv).performClick();
        Intent export = shadowOf(tool).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        // The TrackInfo's checkStatus field carries the path of the downloaded clip.
        TrackInfo track = (TrackInfo) export.getSerializableExtra("key_tts_data");
        File video = new File(track.checkStatus);
        // The clip must last about two seconds (within 0.1 s) and be encoded as mpeg4.
        assertEquals(2.0, Double.parseDouble(probe(video, "format=duration")), 0.1);
        assertEquals("mpeg4", probe(video, "stream=codec_name"));
    }
}

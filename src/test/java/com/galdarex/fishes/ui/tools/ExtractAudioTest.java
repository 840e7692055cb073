/*
 * Runs the video-to-text tool end to end against the backend, which is started once for the class.
 * The test builds a real MP4 whose sound track is synthesised speech, opens the tool from Home's
 * video grid and picks the clip. It then waits for the recognised text, confirms it, and checks
 * that Home is started with the text stored under "cache". ExtractCopyTest reuses video for its
 * link and local-video tabs.
 */
package com.galdarex.fishes.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;

import app.prefs.ChannelConfig;

import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.start.AppStarter;

import java.io.File;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** J14: the speech of a video file becomes text through the backend's extraction (upload, c=13015, c=1053) and goes Home. */
@RunWith(RobolectricTestRunner.class)
public class ExtractAudioTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** A short video whose sound track is espeak-ng's speech of text. */
    static File video(String text) throws Exception {
        File speech = ToolJobs.speech(text);
        File video = File.createTempFile("clip", ".mp4");
        // Takes a 160x120 black picture at 10 fps from lavfi plus the speech; -shortest ends the
        // clip with the shorter input, which is the speech, so the video lasts as long as the
        // spoken text.
        ToolJobs.run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "color=black:s=160x120:r=10",
                "-i", speech.getPath(), "-shortest", "-c:v", "mpeg4", "-c:a", "aac", video.getPath());
        // The device's media framework reads its length.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(ToolJobs.seconds(video) * 1000)));
        return video;
    }

    @Test
    public void videoSpeechBecomesTextAndGoesHome() throws Exception {
        ToolJobs.remoteConfig();
        ToolJobs.grantPermissions();
        HomeActivity start = AppStarter.openHome();
        ToolJobs.payingUser(start, "13900000101");
        ToolJobs.appDirectories();
        // This clip is picked through the picker below and read back by the media shadow under the
        // same path.
        File clip = video("welcome to the world");
        // Video tile 6: video to text.
        ExtractAudioActivity screen = ToolJobs.openTile(start, R.id.video_rv, 6, ExtractAudioActivity.class);
        screen.findViewById(R.id.m_add_ll).performClick();
        ToolJobs.pick(screen, clip, 3);
        EditText result = screen.findViewById(R.id.m_result_et);
        // The message is the latest toast, so a wait that runs out shows the app's error; 60 s
        // allows for upload and recognition on the backend.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                ToolJobs.waitFor(() -> result.getText().length() > 0, 60000));
        // Only one word of the phrase is required, since recognition need not return the sentence
        // exactly.
        assertTrue(result.getText().toString(), result.getText().toString().contains("world"));

        screen.findViewById(R.id.m_sure_tv).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Confirming is what puts the result into preferences under "cache", where Home picks it
        // up.
        assertEquals(result.getText().toString(), ChannelConfig.getValue(screen, "cache", ""));
    }
}

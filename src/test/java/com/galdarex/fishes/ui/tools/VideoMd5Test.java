/*
 * Tests the video MD5 tool reached from Home's video tiles, using a shadow metadata retriever and
 * one backend for the whole class. Each test calls prepare, signs in a paying user, makes a clip,
 * and picks it through a delivered picker result. It waits until the old MD5 shows, then confirms
 * and waits for statusText. The first test checks that the copy's digest differs while ffprobe
 * reads the same duration and codec, and that the dialog's button starts ExportActivity. The
 * second test uses an extensionless file in a dotted folder and expects a showing dialog.
 */
package com.galdarex.fishes.ui.tools;

import static com.galdarex.fishes.ui.tools.ToolsDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dmcbig.mediapicker.entity.Media;
import com.galdarex.fishes.R;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.exportshare.ExportActivity;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J19: a picked video is copied under a new MD5, still a video ffprobe reads, and handed to export. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProbedMetadataRetriever.class)
public class VideoMd5Test {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static String md5(File file) throws Exception {
        // Reads the whole file into memory, then formats the 16-byte digest as an unsigned number
        // padded to 32 hex digits. A digest whose first byte is 0x0a therefore prints as 0a rather
        // than losing its leading zero.
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void copyHasANewMd5AndStillPlays() throws Exception {
        prepare();
        HomeActivity home = AppStarter.openHome();
        ToolJobs.payingUser(home, "13900000201");
        File clip = make("video.mp4", "testsrc=size=160x120:rate=10:duration=2", "-c:v", "mpeg4");
        AudioMd5Activity tool = openAndPick(home, clip);

        tool.findViewById(R.id.confirm).performClick();
        // Polls until the tool sets statusText, which is then read as the copy's path.
        assertTrue(waitFor(() -> tool.statusText != null));
        File copy = new File(tool.statusText);
        String newMd5 = md5(copy);
        assertNotEquals(md5(clip), newMd5);
        assertTrue(((TextView) tool.findViewById(R.id.tv_new_md5)).getText().toString().contains(newMd5));
        // Equal duration and the same codec name show that the copy still decodes as the same
        // video although its bytes differ.
        assertEquals(probe(clip, "format=duration"), probe(copy, "format=duration"));
        assertEquals("mpeg4", probe(copy, "stream=codec_name"));

        Dialog note = ShadowDialog.getLatestDialog();
        note.findViewById(R.id.m_sure_tv).performClick();
        Intent export = shadowOf(tool).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
    }

    @Test
    public void videoWithoutExtensionInADottedFolderGetsItsNote() throws Exception {
        prepare();
        HomeActivity home = AppStarter.openHome();
        ToolJobs.payingUser(home, "13900000202");
        File made = make("clip.mp4", "testsrc=size=160x120:rate=10:duration=1", "-c:v", "mpeg4");
        File clip = new File(made.getParentFile(), "clips.2026/clip");
        // Both calls must return true: mkdirs creates the dotted folder, and renameTo moves the
        // clip into it without an extension.
        assertTrue(clip.getParentFile().mkdirs() && made.renameTo(clip));
        AudioMd5Activity tool = openAndPick(home, clip);

        tool.findViewById(R.id.confirm).performClick();
        assertTrue(waitFor(() -> tool.statusText != null));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** From Home: video tile 1, its add button and the picker's choice of {@code clip}; the tool once it shows the old MD5. */
    private static AudioMd5Activity openAndPick(HomeActivity home, File clip) throws Exception {
        AudioMd5Activity tool = ToolJobs.openTile(home, R.id.video_rv, 1, AudioMd5Activity.class);
        tool.findViewById(R.id.add_video).performClick();
        Intent picker = shadowOf(tool).getNextStartedActivity();
        ArrayList<Media> picked = new ArrayList<>();
        picked.add(new Media(clip.getPath(), clip.getName(), clip.length(), 3));
        // The request code and the select_result extra must match what the tool's result handling
        // reads, or the pick is ignored and the old-MD5 wait times out.
        shadowOf(tool).receiveResult(picker, 19901026, new Intent().putParcelableArrayListExtra("select_result", picked));
        TextView oldMd5 = tool.findViewById(R.id.tv_old_md5);
        assertTrue(waitFor(() -> oldMd5.getText().toString().contains(md5Unchecked(clip))));
        return tool;
    }

    /**
     * Turns md5's checked exception into an AssertionError so that md5 can be called inside the
     * waitFor lambda.
     */
    private static String md5Unchecked(File file) {
        try {
            return md5(file);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

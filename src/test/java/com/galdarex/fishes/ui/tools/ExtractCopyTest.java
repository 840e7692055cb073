/*
 * Covers the copy-extraction screen's four tabs against the backend, plus its refusals:
 * non-members, the daily limit, unreadable Word files and empty media. Each test opens Home with a
 * fresh signed-in user and goes to the screen through open. It reaches each tab's view through the
 * screen's fragment list. Results are awaited with result, and goesHome checks the handover. The
 * "RemoveCopyExtraction" preference is the count of extractions used, and the tests both read it
 * and set it.
 */
package com.galdarex.fishes.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.prefs.CacheStore;

import com.galdarex.fishes.R;
import com.galdarex.fishes.dialog.VipPayDialog2;
import com.galdarex.fishes.ui.main.CropActivity;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.usercenter.SignedInUser;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.start.AppStarter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;
import backend.ExtractCommands;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J13: copy extraction's four tabs (link, local video, txt/Word, picture) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ExtractCopyTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** The screen for a signed-in user (VIP when {@code vip}: an order the test itself pays). */
    private static ExtractCopyActivity open(String phone, boolean vip) throws Exception {
        // Remote config and permissions are set before Home opens, so the app sees both from its
        // start.
        ToolJobs.remoteConfig();
        ToolJobs.grantPermissions();
        HomeActivity home = AppStarter.openHome();
        if (vip) {
            ToolJobs.payingUser(home, phone);
        } else {
            SignedInUser.signIn(home, phone);
        }
        ToolJobs.appDirectories();
        // Tile 0 of Home's video grid is copy extraction.
        return ToolJobs.openTile(home, R.id.video_rv, 0, ExtractCopyActivity.class);
    }

    private static View tab(ExtractCopyActivity screen, int index) {
        // Fragments are indexed in tab order (0 link, 1 local video, 2 txt/Word, 3 picture);
        // requireView throws if that fragment has no view yet.
        return screen.fragments.get(index).requireView();
    }

    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity consumes the recorded start, so successive calls walk through the
        // starts in order; building the activity from that same intent carries its extras over.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The tab's result text once it shows. */
    private static String result(View tab) {
        EditText result = tab.findViewById(R.id.m_result_et);
        // Up to 60 s, since link and video extraction go through the backend; on failure the
        // assertion shows the latest toast.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                ToolJobs.waitFor(() -> result.getText().length() > 0, 60000));
        return result.getText().toString();
    }

    /** Confirming the tab's text opens Home with the text handed over under "cache". */
    private static void goesHome(ExtractCopyActivity screen, View tab, String text) {
        tab.findViewById(R.id.m_sure_tv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // ButterKnife takes the next click after this frame
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(text, CacheStore.get(screen, "cache", ""));
    }

    @Test
    public void linkAndLocalVideoSpeechBecomeText() throws Exception {
        ExtractCopyActivity screen = open("13900001301", true);
        // Link tab: a short-video share link to a clip the site (the backend stand-in) serves.
        View link = tab(screen, 0);
        ((EditText) link.findViewById(R.id.m_link_et)).setText(ExtractCommands.publish(ExtractAudioTest.video("welcome to the world")));
        link.findViewById(R.id.m_extract_tv).performClick();
        String linkText = result(link);
        assertTrue(linkText, linkText.contains("welcome"));
        // The count of extractions used rises by one per success: 1 after the link tab here, and 2
        // after the video tab below, because both tabs share one preference.
        assertEquals(1, (int) CacheStore.get(screen, "RemoveCopyExtraction", 0));
        goesHome(screen, link, linkText);

        // Local audio/video tab -> AddMediaActivity -> its video picker.
        View video = tab(screen, 1);
        video.findViewById(R.id.m_add_ll).performClick();
        Activity add = follow(screen, AddMediaActivity.class);
        // On the add-media screen this control opens its video picker, which pick then answers.
        add.findViewById(R.id.m_right_tv).performClick();
        ToolJobs.pick(add, ExtractAudioTest.video("welcome to the world"), 3);
        String videoText = result(video);
        assertTrue(videoText, videoText.contains("welcome"));
        assertEquals(2, (int) CacheStore.get(screen, "RemoveCopyExtraction", 0));
        goesHome(screen, video, videoText);
    }

    @Test
    public void wordFileAndPictureBecomeText() throws Exception {
        ExtractCopyActivity screen = open("13900001302", true);
        // The Word file is written under Documents on external storage, which is where
        // TextWordActivity's listing finds it below.
        File docs = new File(Environment.getExternalStorageDirectory(), "Documents");
        docs.mkdirs();
        try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(new File(docs, "note.docx"))) {
            doc.createParagraph().createRun().setText("今天天气很好");
            doc.write(out);
        }
        // Txt/Word tab -> TextWordActivity lists the file found on the storage; pick it, next.
        View txt = tab(screen, 2);
        txt.findViewById(R.id.m_add_ll).performClick();
        Activity files = follow(screen, TextWordActivity.class);
        ListView list = files.findViewById(R.id.m_txt_lv);
        // The listing fills in asynchronously; exactly one entry confirms that only the written
        // note.docx was found.
        assertTrue(ToolJobs.waitFor(() -> list.getAdapter().getCount() == 1, 15000));
        list.performItemClick(null, 0, 0);
        files.findViewById(R.id.m_next_tv).performClick();
        // Trimmed because the document reader may add line breaks around the paragraph text.
        assertEquals("今天天气很好", result(txt).trim());
        goesHome(screen, txt, ((EditText) txt.findViewById(R.id.m_result_et)).getText().toString());

        // Picture tab -> album -> picker -> CropActivity recognises the crop (OCR stand-in on tesseract).
        CommonUtils.initOcr(); // as Home does at its start
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View image = tab(screen, 3);
        image.findViewById(R.id.m_add_ll).performClick();
        // The picture tab's add button opens a dialog, and its album entry leads to the picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album_addition).performClick();
        ToolJobs.pick(screen, ToolJobs.textPicture("HELLO 2026", 320, 330, 36), 1);
        Activity crop = follow(screen, CropActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the crop view lays out
        crop.findViewById(R.id.m_confirm_iv).performClick();
        assertEquals("HELLO 2026", result(image).trim());
        goesHome(screen, image, ((EditText) image.findViewById(R.id.m_result_et)).getText().toString());
    }

    @Test
    public void nonMemberIsAskedToBuy() throws Exception {
        ExtractCopyActivity screen = open("13900001303", false);
        View link = tab(screen, 0);
        ((EditText) link.findViewById(R.id.m_link_et)).setText("http://example.invalid/v/1");
        link.findViewById(R.id.m_extract_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipPayDialog2);
    }

    @Test
    public void dailyLimitAndUnreadableFilesAreRefused() throws Exception {
        // A member who used the day's extractions (copyExtractionLimit 5) is told so.
        ExtractCopyActivity screen = open("13900001304", true);
        // Five uses equals the limit named above, so the next extraction is refused before any
        // request.
        CacheStore.put(screen, "RemoveCopyExtraction", 5);
        View link = tab(screen, 0);
        ((EditText) link.findViewById(R.id.m_link_et)).setText("http://example.invalid/v/2");
        link.findViewById(R.id.m_extract_tv).performClick();
        assertTrue(ToolJobs.waitFor(() -> ShadowToast.showedToast("已达到每日文案提取最大次数!"), 5000));

        // A Word file that is not one: the reader's message stands in the result.
        CacheStore.put(screen, "RemoveCopyExtraction", 0);
        File docs = new File(Environment.getExternalStorageDirectory(), "Documents");
        docs.mkdirs();
        // Three bytes are not a zip archive, so the .docx reader fails on this file.
        java.nio.file.Files.write(new File(docs, "broken.docx").toPath(), new byte[] {1, 2, 3});
        View txt = tab(screen, 2);
        txt.findViewById(R.id.m_add_ll).performClick();
        Activity files = follow(screen, TextWordActivity.class);
        ListView list = files.findViewById(R.id.m_txt_lv);
        assertTrue(ToolJobs.waitFor(() -> list.getAdapter().getCount() == 1, 15000));
        list.performItemClick(null, 0, 0);
        files.findViewById(R.id.m_next_tv).performClick();
        // Compared without trim: the failure text is put into the result field exactly as given.
        assertEquals("请检查是否授予了权限 or Word文档依赖包", result(txt));

        // An empty media file: its sound can't be converted for upload.
        File empty = File.createTempFile("empty", ".mp4");
        View video = tab(screen, 1);
        video.findViewById(R.id.m_add_ll).performClick();
        Activity add = follow(screen, AddMediaActivity.class);
        add.findViewById(R.id.m_right_tv).performClick();
        ToolJobs.pick(add, empty, 3);
        // Up to 30 s for the conversion to fail and its toast to show.
        assertTrue(ToolJobs.waitFor(() -> ShadowToast.showedToast("音视频转换失败，请重试"), 30000));
    }
}

/*
 * Runs the cover tool through both image sources. Each pass opens PictureSelectorActivity for a
 * result and gets a picture, either from the gallery through a registered content URI or from the
 * camera through a file copied into the cache. The picture is cropped on UCropActivity, and each
 * result is handed back by hand to the screen that asked. Robolectric only records activities
 * started for a result, so follow opens such a screen and keeps its request, and answer feeds the
 * finished screen's code and intent back to the caller. cropAndSave chains these for cropper and
 * selector, waits for the cropped file to become the tool's source, saves, and lists the album
 * folder.
 */
package com.galdarex.fishes.ui.tools;

import static com.galdarex.fishes.ui.tools.ToolsDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.galdarex.fishes.R;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.usercenter.SignedInUser;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J20: a picture from the album, then a photo, is cropped to the panels' ratio and cut into covers saved to the album folder. */
@RunWith(RobolectricTestRunner.class)
public class CoverImagesTest {
    /**
     * The backend runs once for the whole class and is stopped after it.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** The screen {@code caller} started for a result, opened. */
    private static <T extends Activity> T follow(Activity caller, Class<T> type, ShadowActivity.IntentForResult[] request) {
        // The array hands the request back to the caller, which needs it later for answer.
        request[0] = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), request[0].intent.getComponent().getClassName());
        // The screen is built with the recorded intent, so its extras reach it.
        return AppStarter.start(type, request[0].intent);
    }

    /** A finished screen's answer reaches the one that started it. */
    private static void answer(Activity caller, ShadowActivity.IntentForResult request, Activity screen) {
        // The screen must have finished; if not, the latest toast is printed as the failure
        // message.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), screen.isFinishing());
        // receiveResult matches the stored request, so the caller's onActivityResult gets the code
        // and data the screen set.
        shadowOf(caller).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Crops on the cropper that {@code selector} opened, and hands the picture back to the cover screen; then saves. */
    private static File[] cropAndSave(AudioFaceActivity tool, ShadowActivity.IntentForResult toSelector,
            PictureSelectorActivity selector) {
        ShadowActivity.IntentForResult[] toCrop = new ShadowActivity.IntentForResult[1];
        UCropActivity crop = follow(selector, UCropActivity.class, toCrop);
        // Clicks the control labelled 裁剪 under the cropper's decor view.
        assertTrue(click(crop.getWindow().getDecorView(), "裁剪"));
        // Results go back innermost first: cropper to selector, then selector to the cover screen.
        answer(selector, toCrop[0], crop);
        answer(tool, toSelector, selector);
        String cropped = toSelector.intent.getStringExtra("image_name"); // where the cropper wrote the picture
        assertTrue(waitFor(() -> cropped.equals(tool.sourcePath))); // loaded as the covers' source
        // The choice panel is hidden once a source is loaded.
        assertEquals(View.GONE, tool.findViewById(R.id.m_choice_ll).getVisibility());
        // Clears earlier toasts so only the save's toast can end the wait.
        ShadowToast.reset();
        tool.findViewById(R.id.m_save_tv).performClick();
        String saved = tool.getString(R.string.保存成功_请到相册查看);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitFor(() -> ShadowToast.showedToast(saved)));
        // Covers are read from Pictures/Peiyinyu on external storage; sorting by path keeps their
        // order stable between passes.
        File[] covers = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/Peiyinyu").listFiles();
        Arrays.sort(covers);
        return covers;
    }

    @Test
    public void albumPictureAndPhotoAreCroppedIntoCovers() throws Exception {
        prepare();
        ToolJobs.grantPermissions();
        // Registers DeviceMediaStore under the MediaStore authority, so media queries resolve
        // there.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        HomeActivity home = AppStarter.openHome();
        SignedInUser.signIn(home, "13900000401");
        AudioFaceActivity tool = ToolJobs.openTile(home, R.id.video_rv, 3, AudioFaceActivity.class);

        // Three covers in a row (9:4) from a 1600 x 800 album picture: cropped to 1600 x 711, scaled to fit 1080 wide.
        File picture = make("wide.png", "testsrc=size=1600x800", "-frames:v", "1");
        // In the layout dialog, m_third_tv chooses three covers.
        tool.findViewById(R.id.m_choice_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.m_third_tv).performClick();
        ShadowActivity.IntentForResult[] toSelector = new ShadowActivity.IntentForResult[1];
        PictureSelectorActivity selector = follow(tool, PictureSelectorActivity.class, toSelector);
        selector.findViewById(R.id.choice_pic).performClick();
        Intent pick = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The resolver is told which stream to return for this URI, so any media URI serves.
        Uri chosen = Uri.parse("content://media/external/images/media/41"); // the gallery's answer
        shadowOf(selector.getContentResolver()).registerInputStreamSupplier(chosen, () -> open(picture));
        // The gallery answers OK with the chosen URI as its data.
        shadowOf(selector).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        File[] covers = cropAndSave(tool, toSelector[0], selector);
        // Three 360 x 480 covers side by side make 1080 x 480, the 9:4 ratio, so each one is a
        // third of the width.
        assertEquals(3, covers.length);
        for (File cover : covers) {
            assertEquals("png", probe(cover, "stream=codec_name"));
            assertEquals("360", probe(cover, "stream=width"));
            assertEquals("480", probe(cover, "stream=height"));
        }

        // Six covers (9:8) from a 900 x 900 photo the camera takes: cropped to 900 x 800.
        File photo = make("photo.jpg", "testsrc=size=900x900", "-frames:v", "1");
        tool.findViewById(R.id.m_change_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.m_six_tv).performClick();
        selector = follow(tool, PictureSelectorActivity.class, toSelector);
        selector.findViewById(R.id.take_pic).performClick();
        Intent camera = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the app's file provider: cache/<name>
        assertEquals("cache", shot.getPathSegments().get(0));
        Files.copy(photo.toPath(), new File(selector.getCacheDir(), shot.getLastPathSegment()).toPath()); // the camera app
        // The camera answers OK with no data; the picture is read from the output URI it was
        // given.
        shadowOf(selector).receiveResult(camera, Activity.RESULT_OK, null);
        List<File> first = Arrays.asList(covers);
        covers = cropAndSave(tool, toSelector[0], selector);
        // Nine files: the three from the first pass plus six new ones of 300 x 400, which fill 900
        // x 800 at three across and two down.
        assertEquals(9, covers.length);
        for (File cover : covers) {
            if (first.contains(cover)) continue;
            assertEquals("300", probe(cover, "stream=width"));
            assertEquals("400", probe(cover, "stream=height"));
        }
    }

    /**
     * Turns the checked FileNotFoundException into an AssertionError so the file can be opened
     * inside the supplier lambda.
     */
    private static FileInputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (java.io.FileNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Checks picture-to-text recognition without the backend. The first test uses the picture-to-text
 * tile, whose screen crops and recognises in place, then confirms that copying starts Home with
 * the text under "cache". The second goes from the camera tile's album to the picker and
 * CropActivity, then checks that Home is started with index 0 and shows the text in its input
 * field. Both let the main looper run for 100 ms so the crop view lays out before the crop is
 * confirmed.
 */
package com.galdarex.fishes.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.prefs.CacheStore;

import com.galdarex.fishes.R;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.CropActivity;
import com.galdarex.fishes.ui.main.HomeActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12: a picture's text is recognised (OCR stand-in on tesseract) and taken to Home. */
@RunWith(RobolectricTestRunner.class)
public class PicToTxtTest {
    @Test
    public void pictureTextIsRecognisedAndGoesHome() throws Exception {
        ToolJobs.grantPermissions();
        File picture = ToolJobs.textPicture("HELLO 2026", 320, 330, 36);
        // The crop frame is inset a tenth on each side of the crop view (320 x 330 here), whose picture Robolectric
        // shows unscaled: the text lies inside the frame.
        // Video tile 7: picture to text.
        PicToTxtActivity screen = ToolJobs.openTile(AppStarter.openHome(), R.id.video_rv, 7, PicToTxtActivity.class);
        // The picker is answered with the picture, and the screen then shows it in its crop view.
        ToolJobs.pick(screen, picture, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the crop view lays out
        screen.findViewById(R.id.confirm_button).performClick();
        EditText result = screen.findViewById(R.id.m_input_et);
        // Recognition runs off the main thread; 30 s bounds the wait for the field to fill.
        assertTrue(ToolJobs.waitFor(() -> result.getText().length() > 0, 30000));
        // Trimmed because recognised text may end with a line break.
        assertEquals("HELLO 2026", result.getText().toString().trim());

        // Copying starts Home and stores the text under "cache", where the next assertions look.
        screen.findViewById(R.id.m_copy_tv).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("HELLO 2026", String.valueOf(CacheStore.get(screen, "cache", "")).trim());
    }

    @Test
    public void cameraTileTakesAlbumPictureTextHome() throws Exception {
        ToolJobs.remoteConfig();
        ToolJobs.grantPermissions();
        File picture = ToolJobs.textPicture("BLUE RIVER 2027", 480, 330, 36);
        HomeActivity home = AppStarter.openHome();
        // Audio tile 10: the camera screen; its album -> the picker -> the crop screen, which recognises the text.
        CameraActivity2 camera = ToolJobs.openTile(home, R.id.audio_rv, 8, CameraActivity2.class);
        camera.findViewById(R.id.album_button).performClick();
        ToolJobs.pick(camera, picture, 1);
        // waitForStart returns the intent that started CropActivity, and start builds the activity
        // from it so it receives the picked picture.
        CropActivity crop = AppStarter.start(CropActivity.class, AppStarter.waitForStart(camera, CropActivity.class, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the crop view lays out
        crop.findViewById(R.id.m_confirm_iv).performClick();
        Intent toHome = AppStarter.waitForStart(crop, HomeActivity.class, 30000);
        // A null intent means no Home start was seen within 30 s.
        assertNotNull("the text went nowhere", toHome);
        // The default of -1 only shows up if the intent lacks the extra, so 0 proves it was set.
        assertEquals(0, toHome.getIntExtra("index", -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // Home reads the text a moment later
        // Read from the Home instance opened at the start, so the text must reach that
        // already-open screen.
        assertEquals("BLUE RIVER 2027", ((EditText) home.findViewById(R.id.m_input_et)).getText().toString().trim());
    }
}

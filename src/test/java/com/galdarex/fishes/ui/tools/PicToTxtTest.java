package com.galdarex.fishes.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.prefs.CacheStore;

import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.util.FileUtil;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicToTxtActivity.class)
                .putExtra("type", "txt")
                .putExtra("outputFilePath", FileUtil.getPicFile(RuntimeEnvironment.getApplication()).getAbsolutePath());
        PicToTxtActivity screen = Robolectric.buildActivity(PicToTxtActivity.class, intent).setup().get();
        ToolJobs.pick(screen, picture, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the crop view lays out
        screen.findViewById(R.id.confirm_button).performClick();
        EditText result = screen.findViewById(R.id.m_input_et);
        assertTrue(ToolJobs.waitFor(() -> result.getText().length() > 0, 30000));
        assertEquals("HELLO 2026", result.getText().toString().trim());

        screen.findViewById(R.id.m_copy_tv).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("HELLO 2026", String.valueOf(CacheStore.get(screen, "cache", "")).trim());
    }
}

package com.galdarex.fishes.ui.tools;

import static com.galdarex.fishes.ui.tools.ToolsDevice.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import com.galdarex.fishes.R;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.usercenter.SignedInUser;

import java.io.File;
import java.util.Arrays;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J20: a cropped picture is cut into three covers that are saved to the album folder. */
@RunWith(RobolectricTestRunner.class)
public class CoverImagesTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void pictureIsSplitIntoThreeAlbumCovers() throws Exception {
        prepare();
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        SignedInUser.signIn(AppStarter.openHome(), "13900000401");
        AudioFaceActivity tool = AppStarter.start(AudioFaceActivity.class, new Intent());
        tool.findViewById(R.id.m_choice_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.m_third_tv).performClick(); // three covers in a row
        Intent crop = shadowOf(tool).getNextStartedActivity();
        assertEquals(PictureSelectorActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(9, crop.getIntExtra("xaxis", 0));
        assertEquals(4, crop.getIntExtra("yaxis", 0));
        // the cropper writes the picture where it was told, at the asked 9:4
        File picture = new File(crop.getStringExtra("image_name"));
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=900x400", "-frames:v", "1", picture.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        shadowOf(tool).receiveResult(crop, 1008, null);
        assertTrue(waitFor(() -> tool.findViewById(R.id.m_choice_ll).getVisibility() == android.view.View.GONE));

        tool.findViewById(R.id.m_save_tv).performClick();
        String saved = tool.getString(R.string.保存成功_请到相册查看);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitFor(() -> ShadowToast.showedToast(saved)));
        File album = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/Peiyinyu");
        File[] covers = album.listFiles();
        assertEquals(3, covers.length);
        Arrays.sort(covers);
        for (File cover : covers) {
            assertEquals("png", probe(cover, "stream=codec_name"));
            assertEquals("300", probe(cover, "stream=width"));
            assertEquals("400", probe(cover, "stream=height"));
        }
        assertArrayEquals(new String[]{"01.png", "02.png", "03.png"}, Arrays.stream(covers)
                .map(f -> f.getName().substring(f.getName().length() - 6)).toArray());
    }
}

package com.galdarex.fishes.ui.tools;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.usercenter.MemberScreen;
import com.galdarex.fishes.ui.usercenter.SignedInUser;

import java.io.File;

import backend.Backend;
import backend.PayCommands;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J15: live record-to-text: what the microphone hears is recognised (stand-in recogniser on pocketsphinx) and shown. */
@RunWith(RobolectricTestRunner.class)
public class RecordToTextTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @After
    public void microphoneOff() {
        Microphone.off();
    }

    @Test
    public void speechIsRecognisedAndShown() throws Exception {
        ToolJobs.grantPermissions();
        SignedInUser.signIn(AppStarter.openHome(), "13900001501");
        PayCommands.markPaid(MemberScreen.orderThroughScreen(0, "确认协议并支付30元")); // the test's own payment
        assertTrue(MemberScreen.refreshRightsSaysVip());
        File speech = Microphone.speech("welcome to the world");
        Microphone.hear(speech);

        // Video tile 4: record to text.
        RttActivity screen = Robolectric.buildActivity(RttActivity.class).setup().get();
        screen.findViewById(R.id.m_record_iv).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                ToolJobs.waitFor(() -> Microphone.heard() == speech.length(), 15000));
        assertTrue(ToolJobs.waitFor(() -> screen.findViewById(R.id.m_record_iv).isEnabled(), 15000)); // recording
        screen.findViewById(R.id.m_record_iv).performClick(); // stop
        TextView text = screen.findViewById(R.id.m_speak_tv);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                ToolJobs.waitFor(() -> text.getText().toString().contains("welcome"), 30000));
        assertTrue(screen.findViewById(R.id.m_record_iv).isEnabled()); // recognition completed
    }
}

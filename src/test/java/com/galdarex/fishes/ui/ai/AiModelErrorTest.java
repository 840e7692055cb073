package com.galdarex.fishes.ui.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.usercenter.OtherLoginActivity;
import com.galdarex.fishes.util.CommonUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.AiCommands;
import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J21's rule: a model error shows its mapped text (in a JVM of its own, after no other sign-in of the run). */
@RunWith(RobolectricTestRunner.class)
public class AiModelErrorTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void modelErrorShowsItsMappedText() throws Exception {
        AiWritingTest.signInByPhone("13900000013"); // pays nothing
        // The day's free uses (the remote config's "aiNum", "create|rewrite", none when it has none) are spent.
        JsonObject config = JsonParser.parseString(Files.readString(Paths.get(Backend.CONFIG_FILE))).getAsJsonObject();
        int free = config.has("aiNum") ? Integer.parseInt(config.get("aiNum").getAsString().split("\\|")[0]) : 0;
        for (int i = 0; i < free; i++) {
            assertFalse(AiWritingTest.stream(false, AiTextApi.buildCreateParams("一句话", "10", AiWritingTest.standIn(), false, false), null)
                    .startsWith("error"));
        }
        Context context = RuntimeEnvironment.getApplication();
        AICreateActivity create = AppStarter.start(AICreateActivity.class, new Intent(context, AICreateActivity.class));
        View page = create.fragments.get(0).getView();
        ((EditText) page.findViewById(R.id.m_input_et)).setText("写一首小诗");
        View generate = page.findViewById(R.id.m_create_tv);
        assertTrue(AiWritingTest.waitFor(generate::isEnabled));
        generate.performClick();

        ResultActivity result = (ResultActivity) AppStarter.next(create);
        TextView error = result.findViewById(R.id.ai_error);
        assertTrue(AiWritingTest.waitFor(() -> error.getVisibility() == View.VISIBLE));
        // The server's "今日免费次数已用尽，请开通会员" reads, for a user without membership, as:
        assertEquals("次数已用完，请先购买会员", error.getText().toString());
        assertTrue(ShadowToast.showedToast("次数已用完，请先购买会员"));
        assertEquals("", ((EditText) result.findViewById(R.id.m_result_tv)).getText().toString());
    }
}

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

/** J21: AI writing, from the create page through the streamed result to the saved list; and its rules. */
@RunWith(RobolectricTestRunner.class)
public class AiWritingTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void promptStreamsIntoResultIsSavedAndListed() throws Exception {
        AiCommands.setMember(signInByPhone("13900000011")); // the test's own call: this user pays
        CommonUtils.createAppDirectories(); // as the app's start (HomeActivity) does
        Context context = RuntimeEnvironment.getApplication();
        // The user has given the app all-files access (the save asks for it).
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);

        AICreateActivity create = AppStarter.start(AICreateActivity.class, new Intent(context, AICreateActivity.class));
        View page = create.fragments.get(0).getView();
        page.findViewById(R.id.ai_words).performClick();
        Dialog words = AppStarter.latestDialog();
        words.findViewById(R.id.ai_word_500).performClick();
        words.findViewById(R.id.ai_word_confirm).performClick();
        ((EditText) page.findViewById(R.id.m_input_et)).setText("写一篇关于秋天的短文");
        View generate = page.findViewById(R.id.m_create_tv);
        assertTrue("the model list loads", waitFor(generate::isEnabled));
        generate.performClick();

        ResultActivity result = (ResultActivity) AppStarter.next(create);
        TextView status = result.findViewById(R.id.ai_stream_status);
        assertTrue(status.getText().toString(), waitFor(() -> "生成完成".contentEquals(status.getText())));
        String text = ((EditText) result.findViewById(R.id.m_result_tv)).getText().toString();
        String[] lines = text.split("\n", 2);
        assertTrue(lines[0], lines[0].contains("替代生成器"));
        assertTrue(lines[1], lines[1].contains("秋天"));
        assertEquals(500, lines[1].codePointCount(0, lines[1].length()));
        assertFalse(((TextView) result.findViewById(R.id.ai_reasoning_text)).getText().toString().isEmpty());

        result.findViewById(R.id.m_right_tv).performClick(); // 保存
        Dialog save = AppStarter.latestDialog();
        ((EditText) save.findViewById(R.id.m_input_et)).setText("秋天");
        save.findViewById(R.id.m_sure_ll).performClick();
        AppStarter.idle();
        assertTrue(ShadowToast.showedToast("保存成功!"));

        page.findViewById(R.id.m_history_tv).performClick();
        AIWorksActivity works = (AIWorksActivity) AppStarter.next(create);
        ListView list = works.findViewById(R.id.m_work_lv);
        assertEquals(1, list.getAdapter().getCount());
        String row = AppStarter.texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.startsWith("秋天 | （替代生成器"));
    }

    @Test
    public void emptyPromptIsRefusedWithTheCodesMessage() {
        Context context = RuntimeEnvironment.getApplication();
        AICreateActivity create = AppStarter.start(AICreateActivity.class,
                new Intent(context, AICreateActivity.class).putExtra("index", 1));
        View rewrite = create.fragments.get(1).getView();
        ((EditText) rewrite.findViewById(R.id.m_input_et)).setText("   ");
        rewrite.findViewById(R.id.m_create_tv).performClick();
        AppStarter.idle();
        assertEquals("请输入文案", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(create).getNextStartedActivity());
        // The create page offers no button for blank text.
        View page = create.fragments.get(0).getView();
        ((EditText) page.findViewById(R.id.m_input_et)).setText("  ");
        assertFalse(page.findViewById(R.id.m_create_tv).isEnabled());
    }


    @Test
    public void streamedChunksAreJoinedInOrder() {
        AiCommands.setMember(signInByPhone("13900000012"));
        String original = "春天到了，微风吹过湖面，树木长出了新叶。让人放慢脚步，看看路边的花。";
        Map<String, Object> params = AiTextApi.buildRewriteParams(original, 1, "亲切", standIn());
        List<String> chunks = new ArrayList<>();
        String done = stream(true, params, chunks);
        assertTrue(chunks.size() > 5);
        assertEquals(String.join("", chunks), done);
        assertTrue(done, done.endsWith("）\n" + original));
    }

    static AiTextApi.AiModel standIn() {
        return AiTextApi.parseModels("{\"code\":\"0\",\"data\":[{\"plateCode\":\"standin\",\"plateName\":\"替代生成器\"}]}").get(0);
    }

    /** Streams one request through AiStreamClient; returns the whole text, or "error: " and the message. */
    static String stream(boolean rewrite, Map<String, Object> params, List<String> chunks) {
        String[] done = new String[1];
        new AiStreamClient().streamChat(rewrite, params, new AiStreamClient.StreamCallback() {
            @Override
            public void onExtra(String value) {
            }

            @Override
            public void onContent(String value) {
                if (chunks != null) chunks.add(value);
            }

            @Override
            public void onSuccess(String data) {
                done[0] = data;
            }

            @Override
            public void onError(AiTextApi.ApiException error) {
                done[0] = "error: " + error.getMessage();
            }
        });
        assertTrue(waitFor(() -> done[0] != null));
        return done[0];
    }

    /** Signs in on the app's phone-code login screen; returns the user id. */
    static String signInByPhone(String phone) {
        OtherLoginActivity login = AppStarter.start(OtherLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherLoginActivity.class));
        ((EditText) login.findViewById(R.id.m_phone_et)).setText(phone);
        login.findViewById(R.id.m_code_tv).performClick();
        String sent = login.getString(R.string.验证码已发送);
        assertTrue(waitFor(() -> ShadowToast.showedToast(sent)));
        ((EditText) login.findViewById(R.id.m_code_et)).setText(Backend.codeSentTo(phone));
        login.findViewById(R.id.m_choice_iv).performClick();
        AppStarter.idle();
        login.findViewById(R.id.m_confirm_btn).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitFor(login::isFinishing));
        assertFalse(AccountSession.userId.isEmpty());
        return AccountSession.userId;
    }

    static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return done.getAsBoolean();
    }
}

/*
 * Tests AI writing end to end against the local backend. A member writes a 500-character piece
 * that streams into ResultActivity, saves it under a title and finds it in AIWorksActivity. A user
 * without membership gets the blank-text and out-of-uses messages. A rewrite streamed directly
 * through AiStreamClient arrives in chunks that join into the final text. The private stream
 * helper turns the callback API into a blocking call by polling a one-slot array with waitFor.
 */
package com.galdarex.fishes.ui.ai;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.signIn;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.util.CommonUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
    /**
     * Started once for the class, so all three tests talk to the same running backend.
     */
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
        AiCommands.setMember(signIn(AppStarter.openHome(), "13900000011")); // the test's own call: this user pays
        CommonUtils.createAppDirectories(); // as the app's start (HomeActivity) does
        SavedWorks.grantStorage(); // the user has given the app all-files access (the save asks for it)
        Context context = RuntimeEnvironment.getApplication();

        // No index extra, so the test works on fragments.get(0), the create page.
        AICreateActivity create = AppStarter.start(AICreateActivity.class, new Intent(context, AICreateActivity.class));
        View page = create.fragments.get(0).getView();
        // 500 is picked in the length dialog and confirmed; the exact count of 500 on the result's
        // body below depends on this choice.
        page.findViewById(R.id.ai_words).performClick();
        Dialog words = AppStarter.latestDialog();
        words.findViewById(R.id.ai_word_500).performClick();
        words.findViewById(R.id.ai_word_confirm).performClick();
        ((EditText) page.findViewById(R.id.m_input_et)).setText("写一篇关于秋天的短文");
        View generate = page.findViewById(R.id.m_create_tv);
        // Clicking while the button is disabled would start nothing, so the click waits for it to
        // be enabled.
        assertTrue("the model list loads", waitFor(generate::isEnabled));
        generate.performClick();

        ResultActivity result = (ResultActivity) AppStarter.next(create);
        TextView status = result.findViewById(R.id.ai_stream_status);
        // Polls until the status equals the completion text; on failure the message shows the
        // status that was seen.
        assertTrue(status.getText().toString(), waitFor(() -> "生成完成".contentEquals(status.getText())));
        String text = ((EditText) result.findViewById(R.id.m_result_tv)).getText().toString();
        String[] lines = text.split("\n", 2);
        assertTrue(lines[0], lines[0].contains("替代生成器"));
        assertTrue(lines[1], lines[1].contains("秋天"));
        // codePointCount rather than length, so a character outside the basic plane counts once
        // toward the 500 chosen above.
        assertEquals(500, lines[1].codePointCount(0, lines[1].length()));
        assertFalse(((TextView) result.findViewById(R.id.ai_reasoning_text)).getText().toString().isEmpty());

        result.findViewById(R.id.m_right_tv).performClick(); // 保存
        Dialog save = AppStarter.latestDialog();
        ((EditText) save.findViewById(R.id.m_input_et)).setText("秋天");
        save.findViewById(R.id.m_sure_ll).performClick();
        // Idling lets the save finish and show its toast before the toast is checked.
        AppStarter.idle();
        assertTrue(ShadowToast.showedToast("保存成功!"));

        page.findViewById(R.id.m_history_tv).performClick();
        AIWorksActivity works = (AIWorksActivity) AppStarter.next(create);
        ListView list = works.findViewById(R.id.m_work_lv);
        // Exactly one row: only the piece saved above may be in the list.
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView builds the row outside the list; its texts must start
        // with the saved title and then the header's model name.
        String row = AppStarter.texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.startsWith("秋天 | （替代生成器"));
    }

    @Test
    public void blankPromptAndModelErrorShowTheirMessages() throws Exception {
        signIn(AppStarter.openHome(), "13900000013"); // pays nothing
        Context context = RuntimeEnvironment.getApplication();
        AICreateActivity rewriting = AppStarter.start(AICreateActivity.class,
                new Intent(context, AICreateActivity.class).putExtra("index", 1));
        // Index 1 selects fragments.get(1), the rewriting page; text made only of spaces is
        // refused with a toast, and no activity is started.
        View rewrite = rewriting.fragments.get(1).getView();
        ((EditText) rewrite.findViewById(R.id.m_input_et)).setText("   ");
        rewrite.findViewById(R.id.m_create_tv).performClick();
        AppStarter.idle();
        assertEquals("请输入文案", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(rewriting).getNextStartedActivity());
        // The create page offers no button for blank text.
        View blank = rewriting.fragments.get(0).getView();
        ((EditText) blank.findViewById(R.id.m_input_et)).setText("  ");
        assertFalse(blank.findViewById(R.id.m_create_tv).isEnabled());

        // The day's free uses (the remote config's "aiNum", "create|rewrite", none when it has none) are spent.
        JsonObject config = JsonParser.parseString(Files.readString(Paths.get(Backend.CONFIG_FILE))).getAsJsonObject();
        int free = config.has("aiNum") ? Integer.parseInt(config.get("aiNum").getAsString().split("\\|")[0]) : 0;
        for (int i = 0; i < free; i++) {
            assertFalse(stream(false, AiTextApi.buildCreateParams("一句话", "10", standIn(), false, false), null)
                    .startsWith("error"));
        }
        AICreateActivity create = AppStarter.start(AICreateActivity.class, new Intent(context, AICreateActivity.class));
        View page = create.fragments.get(0).getView();
        ((EditText) page.findViewById(R.id.m_input_et)).setText("写一首小诗");
        View generate = page.findViewById(R.id.m_create_tv);
        assertTrue(waitFor(generate::isEnabled));
        generate.performClick();

        // The refusal shows in ai_error, is also toasted, and leaves the result field empty.
        ResultActivity result = (ResultActivity) AppStarter.next(create);
        TextView error = result.findViewById(R.id.ai_error);
        assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
        // The server's "今日免费次数已用尽，请开通会员" reads, for a user without membership, as:
        assertEquals("次数已用完，请先购买会员", error.getText().toString());
        assertTrue(ShadowToast.showedToast("次数已用完，请先购买会员"));
        assertEquals("", ((EditText) result.findViewById(R.id.m_result_tv)).getText().toString());
    }

    @Test
    public void streamedChunksAreJoinedInOrder() throws Exception {
        AiCommands.setMember(signIn(AppStarter.openHome(), "13900000012"));
        String original = "春天到了，微风吹过湖面，树木长出了新叶。让人放慢脚步，看看路边的花。";
        // Streamed directly, not through the screens; the result must end with a closing bracket,
        // a newline and then the original text unchanged.
        Map<String, Object> params = AiTextApi.buildRewriteParams(original, 1, "亲切", standIn());
        List<String> chunks = new ArrayList<>();
        String done = stream(true, params, chunks);
        // More than five chunks shows the text really came in pieces; joined in arrival order they
        // must equal what onSuccess delivered.
        assertTrue(chunks.size() > 5);
        assertEquals(String.join("", chunks), done);
        assertTrue(done, done.endsWith("）\n" + original));
    }

    /**
     * Parses a one-model list whose code is "0" and takes its only entry; its plateName is what
     * the result header and the saved row are checked for.
     */
    private static AiTextApi.AiModel standIn() {
        return AiTextApi.parseModels("{\"code\":\"0\",\"data\":[{\"plateCode\":\"standin\",\"plateName\":\"替代生成器\"}]}").get(0);
    }

    /** Streams one request through AiStreamClient; returns the whole text, or "error: " and the message. */
    private static String stream(boolean rewrite, Map<String, Object> params, List<String> chunks) {
        // Written by either the success or the error callback; null means the request is still
        // running.
        String[] done = new String[1];
        // chunks may be null when the caller only needs the final text; onExtra values are
        // ignored.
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
        // If neither callback comes in time, waitFor gives false and the test fails here rather
        // than returning null.
        assertTrue(waitFor(() -> done[0] != null));
        return done[0];
    }
}

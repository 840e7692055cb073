/*
 * Checks that Home's text helpers return their results to Home. The pronunciation helper turns
 * each polyphonic character into a PinyinSpan. Tapping a span opens a choice dialog, and
 * confirming writes the chosen reading back into Home's EditText as a bracketed tag. The speed
 * helper's seek bar value is stored in UserSettings when ok is tapped. The started helper pulls
 * each helper's intent from Home's started-activity queue so the test can build that screen
 * itself.
 */
package com.galdarex.fishes.ui.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.util.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home's text helpers open from its handlers and hand their result back to Home. */
@RunWith(RobolectricTestRunner.class)
public class TextHelpersTest {
    @Test
    public void pronunciationAndSpeedComeBackToHome() throws Exception {
        Activity home = AppStarter.openHome();
        EditText input = home.findViewById(R.id.m_input_et);
        input.setText("银行");

        // Correct the pronunciation of the polyphonic 行: the tag lands in Home's text.
        home.findViewById(R.id.polyphonic_tv).performClick();
        PolyphonicActivity polyphonic = AppStarter.start(PolyphonicActivity.class, started(home, PolyphonicActivity.class));
        TextView text = polyphonic.findViewById(R.id.m_input_tv);
        // For the two-character text only one character gets a PinyinSpan; calling its onClick
        // directly opens the choices dialog, just as a tap would.
        PolyphonicActivity.PinyinSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), PolyphonicActivity.PinyinSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(text);
        AppStarter.idle();
        Dialog choices = AppStarter.latestDialog();
        ListView list = choices.findViewById(R.id.m_muilt_lv);
        String shown = AppStarter.texts(list);
        assertTrue(shown, shown.contains("hang2"));
        // The position of "hang2" is looked up in the adapter rather than assumed; the last
        // matching row wins, and -1 would be clicked if nothing matched, but the contains
        // assertion above already rules that out.
        int hang = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains("hang2")) hang = i;
        }
        list.performItemClick(list.getChildAt(hang), hang, hang);
        AppStarter.idle();
        polyphonic.findViewById(R.id.m_confirm_tv).performClick();
        AppStarter.idle();
        assertTrue(polyphonic.isFinishing());
        // Confirming finishes the helper and replaces Home's text with the tagged form, character
        // then [char=reading].
        assertEquals("银[行=hang2]", input.getText().toString());

        // The speed chosen in the speed helper is what Home synthesizes with.
        home.findViewById(R.id.sound_settings_ll).performClick();
        SpeedActivity speed = AppStarter.start(SpeedActivity.class, started(home, SpeedActivity.class));
        SeekBar bar = speed.findViewById(R.id.m_speed_bar);
        // The seek bar's progress is saved as its decimal string, so progress 80 becomes "80" in
        // UserSettings once ok is tapped.
        bar.setProgress(80);
        speed.findViewById(R.id.ok).performClick();
        AppStarter.idle();
        assertTrue(speed.isFinishing());
        assertEquals("80", UserSettings.getInstance().getVoiceSpeed());
    }

    @Test
    public void eachPolyphonicCharacterCanBeCorrected() throws Exception {
        Activity home = AppStarter.openHome();
        ((EditText) home.findViewById(R.id.m_input_et)).setText("银行行长");
        home.findViewById(R.id.polyphonic_tv).performClick();
        PolyphonicActivity polyphonic = AppStarter.start(PolyphonicActivity.class, started(home, PolyphonicActivity.class));
        TextView text = polyphonic.findViewById(R.id.m_input_tv);
        // 行, 行 and 长 each get their own tap target, the second 行 too.
        assertEquals(3, ((Spanned) text.getText()).getSpans(0, text.length(), PolyphonicActivity.PinyinSpan.class).length);
    }

    /**
     * Idles first so pending starts are recorded, then pops intents until one names the given
     * class, discarding others; the loop only exits when the queue is empty, so reaching
     * assertNotNull means no match and fails with the class's simple name.
     */
    private static Intent started(Activity from, Class<?> type) {
        AppStarter.idle();
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        assertNotNull(type.getSimpleName() + " not started", intent);
        return intent;
    }
}

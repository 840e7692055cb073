/*
 * Lets the user pick the pronunciation of polyphonic characters in the "input" text extra.
 * applyPolyphonicSpans marks in red both the tags found by StringUtil.matchBracketKeyValue and
 * every bare character that PinyinHelper reports as having several readings. Tapping a mark opens
 * a dialog of tone-numbered pinyin. The choice writes a "[char=pinyin]" tag into the text, and the
 * marks are then rebuilt from the new text. Confirm saves the edited text to CacheStore under
 * "cache" and posts a "refresh" RxBus event before closing.
 */
package com.galdarex.fishes.ui.tts;

import lib.log.core.Logger;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import app.prefs.CacheStore;
import app.prefs.StringUtil;


import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.dialog.MultiChoiceDialog;
import com.galdarex.fishes.ui.main.BaseActivity;

import java.util.HashMap;
import java.util.regex.Matcher;

public class PolyphonicActivity extends BaseActivity {
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_input_tv)
    TextView mInputTv;
    SpannableStringBuilder spannableText;
    String inputText;
    /**
     * Maps a span's start index to true for a matched tag and to false for a lone polyphonic
     * character.
     */
    HashMap<Integer, Boolean> spanPositions = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_polyphonic;
    }

    @Override
    public void initView() {
        setStatusBarDarkView(findViewById(R.id.m_root_ll));
        mTitleTv.setText("纠正发音");
        inputText = getIntent().getStringExtra("input");
        mInputTv.setText(inputText);
        applyPolyphonicSpans();
    }

    private void applyPolyphonicSpans() {
        Matcher matcher = StringUtil.matchBracketKeyValue(inputText);
        spannableText = new SpannableStringBuilder(inputText);
        spannableText.clearSpans();

        while (matcher.find()) {
            String group = matcher.group();
            // The match's own start is used, so repeated identical tags each keep their own position.
            int idx = matcher.start();
            // Holds the match's length, not an end index; PinyinSpan uses it as the number of
            // characters to replace.
            int endIdx = group.length();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF3661"));
            PinyinSpan pinyinSpan = new PinyinSpan(group, idx, endIdx);
            // The true entry keeps the second loop from marking the character right after this
            // tag's opening bracket again.
            spanPositions.put(idx, true);
            spannableText.setSpan(pinyinSpan, idx, idx + group.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(colorSpan, idx, idx + group.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        for (int i = 0; i < inputText.length(); i++) {
            if (PinyinHelper.hasMultiPinyin(inputText.charAt(i))) {
                // The character is marked unless a tag starts at i - 1. For example, with a tag at
                // index 4, the character at 5 inside it is skipped.
                if (spanPositions.get(i - 1) != null && spanPositions.get(i - 1) == false || spanPositions.get(i - 1) == null) {
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF3661"));
                    PinyinSpan pinyinSpan = new PinyinSpan(String.valueOf(inputText.charAt(i)), i, 0);
                    Logger.debug(inputText.charAt(i) + "   i=" + i);
                    spanPositions.put(i, false);
                    spannableText.setSpan(pinyinSpan, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableText.setSpan(colorSpan, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan marks.
        mInputTv.setMovementMethod(LinkMovementMethod.getInstance());
        mInputTv.setText(spannableText);
    }

    @OnClick({R.id.m_back_iv, R.id.m_confirm_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_confirm_tv:
                // Only the plain string is saved; spans and colours are dropped.
                CacheStore.put(PolyphonicActivity.this, "cache", inputText);
                RxBus.get().post("refresh", new TagMessage("muiltInput"));
                finish();
                break;

        }
    }

    /**
     * A length above 0 means the span covers a whole tag; 0 means it covers one bare character.
     */
    public class PinyinSpan extends ClickableSpan {
        String spanText;
        int start, length;

        public PinyinSpan(String text, int start, int length) {
            this.spanText = text;
            this.start = start;
            this.length = length;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Inside a tag the character to read is the one after the opening bracket; for a bare
            // span it is the span's only character.
            char pinyinResources = spanText.length() > 1 ? spanText.charAt(1) : spanText.charAt(0);
            String[] pinyins = PinyinHelper.convertToPinyinArray(pinyinResources, PinyinFormat.WITH_TONE_NUMBER);
            for (int i = 0; i < pinyins.length; i++) {
                // A trailing 5 is turned into 0, so "ma5" is shown and stored as "ma0".
                if (pinyins[i].endsWith("5")) {
                    pinyins[i] = pinyins[i].replace("5", "0");
                }
            }

            MultiChoiceDialog dialog = new MultiChoiceDialog(PolyphonicActivity.this);
            dialog.setItems(pinyins);
            dialog.setCallback(new IndexCallback() {
                @Override
                public void onIndex(int index) {
                    // A tag is replaced over its full length; a bare character is replaced as a
                    // single character. For example, 行 at index 3 becomes "[行=hang2]", covering
                    // indexes 3 to 9.
                    if (length > 0) {
                        getOuterActivity().spannableText.replace(start, start + length, "[" + pinyinResources + "=" + pinyins[index] + "]");
                    } else {
                        getOuterActivity().spannableText.replace(start, start + 1, "[" + pinyinResources + "=" + pinyins[index] + "]");
                    }
                    // The replacement shifts every later index, so both the spans and the position
                    // map are cleared before all marks are rebuilt from the new text.
                    inputText = spannableText.toString();
                    spannableText.clearSpans();
                    spanPositions.clear();
                    applyPolyphonicSpans();
                }
            });
            dialog.show();
        }

        private PolyphonicActivity getOuterActivity() {
            return PolyphonicActivity.this;
        }
    }

}

/*
 * Bottom dialog for choosing a word count from five presets or a typed number. selectedValue holds
 * the chosen preset, holds an initial custom value, or is null once the custom field is in use.
 * refreshOptionSelection mirrors it onto the option views. Confirm passes either the preset or the
 * typed number, which must be 1 to 10000, to the listener and then dismisses. ignoreTextChange
 * lets a preset click clear the field without the text watcher wiping the new selection. onStart
 * caps the scroll area's height.
 */
package com.galdarex.fishes.ui.ai;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.galdarex.fishes.R;

/**
 * Word count card for the AI text operations.
 */
public final class AiWordCountDialog extends Dialog {
    interface WordCountListener {
        void onWordCountConfirmed(String value);
    }

    private final WordCountListener callback;
    /**
     * Order matches optionViews; index i in both refers to the same option.
     */
    private final String[] presetWords = {"自动", "500", "800", "1500", "2500"};
    private EditText customInput;
    private View[] optionViews;
    private String selectedValue;
    private boolean ignoreTextChange;

    AiWordCountDialog(Context context, String selected, WordCountListener callback) {
        super(context, R.style.DialogStyle);
        // A null or empty selection falls back to "自动".
        selectedValue = selected == null || selected.isEmpty() ? "自动" : selected;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ai_word_count);
        customInput = findViewById(R.id.ai_word_custom_input);
        optionViews = new View[]{
                findViewById(R.id.ai_word_default),
                findViewById(R.id.ai_word_500),
                findViewById(R.id.ai_word_800),
                findViewById(R.id.ai_word_1500),
                findViewById(R.id.ai_word_2500)
        };
        // A non-preset initial value is shown in the field. The watcher is added later, so
        // selectedValue keeps that value and the custom option shows as selected.
        if (!isPresetValue(selectedValue)) {
            customInput.setText(selectedValue);
        }

        for (int i = 0; i < optionViews.length; i++) {
            String value = presetWords[i];
            optionViews[i].setOnClickListener(v -> onPresetClicked(value, v));
        }

        customInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!ignoreTextChange) {
                    // Typing clears the preset selection, so confirm reads the field.
                    selectedValue = null;
                    customInput.setError(null);
                    refreshOptionSelection();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        customInput.setOnFocusChangeListener((v, hasFocus) -> onInputFocusChanged(v, hasFocus));
        findViewById(R.id.ai_word_custom).setOnClickListener(this::showKeyboard);
        findViewById(R.id.ai_word_close).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.ai_word_confirm).setOnClickListener(this::onConfirmClicked);
        // Focus goes to the root so the custom field does not start focused.
        findViewById(R.id.ai_word_root).requestFocus();
        refreshOptionSelection();

        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setGravity(Gravity.BOTTOM);
            // The keyboard starts hidden, and the window resizes when it opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScrollView scrollView = findViewById(R.id.ai_word_scroll);
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // Measured at full screen width with unbounded height to get the full content height.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        // Height is content height, capped at 85% of screen height minus 144 dp, but that cap is
        // never below 120 dp. For example, a 2000 px screen at density 2 gives 1700 - 288 = 1412,
        // so 900 px of content stays 900 and 1600 becomes 1412.
        int maxHeight = (int) (screenHeight * 0.85f) - dpToPx(144);
        params.height = Math.min(scrollView.getMeasuredHeight(), Math.max(dpToPx(120), maxHeight));
        scrollView.setLayoutParams(params);
        if (getWindow() != null) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private boolean isPresetValue(String value) {
        for (String item : presetWords) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }

    private void showKeyboard(View view) {
        customInput.requestFocus();
        InputMethodManager manager = getInputMethodManager();
        manager.showSoftInput(customInput, InputMethodManager.SHOW_IMPLICIT);
    }

    private void onInputFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            // Focusing the field deselects every preset even before anything is typed.
            selectedValue = null;
            refreshOptionSelection();
            // scrollCustomInputIntoView checks again after 200 ms that the dialog is showing and
            // the field still has focus.
            customInput.postDelayed(this::scrollCustomInputIntoView, 200L);
        }
    }

    private void onPresetClicked(String value, View view) {
        selectedValue = value;
        // The flag wraps setText("") so the watcher does not null the value just selected.
        ignoreTextChange = true;
        customInput.setText("");
        ignoreTextChange = false;
        customInput.setError(null);
        findViewById(R.id.ai_word_root).requestFocus();
        InputMethodManager manager = getInputMethodManager();
        manager.hideSoftInputFromWindow(customInput.getWindowToken(), 0);
        refreshOptionSelection();
    }

    private void scrollCustomInputIntoView() {
        if (!isShowing() || !customInput.hasFocus()) {
            return;
        }
        int keyboardSpace = dpToPx(12);
        Rect target = new Rect(0, 0, customInput.getWidth(), customInput.getHeight() + keyboardSpace);
        customInput.requestRectangleOnScreen(target, false);
    }

    private int dpToPx(int dp) {
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    private void onConfirmClicked(View view) {
        String value = selectedValue;
        // Null or a non-preset value means the field is used. For an initial custom value, the
        // field already holds that text.
        if (!isPresetValue(value)) {
            value = customInput.getText().toString().trim();
            // The pattern allows 1 to 5 digits with no leading zero, so parseInt cannot overflow.
            // The range check then rejects anything above 10000, for example "10001". "0" and
            // "012" fail the pattern.
            if (!value.matches("[1-9][0-9]{0,4}") || Integer.parseInt(value) > 10000) {
                customInput.setError("请输入1至10000之间的整数");
                customInput.requestFocus();
                return;
            }
        }
        // The value is either a preset label, including "自动", or a digit string.
        callback.onWordCountConfirmed(value);
        dismiss();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void refreshOptionSelection() {
        for (int i = 0; i < optionViews.length; i++) {
            optionViews[i].setSelected(presetWords[i].equals(selectedValue));
        }
        findViewById(R.id.ai_word_default_label).setSelected("自动".equals(selectedValue));
        // isPresetValue(null) is false, so a null selection marks the custom option.
        boolean customSelected = !isPresetValue(selectedValue);
        findViewById(R.id.ai_word_custom).setSelected(customSelected);
        findViewById(R.id.ai_word_custom_label).setSelected(customSelected);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}

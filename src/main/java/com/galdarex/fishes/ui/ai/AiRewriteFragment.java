/*
 * Rewrite screen built on AiBaseFragment. It wires an intensity slider, a tone spinner and a
 * custom tone field, stores each choice in CacheStore, and turns them into request params in
 * buildParams. The slider runs 0..4, while the stored and sent intensity runs 1..5. The last tone
 * option switches to free text. A global layout listener and a focus listener keep the custom tone
 * field above the keyboard, and the layout listener is removed in onDestroyView.
 */
package com.galdarex.fishes.ui.ai;

import app.prefs.CacheStore;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.util.ClipboardHelper;

import java.util.Map;

public class AiRewriteFragment extends AiBaseFragment {
    /**
     * The last entry is the custom option. The code compares the index with length - 1, not the
     * text.
     */
    private final String[] toneOptions = new String[]{"正式", "专业", "亲切", "简洁", "说服力", "自定义"};
    private SeekBar intensitySeekBar;
    private Spinner toneSpinner;
    private EditText customToneInput;
    private android.view.View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater,
                                          ViewGroup container,
                                          Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_original, container, false);
        intensitySeekBar = view.findViewById(R.id.seekbar);
        toneSpinner = view.findViewById(R.id.ai_tone);
        customToneInput = view.findViewById(R.id.ai_custom_tone);
        TextView intensityLabel = view.findViewById(R.id.ai_intensity_label);
        rootView = view;
        // Kept in a field so onDestroyView can remove the same listener instance.
        layoutListener = this::scrollCustomToneIntoView;
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        customToneInput.setOnFocusChangeListener(this::onCustomToneFocusChanged);

        // Restore rewrite intensity.
        intensitySeekBar.setMax(4);
        // Stored as 1..5 with a default of 3. Progress is the value minus 1, clamped to 0..4. For
        // example, a cached 3 gives progress 2 and the label "3 / 5", and a cached 9 gives
        // progress 4.
        int cachedIntensity = (Integer) CacheStore.get(requireContext(), "ai_rewrite_intensity", 3);
        intensitySeekBar.setProgress(Math.max(0, Math.min(4, cachedIntensity - 1)));
        intensityLabel.setText("改写强度：" + (intensitySeekBar.getProgress() + 1) + " / 5");
        // The listener is attached after the restore, so the initial setProgress does not write
        // the value back.
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                intensityLabel.setText("改写强度：" + (progress + 1) + " / 5");
                CacheStore.put(requireContext(), "ai_rewrite_intensity", progress + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Restore tone and custom tone text.
        toneSpinner.setAdapter(new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_dropdown_item, toneOptions));
        int toneIndex = (Integer) CacheStore.get(requireContext(), "ai_rewrite_tone_index", 0);
        // A stored index outside the list is clamped. For example, 7 becomes 5, the custom option.
        toneSpinner.setSelection(Math.max(0, Math.min(toneOptions.length - 1, toneIndex)));
        customToneInput.setText((String) CacheStore.get(requireContext(), "ai_rewrite_custom_tone", ""));
        toneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View selectedView,
                                       int position, long id) {
                // The custom tone field is visible only while the last option is selected.
                customToneInput.setVisibility(position == toneOptions.length - 1
                        ? android.view.View.VISIBLE : android.view.View.GONE);
                CacheStore.put(requireContext(), "ai_rewrite_tone_index", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setupViews(view, savedInstanceState);
        // The inflated view is passed along so the paste result can check that this view is still
        // the fragment's current one.
        view.findViewById(R.id.ai_paste).setOnClickListener(pasteButton -> onPasteClicked(view, pasteButton));
        view.findViewById(R.id.ai_example).setOnClickListener(this::fillSampleText);
        return view;
    }

    private void fillSampleText(android.view.View view) {
        inputText.setText("春天到了，微风吹过湖面，树木长出了新叶。"
                + "让我们放慢脚步，感受生活中简单的美好。");
    }

    private void onPasteClicked(android.view.View target, android.view.View pasteButton) {
        ClipboardHelper.getInstance().checkClipboard(getActivity(),
                clipboardText -> applyPastedText(target, clipboardText));
    }

    private void scrollCustomToneIntoView() {
        // Runs on every global layout. It does nothing unless the custom field exists, has focus,
        // is visible, and the fragment is visible to the user.
        if (customToneInput == null || !customToneInput.hasFocus()
                || customToneInput.getVisibility() != android.view.View.VISIBLE
                || !getUserVisibleHint()) {
            return;
        }
        // Adds 12 dp below the field. At density 3 that is 36 px.
        int keyboardSpace = Math.round(12 * customToneInput.getResources()
                .getDisplayMetrics().density);
        Rect target = new Rect(0, 0, customToneInput.getWidth(),
                customToneInput.getHeight() + keyboardSpace);
        customToneInput.requestRectangleOnScreen(target, false);
    }

    private void applyPastedText(android.view.View target, String clipboardText) {
        // The clipboard result can arrive later. It is ignored if the fragment is no longer
        // resumed or its view was recreated.
        if (!isResumed() || getView() != target || inputText == null) {
            return;
        }
        if (clipboardText != null && !clipboardText.isEmpty()) {
            inputText.setText(clipboardText);
        } else {
            showToast("剪贴板没有文本");
        }
    }

    private void onCustomToneFocusChanged(android.view.View view, boolean focused) {
        if (focused) {
            // Posted so the scroll runs after the focus change has been handled.
            view.post(this::scrollCustomToneIntoView);
        }
    }

    @Override
    public void onDestroyView() {
        // Removing a listener from a dead ViewTreeObserver throws, hence the isAlive check.
        if (rootView != null && layoutListener != null
                && rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        rootView = null;
        layoutListener = null;
        // Nulling the field makes later layout callbacks and onPause skip it.
        customToneInput = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Save the custom tone text when the fragment pauses.
        if (customToneInput != null) {
            // The custom tone is saved only on pause, not on each keystroke.
            CacheStore.put(requireContext(), "ai_rewrite_custom_tone",
                    customToneInput.getText().toString());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (inputText != null) {
            // Reloads the input from "wyc_cache". Equal text is skipped so the cursor and
            // selection stay where they are.
            String cached = (String) CacheStore.get(requireContext(), "wyc_cache", "");
            if (!cached.equals(inputText.getText().toString())) {
                inputText.setText(cached);
            }
        }
    }

    @Override
    protected boolean isGenerationEnabled() {
        return true;
    }

    @Override
    protected Map<String, Object> buildParams(String text) {
        String tone;
        // The custom option sends the typed text, which may be empty; the others send their label.
        // Intensity is sent as progress + 1.
        if (toneSpinner.getSelectedItemPosition() == toneOptions.length - 1) {
            tone = customToneInput.getText().toString();
        } else {
            tone = toneOptions[toneSpinner.getSelectedItemPosition()];
        }
        return AiTextApi.buildRewriteParams(text, intensitySeekBar.getProgress() + 1,
                tone, selectedModel);
    }
}

/*
 * Builds the text-creation screen: it inflates the layout, restores the deep-thinking,
 * online-search and word-count choices from CacheStore, and writes each change back under the same
 * keys so the choices survive the next visit. The overridden methods give the base fragment the
 * toggle visibility, a disabled preview and the request parameters, which come from
 * AiTextApi.buildCreateParams using the current input, the selected model and these choices.
 */
package com.galdarex.fishes.ui.ai;

import app.prefs.CacheStore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdarex.fishes.R;

import java.util.Map;

public class AiCreateFragment extends AiBaseFragment {
    private CheckBox deepThinkingCheckBox;
    private CheckBox onlineCheckBox;
    private TextView wordCountView;
    /**
     * Word-count choice as shown and sent; "自动" is the value that buildCreateParams turns into an
     * empty word count.
     */
    private String wordCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create, container, false);
        deepThinkingCheckBox = view.findViewById(R.id.ai_deep);
        onlineCheckBox = view.findViewById(R.id.ai_online);
        wordCountView = view.findViewById(R.id.ai_words);
        // The casts require these keys to hold a String and Booleans, matching what the listeners
        // and setWordCount store.
        wordCount = (String) CacheStore.get(requireContext(), "ai_words", "自动");
        wordCountView.setText("创作字数：" + wordCount + " ›");
        deepThinkingCheckBox.setChecked((Boolean) CacheStore.get(requireContext(), "ai_deep", true));
        onlineCheckBox.setChecked((Boolean) CacheStore.get(requireContext(), "ai_online", false));
        deepThinkingCheckBox.setOnCheckedChangeListener((button, checked) -> CacheStore.put(requireContext(), "ai_deep", checked));
        onlineCheckBox.setOnCheckedChangeListener((button, checked) -> CacheStore.put(requireContext(), "ai_online", checked));
        wordCountView.setOnClickListener(item -> showWordCountDialog());
        // Keep the toggle binding above this call, because updateToggleVisibility dereferences the
        // checkboxes and would fail if run before they are assigned.
        setupViews(view, savedInstanceState);
        view.findViewById(R.id.ai_example).setOnClickListener(this::fillExample);
        return view;
    }

    private void showWordCountDialog() {
        wordCountDialog = new AiWordCountDialog(requireContext(), wordCount, this::setWordCount);
        wordCountDialog.show();
    }

    /**
     * Updates the field, the label and the stored value together so the three stay in agreement.
     */
    private void setWordCount(String value) {
        wordCount = value;
        wordCountView.setText("创作字数：" + wordCount + " ›");
        CacheStore.put(requireContext(), "ai_words", wordCount);
    }

    @Override
    protected void updateToggleVisibility() {
        // buildCreateParams also ANDs each flag with hasMode, so a box that is checked but hidden
        // still sends false.
        deepThinkingCheckBox.setVisibility(selectedModel.hasMode("deepThinking") ? View.VISIBLE : View.GONE);
        onlineCheckBox.setVisibility(selectedModel.hasMode("onlineSearch") ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean isPreviewEnabled() {
        return false;
    }

    @Override
    protected Map<String, Object> buildParams(String inputText) {
        return AiTextApi.buildCreateParams(
                inputText,
                wordCount,
                selectedModel,
                deepThinkingCheckBox.isChecked(),
                onlineCheckBox.isChecked()
        );
    }

    private void fillExample(View view) {
        inputText.setText("请写一篇介绍春天的生活随笔，语言自然，适合朗读。");
    }
}

/*
 * Holds the state shared by both AI writing pages. setupViews wires the input, clear, history and
 * generate views, then starts loading models. refreshInputState runs on each text change and after
 * a model loads, updating the counter and the button through the subclass's isGenerationEnabled.
 * The chosen model's code survives recreation through the saved state. onDestroyView cancels the
 * model request and sets inputText to null, which the callbacks and refreshInputState test so
 * nothing touches a destroyed view.
 */
package com.galdarex.fishes.ui.ai;

import app.prefs.ToastUtil;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galdarex.fishes.R;

import java.util.List;
import java.util.Map;

/**
 * Common part of the two AI writing pages: the input with its counter, clear and history, the model
 * list from AiStreamClient, and the generate button that builds the page's request and streams it
 * in ResultActivity. Subclasses supply the request (buildParams) and may adjust the hooks.
 */
public abstract class AiBaseFragment extends Fragment {
    private static final String KEY_MODEL = "ai_model";

    protected EditText inputText;
    protected AiTextApi.AiModel selectedModel;
    protected AiWordCountDialog wordCountDialog;
    private TextView sizeView;
    private View generateView;
    private AiStreamClient modelClient;
    /**
     * Model code restored from the saved state and matched against the list once it loads; null
     * when there is none.
     */
    private String savedModelCode;

    /**
     * Builds the request for the given input; throws IllegalArgumentException with the message to
     * show when the input or settings are not valid.
     */
    protected abstract Map<String, Object> buildParams(String text);

    /**
     * Whether the generate button can be pressed now: by default once a model is loaded and there
     * is text. A page may always allow it and let buildParams say what is missing.
     */
    protected boolean isGenerationEnabled() {
        return selectedModel != null && inputText != null && inputText.getText().toString().trim().length() > 0;
    }

    /**
     * Whether the result is a rewrite of the input, shown beside the original on the result screen
     * ("wyc"); a page that creates new text from a prompt returns false.
     */
    protected boolean isPreviewEnabled() {
        return true;
    }

    /**
     * Called when the selected model changes, so a page can show only the switches it supports.
     */
    protected void updateToggleVisibility() {
    }

    protected void showToast(String text) {
        if (getActivity() != null) {
            ToastUtil.showToast(getActivity(), text);
        }
    }

    private int maxLength() {
        // The counter's limit: REWRITE_MAX_LENGTH for rewrite pages, CREATE_MAX_LENGTH otherwise.
        return isPreviewEnabled() ? AiTextApi.REWRITE_MAX_LENGTH : AiTextApi.CREATE_MAX_LENGTH;
    }

    /**
     * Wires the views both pages share and loads the model list; call after the page's own views
     * are set up.
     */
    protected void setupViews(View view, Bundle savedInstanceState) {
        inputText = view.findViewById(R.id.m_input_et);
        sizeView = view.findViewById(R.id.m_size_tv);
        generateView = view.findViewById(R.id.m_create_tv);
        if (savedInstanceState != null) {
            savedModelCode = savedInstanceState.getString(KEY_MODEL);
        }
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshInputState();
            }
        });
        view.findViewById(R.id.m_clear_tv).setOnClickListener(v -> inputText.setText(""));
        // Saved works are listed by type: "1" created texts, "2" rewrites.
        view.findViewById(R.id.m_history_tv).setOnClickListener(v ->
                AIWorksActivity.launch(requireActivity(), isPreviewEnabled() ? "2" : "1"));
        generateView.setOnClickListener(v -> generate());
        // Shows the counter and a disabled button before any model has loaded.
        refreshInputState();
        loadModels();
    }

    private void refreshInputState() {
        if (inputText == null) {
            return;
        }
        // Counts characters as typed; for example, 12 characters show 12, a slash and the page's
        // limit.
        sizeView.setText(inputText.length() + "/" + maxLength());
        boolean enabled = isGenerationEnabled();
        generateView.setEnabled(enabled);
        // A disabled button is dimmed to 45% opacity.
        generateView.setAlpha(enabled ? 1f : 0.45f);
    }

    /**
     * Picks the model saved with the page's state, else the first one the server lists.
     */
    private void loadModels() {
        modelClient = new AiStreamClient();
        // The client is kept in a field so that onDestroyView can destroy it.
        modelClient.fetchSampleDict(new AiStreamClient.Callback<List<AiTextApi.AiModel>>() {
            @Override
            public void onSuccess(List<AiTextApi.AiModel> models) {
                if (inputText == null) {
                    return;
                }
                // Defaults to the first model; a later item whose code equals the saved one
                // replaces it. A null saved code matches nothing, so the first model stays.
                AiTextApi.AiModel model = models.get(0);
                for (AiTextApi.AiModel item : models) {
                    if (item.code.equals(savedModelCode)) {
                        model = item;
                    }
                }
                selectedModel = model;
                // Runs the subclass hook first, then recomputes the button state now that the
                // model is set.
                updateToggleVisibility();
                refreshInputState();
            }

            @Override
            public void onError(AiTextApi.ApiException error) {
                if (inputText != null) {
                    showToast(AiModelErrorPresenter.formatMessage(error));
                }
            }
        });
    }

    private void generate() {
        // Checked again at click time, so a click does nothing unless the current state allows it.
        if (!isGenerationEnabled()) {
            return;
        }
        String text = inputText.getText().toString();
        Map<String, Object> params;
        try {
            params = buildParams(text);
        } catch (IllegalArgumentException e) {
            showToast(e.getMessage());
            return;
        }
        ResultActivity.startStreaming(requireActivity(), text, params, isPreviewEnabled() ? "wyc" : "create");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is stored until a model has loaded.
        if (selectedModel != null) {
            outState.putString(KEY_MODEL, selectedModel.code);
        }
    }

    @Override
    public void onDestroyView() {
        if (modelClient != null) {
            modelClient.destroy();
            modelClient = null;
        }
        if (wordCountDialog != null) {
            wordCountDialog.dismiss();
            wordCountDialog = null;
        }
        // Cleared last, so a model callback that arrives after this point sees null and returns.
        inputText = null;
        super.onDestroyView();
    }
}

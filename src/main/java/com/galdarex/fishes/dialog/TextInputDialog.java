/*
 * Edits a block of text in which timed pause markers can be inserted. The DelayTimeView slider
 * sets the pause length shown in a floating label and stored as the marker text, and the insert
 * button puts that marker at the cursor. "Sure" hands the text to onResult and "play" hands it to
 * onUpdate, both then dismissing, while "delete" clears the field after a confirmation.
 * setInputText must be called before the dialog is created, and setResultListener before sure or
 * play is tapped.
 */
package com.galdarex.fishes.dialog;


import text.util.chars.StringUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.widget.DelayTimeView;
import com.galdarex.fishes.audio.callback.StringListener;
import com.galdarex.fishes.R;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DisplayHelper;

public class TextInputDialog extends Dialog implements View.OnClickListener, DelayTimeView.ProgressListener {
    Context context;
    EditText inputEdit;
    DelayTimeView delayTimeView;
    TextView progressText;
    TextView cancelButton;
    TextView sureButton;
    TextView insertButton;
    TextView playButton;
    TextView sizeText;
    ImageView deleteImage;
    /**
     * The marker inserted until the slider first moves. After that it is rebuilt on every progress
     * change.
     */
    String insertText = "[0.5秒]";

    String inputText;

    StringListener resultListener;

    public TextInputDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_muilt_input);
        // Uses the full screen width, with the height wrapping the content.
        getWindow().setLayout(DisplayHelper.getScreenWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);
        inputEdit = findViewById(R.id.m_input_et);
        cancelButton = findViewById(R.id.m_cancle_tv);
        sureButton = findViewById(R.id.m_sure_tv);
        progressText = findViewById(R.id.m_progress_tv);
        delayTimeView = findViewById(R.id.delay);
        insertButton = findViewById(R.id.m_insert_tv);
        playButton = findViewById(R.id.m_play_tv);
        deleteImage = findViewById(R.id.m_delete_iv);
        sizeText = findViewById(R.id.m_size_tv);
        inputEdit.setText(inputText);
        insertButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        delayTimeView.setProgressListener(this);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Recounts from the editor's full current text on every change, so typing,
                // inserting markers and clearing all refresh the character count.
                sizeText.setText("字数 "+inputEdit.getText().length());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Sets the count once for the preset text, because setText in onCreate ran before this
        // watcher was attached.
        sizeText.setText("字数 "+inputEdit.getText().length());
    }

    @Override
    public void onProgressChanged(int progress) {
        // Readings above 97 snap to 100, so the top of the slider reliably reaches the 10-second
        // maximum.
        if (progress>97){
            progress = 100;
        }
        progressText.setVisibility(View.VISIBLE);
        // Progress is divided by ten to two decimals: 35 gives 3.5 seconds, and a clamped 100
        // gives 10.
        float v = app.prefs.StringUtil.divideToFloat(progress + "", "10",2);
        insertText = "["+ CommonUtils.formatDecimal("#.##",v+"")+"秒]";
        // Below 10 the label shows one decimal, for example 停顿3.5秒; at 10 it shows the fixed text
        // 停顿10秒.
        if (v < 10){
            progressText.setText("停顿"+ CommonUtils.formatDecimal("0.0",v+"")+"秒");
        }else {
            progressText.setText("停顿10秒");
        }
    }

    @Override
    public void onTouchUp() {
        progressText.setVisibility(View.GONE);
    }

    public void setInputText(String text){
        inputText = text;
    }

    public void setResultListener(StringListener listener){
        resultListener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.m_cancle_tv :
                dismiss();
                break;
            case R.id.m_sure_tv :
                inputText = inputEdit.getText().toString();
                resultListener.onResult(inputText);
                dismiss();
                break;
            case R.id.m_insert_tv :
                // The marker goes in at the start of the current selection, so a selected range is
                // kept rather than replaced.
                int position = inputEdit.getSelectionStart();
                inputEdit.getText().insert(position, insertText);
                break;
            case R.id.m_play_tv :
                inputText = inputEdit.getText().toString();
                resultListener.onUpdate(inputText);
                dismiss();
                break;
            case R.id.m_delete_iv :
                // An already-empty field skips the confirmation dialog entirely.
                if (StringUtil.isEmptyText(inputEdit.getText().toString())){
                    break;
                }
                DialogHelper.showConfirmDialog(context, "温馨提示", "是否要清除文本？", "清除", "取消", new CommonTipDialog.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        inputEdit.setText("");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
    }
}

/*
 * Bottom sheet for tuning the text-to-speech voice: it always has a speed slider, and for anchors
 * that support emotion it adds a grid of emotion samples with a degree slider. Moving a slider or
 * tapping a sample only updates fields and plays previews; nothing is stored until the confirm
 * button is pressed. Confirm writes the speed and emotion choices to UserSettings, notifies the
 * SelectCallback, posts a "refresh" event tagged "speed" and closes the dialog. Call setAnchor
 * before the dialog is shown, and also setCallback for emotion-capable anchors, because onCreate
 * and onClick use both without null checks.
 */
package com.galdarex.fishes.dialog;

import text.util.chars.StringUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.widget.CircleImageView;
import com.my.widget.GradientView;
import com.galdarex.fishes.common.callback.SelectCallback;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.ImageLoader;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.ui.adapter.OptionAdapter;

import java.util.List;

public class EmotionDialog extends Dialog implements View.OnClickListener {
    CircleImageView headImage;
    TextView titleText;
    GridView optionGrid;
    GradientView cancelButton;
    GradientView sureButton;
    OptionAdapter optionAdapter;
    SelectCallback callback;
    private SeekBar speedBar;
    TextView speedText;
    /**
     * Slider value that confirm saves as the voice speed; onCreate replaces it with the stored
     * speed.
     */
    private int speed=50;
    List<AnchorDetail.SampleBean> samples;
    private LinearLayout emotionLayout;
    private SeekBar emotionBar;
    /**
     * Degree saved together with an emotion; stays at 50 if the stored degree cannot be parsed.
     */
    private int emotionDegree=50;
    TextView emotionText;
    Anchor anchor;
   Context context;
    public EmotionDialog(Context context) {
        super(context, R.style.DialogStyle);
         this.context=context;
    }

    public void setCallback(SelectCallback callback) {
        this.callback = callback;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.m_cancle_tv:
                dismiss();
                break;
            case R.id.m_sure_tv:
                //灰色或者0的情况都处理，灰色的时候是0 取消情感
                if(anchor.isEmotion()){
                    // Falls back to the first sample when nothing is selected, the samples are
                    // missing or the position is past the end. With 5 samples, position 3 stays
                    // index 3, but position 7 becomes 0.
                    int index=optionAdapter.selectedPosition==-1||samples==null||optionAdapter.selectedPosition>=samples.size()?0:optionAdapter.selectedPosition;
                    //灰色 0
                    if(index==0){
                        // Index 0 clears the emotion and its degree but leaves the stored emotion
                        // position unchanged.
                        UserSettings.getInstance().setIsVoiceEmotion(false);
                        UserSettings.getInstance().setVoiceEmotion("");
                        UserSettings.getInstance().setVoiceDegree(  "");
                    }else {
                        //index>0
                        UserSettings.getInstance().setIsVoiceEmotion(true);
                        UserSettings.getInstance().setVoiceEmotion(samples.get(index).getStyle());
                        UserSettings.getInstance().setVoiceDegree("" +emotionDegree);
                        // The raw adapter position is stored so onCreate can select it again next
                        // time.
                        UserSettings.getInstance().setVoiceEmotionPosition( optionAdapter.selectedPosition);
                    }
                    callback.onSelected(index);
                }else {
                    // Anchors without emotion always clear any emotion left over from another
                    // anchor, and the callback is not called.
                    UserSettings.getInstance().setIsVoiceEmotion(false);
                    UserSettings.getInstance().setVoiceEmotion("");
                    UserSettings.getInstance().setVoiceDegree(  "");
                }
                // The speed is saved in both branches.
                UserSettings.getInstance().setVoiceSpeed(speed);
                RxBus.get().post("refresh",new TagMessage("speed"));
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_emotion);
        Window window = getWindow();
        if (window!=null){
            // Full width and content height, sliding in at the bottom of the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BottomAnimStyle);
            window.setGravity(Gravity.BOTTOM);
        }
        headImage=findViewById(R.id.m_head_iv);
        titleText=findViewById(R.id.m_title_tv);
        optionGrid=findViewById(R.id.m_option_gv);
        cancelButton=findViewById(R.id.m_cancle_tv);
        sureButton=findViewById(R.id.m_sure_tv);

        speedBar=findViewById(R.id.m_speed_bar);
        speedText=findViewById(R.id.m_speed_tv);

        emotionLayout=findViewById(R.id.emotion_ll);
        emotionBar=findViewById(R.id.emotion_sb);
        emotionText=findViewById(R.id.emotion_tv);
        samples=anchor.getDetail().getSample();
        if (anchor.isEmotion()&&samples!=null){
            // Emotion anchors show their name followed by the number of samples.
            titleText.setText(String.format("%s(%d种情绪)",anchor.getDetail().getAnchor().getName(),samples.size()));
        }else {
            titleText.setText(anchor.getDetail().getAnchor().getName());
        }
        // The context must be an Activity here; otherwise the cast throws ClassCastException.
        ImageLoader.with((Activity) context).placeholder(R .mipmap.woman_1).setModel(anchor.getDetail().getAnchor().getIcon()).intoView(headImage);

        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        // The stored speed is a string; a non-numeric value throws NumberFormatException here.
        speed= Integer.parseInt(UserSettings.getInstance().getVoiceSpeed());

        speedBar.setProgress(speed);
        speedText.setText(speed+"");
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging changes only the label and the field; storage waits for confirm.
                speedText.setText(progress+"");
                speed=progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        if(anchor.isEmotion()){
            optionAdapter=new OptionAdapter(context);
            optionAdapter.setColumns(2);
            optionAdapter.setData(samples);
            optionAdapter.setOnOptionSelectedListener(new OptionAdapter.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(int position, boolean selected) {
                    // Selecting a sample previews its audio, which starts once prepared and
                    // releases the player when it finishes; deselecting stops any preview by
                    // releasing the player.
                    if (selected) {
                        AudioPlayer.play(samples.get(position).getUrl(), new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        }, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                AudioPlayer.release();
                            }
                        });
                    } else {
                        AudioPlayer.release();
                    }
                    String scale = anchor.getDetail().getSample().get(position).getDegree();
                    // A sample without a degree hides the degree row and resets the degree to 0.
                    if (StringUtil.isEmpty(scale)){
                        emotionLayout.setVisibility(View.GONE);
                        scale = "0";
                    }else {
                        emotionLayout.setVisibility(View.VISIBLE);
                    }
                    emotionDegree=Integer.parseInt(scale);
                    emotionBar.setProgress(emotionDegree);
                }
            });

            // The last confirmed emotion position is restored before the grid receives the
            // adapter.
            optionAdapter.selectedPosition= UserSettings.getInstance().getVoiceEmotionPosition();
            optionGrid.setAdapter(optionAdapter);

            try {
                // A cleared setting is the empty string, which fails to parse; the catch then
                // hides the row and leaves emotionDegree at 50.
                emotionDegree=Integer.parseInt(UserSettings.getInstance().getVoiceDegree());
                if(emotionDegree>0){
                    emotionLayout.setVisibility(View.VISIBLE);
                }else {
                    emotionLayout.setVisibility(View.INVISIBLE);
                }
            }catch (Exception e){
                emotionLayout.setVisibility(View.INVISIBLE);
            }

            emotionBar.setProgress(emotionDegree);
            emotionText.setText(emotionDegree+"");
            emotionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    emotionText.setText(progress+"");
                    emotionDegree=progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // For every emotion-capable anchor, both the degree row and the grid end up visible.
            emotionLayout.setVisibility(View.VISIBLE);
            optionGrid.setVisibility(View.VISIBLE);
        }else {
            // optionAdapter stays null on this path, and onClick never touches it for such
            // anchors.
            emotionLayout.setVisibility(View.GONE);
            optionGrid.setVisibility(View.GONE);
        }
    }
}

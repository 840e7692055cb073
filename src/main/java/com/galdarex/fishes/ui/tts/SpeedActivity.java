/*
 * Lets the user choose a voice speed with a seek bar. The stored value from UserSettings seeds the
 * bar and its label. Dragging updates both the label and the pending speed. Tapping ok saves the
 * speed, posts a "refresh" RxBus event tagged "speed", sets result code 1045 and closes. Callers
 * open the screen through start5, so the result arrives under REQUEST_CODE.
 */
package com.galdarex.fishes.ui.tts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.ui.main.BaseActivity;

public class SpeedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The same number, 1045, is also passed to setResult in onClick.
     */
    public static final int REQUEST_CODE = 1045;

    public static void start5(Activity act) {
        try {
            Intent intent = new Intent(act, SpeedActivity.class);
            act.startActivityForResult(intent, REQUEST_CODE);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private SeekBar seekBar;
    TextView speedText;
    /**
     * The default of 50 is replaced in initView by the stored setting.
     */
    private int speed = 50;

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        seekBar = findViewById(R.id.m_speed_bar);
        speedText = findViewById(R.id.m_speed_tv);
        findViewById(R.id.ok).setOnClickListener(this);

        // getVoiceSpeed returns a string. A non-numeric value makes parseInt throw and stops
        // initView before the listener is attached.
        speed = Integer.parseInt(UserSettings.getInstance().getVoiceSpeed());
        seekBar.setProgress(speed);
        speedText.setText(speed +"");
        // The listener is attached after the initial setProgress, so that first call does not
        // reach onProgressChanged.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speedText.setText(progress+"");
                // Holds the last progress value, whether set by the user or in code. It is saved
                // only when ok is tapped. Leaving any other way discards it.
                speed = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.ok){
            UserSettings.getInstance().setVoiceSpeed(speed);
            // Listeners subscribed to the "refresh" tag can use the "speed" message to reload the
            // saved value.
            RxBus.get().post("refresh", new TagMessage("speed"));
            setResult(1045);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_speed;
    }

}

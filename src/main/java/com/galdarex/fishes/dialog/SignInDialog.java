/*
 * A daily sign-in dialog. Tapping the confirm button disables it and sends a sign request with
 * isSign "0". A reply of "0" means the user has not signed today, so signToday updates the local
 * sign.data record and sends the request again with "1"; when that succeeds, it caches SignStatus,
 * posts a refresh event on RxBus and closes the dialog. Any other reply goes through the handler
 * to show the already-signed toast, and a failure re-enables the button.
 */
package com.galdarex.fishes.dialog;

import com.google.gson.Gson;



import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.prefs.AudioTimeUtils;
import app.prefs.CacheStore;
import app.prefs.ToastUtil;

import com.hwangjr.rxbus.RxBus;
import com.my.widget.GradientView;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.request.SignRequester;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.SignInfos;
import com.galdarex.fishes.business.rxbus.TagMessage;

import java.util.List;

public class SignInDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    GradientView sureButton;
    ImageView closeButton;
    LinearLayout rootLayout;
    FrameLayout contentLayout;
    Context context;
    // Set once today's sign-in has been written to the local file by this dialog.
    private boolean signWritten;


    public SignInDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    /**
     * The handler is bound to the looper of the thread that builds the dialog. Message 0x03E8
     * handles the already-signed case, and 0x07D0 re-enables the button after a failed request.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0x03E8:
                    ToastUtil.showToast(context, "今日已签到!");
                    CacheStore.put(context, "SignStatus", true);
                    handler.removeCallbacksAndMessages(null);
                    dismiss();
                    break;
                case 0x07D0:
                    sureButton.setClickable(true);
                    break;
            }
            return false;
        }
    });

    private void signToday() {
        // A retry after a failed "1" request reaches this method again, and the flag skips the
        // file update so the count is not increased twice.
        if (signWritten) {
            requestSign("1");
            return;
        }
        String filePath = PathConfig.signDirPath() + "sign.data";
        // sign.data must hold SignInfos JSON with a numeric signNum and a list of seven daily
        // entries.
        String content = CommonUtils.readFileContent(filePath, "");
        Gson parser = new Gson();
        SignInfos responseData = parser.fromJson(content, SignInfos.class);

        // The integer addition runs before the string concatenation, so "4" becomes "5", not "41".
        String num = Integer.parseInt(responseData.signNum) + 1 + "";
        responseData.signNum = num;

        // The round trip through yyyy-MM-dd drops the time of day, so signTime is derived from the
        // date alone.
        String signTime = CommonUtils.formatTimestamp(System.currentTimeMillis() / 1000 + "", "yyyy-MM-dd");
        responseData.signTime = CommonUtils.dateStringToTimestamp(signTime, "yyyy-MM-dd");
        // position indexes the seven-entry list. Today's entry gets status "1", every later entry
        // through index 6 gets "2", and earlier entries stay unchanged; signCoin copies today's
        // coin.
        int position = AudioTimeUtils.getWeekIndex(signTime);

        List<SignInfos> list = responseData.list;
        SignInfos signInfos = list.get(position);
        signInfos.status = "1";

        for (int i = position + 1; i < 7; i++) {
            list.get(i).status = "2";
        }
        responseData.signCoin = signInfos.coin;

        String newJson = parser.toJson(responseData);
        FileUtil.writeTextToFile(filePath, newJson, false);
        // The flag is set only after the write, so any later call skips the update. Then the
        // server is told about the sign-in.
        signWritten = true;
        requestSign("1");
    }

    private void requestSign(String isSign) {
        SignRequester signRequester = new SignRequester(context);
        signRequester.requestSign(new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                // isSign selects the stage: "0" is the status query, and any other value is the
                // confirmation.
                if (isSign.equals("0")) {
                    if (data.equals("0")) {//首次签到
                        signToday();
                    } else {
                        handler.sendEmptyMessage(0x03E8);
                    }
                } else {
                    CacheStore.put(context, "SignStatus", true);
                    RxBus.get().post("refresh", new TagMessage("sign_success"));
                    dismiss();
                }
            }

            @Override
            public void onFailed(String errorCode) {
                // A failure at either stage posts the message that re-enables the confirm button.
                handler.sendEmptyMessage(0x07D0);
            }

            @Override
            public void onFailed(String errMsg, String errCode) {
                CallbackDispatcher.notifyFailed(this, errMsg, errCode);
            }
        }, isSign);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_close_iv:
                this.dismiss();
                break;
            case R.id.m_sure_tv:
                sureButton.setClickable(false);
                requestSign("0");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_sign);

        closeButton = (ImageView) findViewById(R.id.m_close_iv);
        sureButton = (GradientView) findViewById(R.id.m_sure_tv);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        contentLayout = (FrameLayout) findViewById(R.id.layout);


        closeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Drops any pending toast or re-enable messages so that none run after the dialog closes.
        handler.removeCallbacksAndMessages(null);
    }
}

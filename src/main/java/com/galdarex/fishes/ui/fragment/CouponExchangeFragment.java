/*
 * Lets a user enter an exchange code and redeem it for coins. A click on the convert button first
 * checks that the field is not empty and that the session is logged in; if not logged in, a login
 * prompt opens instead. exchangeCoupon then shows a progress dialog and calls CodeValueService
 * inside an AsyncTask. The service callbacks post a Message to handler, which dismisses the
 * progress dialog and shows a success or error alert. On success, rights are refreshed and a
 * "refresh" bus event is posted. A text watcher shows the clear button only while the field has
 * text.
 */
package com.galdarex.fishes.ui.fragment;

import text.util.chars.StringUtil;
import app.prefs.ToastUtil;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.my.widget.GradientView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.api.request.CodeValueService;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.util.CommonUtils;

public class CouponExchangeFragment extends Fragment implements View.OnClickListener {
    EditText codeInput;
    ImageView clearButton;
    GradientView convertButton;
    ProgressDialog progressDialog;

    /**
     * A what of 0 means success, with obj holding the formatted coin text; a what of 1 means
     * failure, with obj holding the error. Both cases expect exchangeCoupon to have set
     * progressDialog before any message arrives.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog.dismiss();
                    new AlertDialog.Builder(getActivity(), R.style.DialogStyle).setTitle(R.string.Success)
                            .setMessage((String) msg.obj)
                            .setPositiveButton(getActivity().getString(R.string.OK),
                                    null).show();
                    break;
                case 1:
                    progressDialog.dismiss();
                    // The failure alert has no title; its message is the error string passed to
                    // onFailed.
                    new AlertDialog.Builder(getActivity(), R.style.DialogStyle).setTitle(null)
                            .setMessage((String) msg.obj)
                            .setPositiveButton(getActivity().getString(R.string.OK),
                                    null).show();
                    break;
            }
        }
    };

    /**
     * The progress dialog is kept in a field so handler can dismiss it later; the task returns
     * null, and the result travels only through the service callbacks.
     */
    private void exchangeCoupon() {
        progressDialog = ProgressDialog.show(getActivity(), null, "兑换中，请稍候...");
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                new CodeValueService(getActivity()).requestCodeValue(new CodeValueService.CodeCallback() {
                    @Override
                    public void onValue(int value) {
                        Message message = new Message();
                        message.what = 0;
                        // For example, a value of 50 produces the coin label followed by 50.
                        message.obj = String.format("金币：%d", value);
                        handler.sendMessage(message);
                        // Refreshes rights with an empty first argument and no callback, then
                        // posts TagMessage "coin" under the "refresh" tag.
                        RightsManager.getInstance(getActivity()).refreshRights("", null);
                        RxBus.get().post("refresh", new TagMessage("coin"));
                    }

                    @Override
                    public void onFailed(String error) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = error;
                        handler.sendMessage(message);
                    }
                }, codeInput.getText().toString());
                return null;
            }
        }.execute();
    }


    private void bindViews(View view) {
        codeInput = (EditText) view.findViewById(R.id.m_input_et);
        clearButton = (ImageView) view.findViewById(R.id.m_clear_iv);
        convertButton = (GradientView) view.findViewById(R.id.m_change_tv);
        clearButton.setOnClickListener(this);
        convertButton.setOnClickListener(this);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text shows the clear button, including text that is only spaces.
                if (codeInput.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_clear_iv:
                codeInput.setText("");
                clearButton.setVisibility(View.GONE);
                break;
            case R.id.m_change_tv:
                // Empty input stops here with a toast; whether blank text counts as empty is
                // decided by StringUtil.isEmptyText.
                if (StringUtil.isEmptyText(codeInput.getText().toString())) {
                    ToastUtil.showToast(getActivity(), "请输入兑换码号");
                    return;
                }
                if (AccountSession.getInstance().isLoggedIn()) {
                    exchangeCoupon();
                } else {
                    // When not logged in, confirm opens the login screen without dismissing this
                    // dialog, while cancel only dismisses it.
                    final AskDialog dialog = new AskDialog(getActivity(), "温馨提示",
                            "您尚未登录，请先登录!", "登录", "取消");
                    dialog.setListener(new AskDialog.AskDialogListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            CommonUtils.goToLogin(getActivity());
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coupon, null);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any result messages still queued, so handler does not open dialogs after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}

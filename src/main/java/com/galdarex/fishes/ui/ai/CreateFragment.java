/*
 * Lets the user type a prompt or pick a preset example, checks login and a usage limit, sends the
 * prompt as JSON, and opens a result screen with the joined reply. The create click stores the
 * text in inputText, and requestChat reads it later, so the field carries the prompt across the
 * asynchronous limit check. showLoading runs just before the request. onSuccess and
 * onFailed(String) both call dismissLoading. Views are injected when onCreateView binds the
 * layout, and initViews must run after that bind because it uses the bound views.
 */
package com.galdarex.fishes.ui.ai;

import app.prefs.ChannelConfig;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;
import com.google.gson.Gson;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.api.request.ChatRequestHelper;
import com.galdarex.fishes.api.request.StateListener;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.core.helper.QuotaManager;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.ChatInfo;
import com.galdarex.fishes.bl.bizinterface.model.ParamInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.LoadingDialog;
import com.galdarex.fishes.ui.adapter.AIExampleAdapter;
import com.galdarex.fishes.ui.usercenter.ChargeActivity;

public class CreateFragment extends Fragment {

    @BindView(R.id.m_input_et)
    EditText mInputEt;
    @BindView(R.id.m_size_tv)
    TextView mSizeTv;
    @BindView(R.id.m_clear_tv)
    TextView mClearTv;
    @BindView(R.id.m_history_tv)
    TextView mHistoryTv;
    @BindView(R.id.m_example_lv)
    GridView mExampleLv;

    AIExampleAdapter exampleAdapter;
    /**
     * Preset prompts shown in the grid. OnItemClick indexes this array by grid position, so the
     * adapter must be given this same array, as initViews does, to keep positions aligned.
     */
    String[] examples = {"生命是如何起源的？", "台风是如何形成的?", "写一篇关于梦想的作文", "人类能否实现星际旅行？", "番茄炒蛋怎么做？", "糖醋排骨怎么做？"};
    /**
     * Holds the prompt captured when create is tapped. requestChat reads this field rather than
     * the live EditText, so edits made after the tap do not change what is sent.
     */
    String inputText;
    public static final int REQUEST_CODE_CREATE = 0x64;
    public static final int REQUEST_CODE_LIMIT = 0x66;

    /**
     * Created lazily by showLoading and then reused. It stays null until the first request, which
     * is why dismissLoading checks for null.
     */
    LoadingDialog loadingDialog;

    /**
     * Wraps inputText in a ParamInfo JSON body and passes it to checkChatInfo with "1005" and 0.
     * The callback parses the reply as ChatInfo and branches on its code.
     */
    private void requestChat() {
        ParamInfo paramInfo = new ParamInfo();
        paramInfo.content = inputText;

        ChatRequestHelper.checkChatInfo(getActivity(), "1005", (new Gson()).toJson(paramInfo), 0, new ResultCallback() {
            @Override
            public void onFailed(String errorMsg) {
                dismissLoading();
            }

            @Override
            public void onSuccess(String data) {
                ChatInfo chatInfo = (new Gson()).fromJson(data, ChatInfo.class);
                // The dialog is hidden before branching, so the toast, tip dialog or result screen
                // appears without the spinner.
                dismissLoading();
                if (chatInfo.code == 200) {
                    StringBuilder builder = new StringBuilder();
                    // Joins the result strings in order, and only the first one has every "\n\n"
                    // removed. For example, ["\n\nHi\n\nthere", " end"] becomes "Hithere end".
                    for (int i = 0; i < chatInfo.data.results.size(); i++) {
                        if (i == 0) {
                            builder.append(chatInfo.data.results.get(i).replace("\n\n", ""));
                        } else {
                            builder.append(chatInfo.data.results.get(i));
                        }
                    }
                    // For any status other than -1, nothing is counted here and an "ai_sync"
                    // TagMessage is posted on the "refresh" tag for RxBus subscribers.
                    if (ChargeCache.getInstance().getStatusCode() == -1) {
                        // No user id: the usage is counted locally
                        int count = (int) ChannelConfig.get(getActivity(), "ai_limit", 0);
                        ChannelConfig.put(getActivity(), "ai_limit", count + 1);
                    } else {
                        RxBus.get().post("refresh", new TagMessage("ai_sync"));
                    }

                    ResultActivity.startWithResult(getActivity(), inputText, builder.toString(), "create");
                } else if (chatInfo.code == 400) {
                    // A 400 reply with an empty message gets a generic server-error text, so the
                    // checks below never work on null.
                    if (StringUtil.isEmpty(chatInfo.message)) {
                        chatInfo.message = "服务器错误，请修改后重试!";
                    }
                    String timeoutHint;
                    // Chooses the dialog text: the exact invalid-content message is kept, any
                    // message containing "timeout" becomes a fixed timeout hint, and anything else
                    // is shown as it is.
                    if (!chatInfo.message.equals("请求内容不合法，请修改后重试!")) {
                        if (chatInfo.message.contains("timeout")) {
                            timeoutHint = "服务器连接超时，请重试!";
                        } else {
                            timeoutHint = chatInfo.message;
                        }
                    } else {
                        timeoutHint = "请求内容不合法，请修改后重试!";
                    }
                    CommonUtils.showTipDialog(getActivity(), timeoutHint, "取消", "知道了", null);
                } else {
                    // Any code other than 200 or 400 only shows the server's message as a toast.
                    ToastUtil.show(getActivity(), chatInfo.message);
                }
            }

            @Override
            public void onFailed(String path, String errorMsg) {
                // Hands the path-aware failure to CallbackDispatcher along with this callback.
                // This method does not dismiss the loading dialog itself.
                CallbackDispatcher.handleFailure(this, path, errorMsg);
            }
        });
    }

    private void initViews() {

        exampleAdapter = new AIExampleAdapter(getActivity());
        exampleAdapter.setData(examples);
        mExampleLv.setAdapter(exampleAdapter);

        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the EditText's full length on every change, so 12 characters shows
                // "12/500". The 500 limit is only displayed and is not checked by this class.
                mSizeTv.setText(mInputEt.getText().length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.hideDialog();
        }
    }

    public void showLoading() {
        // Builds the dialog once, set so that touching outside does not close it. Each later call
        // only shows it again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.showDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the container's layout params are not applied.
        // Binding must happen before initViews, which uses the bound views.
        View view = inflater.inflate(R.layout.fragment_create, null);
        ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides any dialog still showing if the fragment is destroyed in the middle of a request.
        dismissLoading();
    }

    @OnItemClick(R.id.m_example_lv)
    public void OnItemClick(int position) {
        mInputEt.setText(examples[position]);
        // Moves the cursor to the end of the inserted example.
        mInputEt.setSelection(examples[position].length());
    }

    @OnClick({R.id.m_clear_tv, R.id.m_history_tv, R.id.m_create_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_clear_tv:
                mInputEt.setText("");
                break;
            case R.id.m_history_tv:
                AIWorksActivity.launch(getActivity(),"1");
                break;
            case R.id.m_create_tv:
                // Checks run in order: empty text, then login, then the usage limit. Each early
                // return means no request is sent and no loading dialog appears.
                inputText = mInputEt.getText().toString();
                if (StringUtil.isEmpty(inputText)) {
                    ToastUtil.show(getActivity(), "请输入文案!");
                    return;
                }
                if (!AccountSession.getInstance().isLoggedIn()) {
                    CommonUtils.goToLogin(getActivity());
                    return;
                }
                int ai_limit = QuotaManager.getInstance().getLimit();
                int ai_usage = QuotaManager.getInstance().getUsage();
                // The user counts as VIP if the charge cache reports availability or the svip
                // status is exactly "1". A null status is not VIP because the literal is on the
                // left of equals.
                boolean is_vip = ChargeCache.getInstance().checkAvailability() || "1".equals(UserSettings.getInstance().getSVipStatus());
                CommonUtils.checkUsageLimit(getActivity(), is_vip, "create", ai_limit, ai_usage, new StateListener() {
                    @Override
                    public void onStateChanged(int code) {
                        // Code 5 shows a toast and opens ChargeActivity with index 0. Code 3 only
                        // shows a toast, and other codes do nothing here.
                        if (code == 5) {
                            ToastUtil.show(getActivity(), "试用次数已用尽!");
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ChargeActivity.class);
                            intent.putExtra("index", 0);
                            startActivity(intent);
                        } else if (code == 3) {
                            ToastUtil.show(getActivity(), "今日次数已用尽!");
                        }
                    }

                    @Override
                    public void onModeChanged(int errorCode) {
                        // This callback is the only place the request is sent, so the limit check
                        // decides whether generation goes ahead. The loading dialog goes up first
                        // and is closed by requestChat's callback.
                        showLoading();
                        requestChat();
                    }
                });

                break;
        }
    }
}

/*
 * A screen where the user enters text, picks one of three tag modes and an intensity on a seek
 * bar, and submits the text as a chat request. The counter beside the input shows the text's
 * length out of 5000. A create click validates the input and may offer a choice for short text;
 * checkAndRequest then checks login and usage quota before requestChat sends a serialized
 * ParamInfo. On success the returned results are joined and ResultActivity is started. The fields
 * changeType, secProduce and content are written by initViews, onIndex, onRefresh and the click
 * handler, and requestChat reads them. The fragment registers with RxBus in onCreateView and
 * unregisters in onDestroy, and listens for "refresh" events.
 */
package com.galdarex.fishes.ui.ai;


import app.prefs.ChannelConfig;
import text.util.chars.StringUtil;
import app.prefs.ToastUtil;
import com.google.gson.Gson;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.util.DimensionUtils;
import com.galdarex.fishes.common.util.QuotaManager;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.DoneCallback;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.api.request.ChatRequestHelper;
import com.galdarex.fishes.api.request.StateListener;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.ChatInfo;
import com.galdarex.fishes.bl.bizinterface.model.ParamInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.LoadingDialog;
import com.galdarex.fishes.ui.adapter.TagAdapter;
import com.galdarex.fishes.ui.usercenter.ChargeActivity;
import com.galdarex.fishes.ui.view.BubbleSeekBar;

import java.util.ArrayList;

public class OriginalFragment extends Fragment implements IndexCallback {
    @BindView(R.id.m_input_et)
    EditText mInputEt;
    @BindView(R.id.m_size_tv)
    TextView mSizeTv;
    @BindView(R.id.degree_ll)
    LinearLayout mDegreeLl;
    @BindView(R.id.m_tag_rv)
    RecyclerView mTagRv;
    @BindView(R.id.seekbar)
    BubbleSeekBar seekbar;

    /**
     * These three arrays run in parallel by tag position, so each must keep the same length and
     * order; onIndex turns a position into changeType as position plus one.
     */
    String[] tagNames = {"润色", "改写", "创意"};
    int[] tagChoiceIcons = {R.mipmap.icon_tag1_choice, R.mipmap.icon_tag2_choice, R.mipmap.icon_tag3_choice};
    int[] tagUnchoiceIcons = {R.mipmap.icon_tag1_unchoice, R.mipmap.icon_tag2_unchoice, R.mipmap.icon_tag3_unchoice};
    TagAdapter tagAdapter;

    /**
     * Holds the selected position plus one, as a string: position 0 gives "1" and position 2 gives
     * "3".
     */
    String changeType;
    /**
     * Sent as isSecProduce; in the code here it is only ever set back to false, in onRefresh.
     */
    boolean secProduce = false;
    /**
     * Holds the text last taken from the input or loaded from the cache; requestChat sends it and
     * it is passed on to ResultActivity.
     */
    String content;

    LoadingDialog loadingDialog;
    private void initViews(){
        // Sets the default mode to "1", the value onIndex would give for position 0.
        changeType = "1";
        tagAdapter = new TagAdapter(getActivity());
        tagAdapter.setLabels(tagNames);
        tagAdapter.setSelectedIcons(tagChoiceIcons);
        tagAdapter.setUnselectedIcons(tagUnchoiceIcons);
        // Tag taps reach this fragment's onIndex through this listener.
        tagAdapter.setListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        mTagRv.setLayoutManager(manager);
        mTagRv.setAdapter(tagAdapter);

        mInputEt.setFocusable(true);
        // While the EditText can scroll, the parent is told not to intercept touches, so a drag
        // scrolls the text instead of the parent; ACTION_UP hands interception back. Returning
        // false lets the EditText still handle the event itself, for the cursor and selection.
        mInputEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.m_input_et) {
                    boolean canVerticalScroll = app.prefs.StringUtil.canScroll(mInputEt);
                    if (canVerticalScroll) {
                        //禁止父控件拦截事件
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        //抬起时恢复父控件拦截
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        });
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            // Recomputed from the whole text on every change, so 120 characters shows "120/5000".
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { mSizeTv.setText(mInputEt.getText().length()+"/5000"); }
            @Override public void afterTextChanged(Editable s) { }
        });

        seekbar.setOnCallBackListener(new DoneCallback() {
            @Override
            public void onDone() {
                // Places the seek bar with setLocation at x = 32dp and y = the top of mDegreeLl
                // plus 130dp, both converted to pixels.
                seekbar.setLocation(DimensionUtils.dp2px(32.0F), (mDegreeLl.getTop() + DimensionUtils.dp2px(130.0F)));
            }
        });
        // This listener does nothing; requestChat reads the progress straight from the seek bar
        // instead.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    /**
     * Builds the request from the shared fields with an empty conditions list and sends it as JSON
     * under "1008"; the loading dialog shown by checkAndRequest is hidden in onSuccess.
     */
    private void requestChat(){
        ParamInfo info = new ParamInfo();
        info.content = content;
        info.conditions = new ArrayList<>();
        info.changeType = changeType;
        info.isSecProduce = secProduce;
        // The intensity sent is the seek bar's position, which starts at 3.
        info.intensity = seekbar.getProgress();
        ChatRequestHelper.checkChatInfo(getActivity(), "1008", new Gson().toJson(info), 0, new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                ChatInfo chatInfo = new Gson().fromJson(json, ChatInfo.class);
                // The dialog is hidden before branching, so the 200, 400 and other-code paths all
                // close it.
                dismissLoading();
                int code= chatInfo.code;
                if(code==200){
                    StringBuilder sb=new StringBuilder();
                    // The first result has every "\n\n" removed, and later results are appended
                    // unchanged with no separator: ["\n\nA", "B"] gives "AB".
                    for(int i=0;i<chatInfo.data.results.size();i++){
                        if(i==0){
                             sb.append(chatInfo.data.results.get(i).replace("\n\n",""));
                        }else
                        sb.append(chatInfo.data.results.get(i));
                    }
                    // With status code -1, the stored "wyc_limit" count goes up by one (absent
                    // counts as 0, so it becomes 1); otherwise an "ai_sync" refresh is posted,
                    // which this fragment's own onRefresh ignores.
                    if (ChargeCache.getInstance().getStatusCode() == -1) {
                        int limit = (int) ChannelConfig.get(getActivity(),"wyc_limit",0);
                        limit = limit + 1;
                        ChannelConfig.put(getActivity(),"wyc_limit",limit);
                    } else {
                        RxBus.get().post("refresh", new TagMessage("ai_sync"));
                    }
                    ResultActivity.startWithResult(getActivity(),content,sb.toString(),"wyc");
                }else if(code==400){
                    String message;
                    if(StringUtil.isEmpty(chatInfo.message)){
                        chatInfo.message="服务器错误，请修改后重试!";
                    }
                    if(!chatInfo.message.equals("请求内容不合法，请修改后重试!")){
                        if((chatInfo.message).contains("timeout")){
                            message="服务器连接超时，请重试!";
                        }else
                        message=chatInfo.message;
                    }else{
                        message="请求内容不合法，请修改后重试!";
                    }
                    CommonUtils.showTipDialog(getActivity(), message, "取消", "知道了", null);
                }else{
                    // For any code other than 200 or 400, the server's message is shown as a
                    // toast.
                    ToastUtil.show(getActivity(),chatInfo.message);
                }

            }
            @Override public void onFailed(String msg) { }
            @Override public void onFailed(String errorNo, String errorMsg) {
                // Failures that carry an error number are passed to CallbackDispatcher together
                // with this callback.
                CallbackDispatcher.handleFailure(this, errorNo, errorMsg);
            }
        });
    }

    /**
     * A user who is not logged in is sent to login and nothing else happens. Otherwise the quota
     * counts and VIP flag go to checkUsageLimit, which calls back onModeChanged to proceed or
     * onStateChanged to refuse.
     */
    private void checkAndRequest() {
        if (!AccountSession.getInstance().isLoggedIn()) {
            CommonUtils.goToLogin(getActivity());
            return;
        }
        int used = QuotaManager.getInstance().getUsed();
        int limit = QuotaManager.getInstance().getLimit();
        boolean isVip = ChargeCache.getInstance().checkAvailability();
        CommonUtils.checkUsageLimit(getActivity(), isVip, "wyc", used, limit, new StateListener() {
            @Override
            public void onModeChanged(int actionType) {
                showLoading();
                requestChat();
            }
            @Override
            public void onStateChanged(int actionType) {
                // Only 5 (opens ChargeActivity on index 1) and 3 (daily limit toast) are handled;
                // other values do nothing.
                switch (actionType) {
                    case 5:
                        ToastUtil.show(getActivity(),"开通SVIP后,可使用此功能!");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ChargeActivity.class);
                        intent.putExtra("index", 1);
                        startActivity(intent);
                        break;
                    case 3:
                        ToastUtil.show(getActivity(),"今日次数已用尽!");
                        break;
                }
            }
        });
    }

    /**
     * The dialog is created once and reused, and touching outside it does not cancel it.
     */
    public void showLoading(){
        if(loadingDialog==null){
            loadingDialog=new LoadingDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.showProgress();
    }

    public void dismissLoading(){
        if(loadingDialog!=null){
            loadingDialog.hideProgress();
        }
    }

    @Override
    public void onIndex(int value) {
        // A tap on the tag that is already selected changes nothing; otherwise the highlight moves
        // and changeType follows, so value 1 gives "2".
        if(tagAdapter.selectedPosition!=value){
            tagAdapter.selectedPosition=value;
            tagAdapter.notifyDataSetChanged();
            changeType=(value+1)+"";
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be bound before initViews runs, because initViews uses the bound fields.
        View view=inflater.inflate(R.layout.fragment_original,null);
        ButterKnife.bind(this,view);
        RxBus.get().register(this);
        initViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
        // Matches the register call in onCreateView, so no events arrive after the fragment is
        // destroyed.
        RxBus.get().unregister(this);
    }

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage event) {
        // This loads the cached "wyc_cache" text into the input and resets secProduce. It moves
        // the highlight to position 1 and sets changeType to match it.
        if (event.tag.equals("wyc_create")) {
            secProduce = false;
            // Position 1 and "2" keep the same position plus one rule that onIndex uses.
            tagAdapter.selectedPosition=1;
            tagAdapter.notifyDataSetChanged();
            changeType = "2";
            // If nothing is cached, the default "" leaves the input empty.
            content= (String) ChannelConfig.get(getActivity(),"wyc_cache","");
            mInputEt.setText(content);
        }
    }

    @OnClick({R.id.m_clear_tv, R.id.m_create_tv,R.id.m_history_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_clear_tv://清空
                mInputEt.setText("");
                break;
            case R.id.m_create_tv://创作
                // The text is read at click time. Empty text shows a toast, text under 50
                // characters (for example 30) opens a two-choice dialog, and 50 or more goes
                // straight to checkAndRequest.
                content=mInputEt.getText().toString();
                if(StringUtil.isEmpty(content)){
                    ToastUtil.show(getActivity(),"请输入文案!");
                }else if(content.length()<50){
                    CommonUtils.showTipDialog(getActivity(), "文案过少，请确定改写还是创作文案!", "改写文案", "创作文案",
                            new IndexCallback() {
                                @Override
                                public void onIndex(int value) {
                                    // Choice 1 posts an "ai_create" refresh; any other choice goes
                                    // on to the quota check and request.
                                    if (value == 1) {
                                        RxBus.get().post("refresh", new TagMessage("ai_create"));
                                    } else {
                                        checkAndRequest();
                                    }
                                }
                            });
                }else{
                    checkAndRequest();
                }
                break;
            case R.id.m_history_tv:
                // Opens the works history, passing "2".
                AIWorksActivity.launch(getActivity(),"2");
                break;
        }
    }
}

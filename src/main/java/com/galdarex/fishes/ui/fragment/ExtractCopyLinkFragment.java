/*
 * Lets the user paste a share link, turns it into text through ExtractService, and forwards the
 * chosen text to HomeActivity. An extract click passes the login, guest and availability checks.
 * It then looks the link up in a JSON history kept in ChannelConfig under LINK_DATA_KEY: a hit
 * fills the result box directly, and a miss calls startTrans, which shows a cancellable loading
 * dialog and submits the link. The service callback clears transInProgress, saves a type 2 result
 * to the history and posts message 1000 so the handler writes it into the result box. Editing the
 * link cancels any running request and clears resultFromCache, so the next click does the lookup
 * again.
 */
package com.galdarex.fishes.ui.fragment;

import app.prefs.ChannelConfig;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.IndexedMessageCallback;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.dialog.PromptDialog;
import com.galdarex.fishes.dialog.VipPayDialog2;
import com.galdarex.fishes.LiliIlll.ExtractService;
import com.galdarex.fishes.toast.Toaster2;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.tools.ExtractCopyActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself as a Toaster2 to CommonUtils.checkCopyExtractionLimit in startTrans.
 */
public class ExtractCopyLinkFragment extends BaseImmersionFragment implements Toaster2 {

    @BindView(R.id.m_link_et)
    EditText mLinkEt;
    @BindView(R.id.m_result_et)
    EditText mResultEt;
    @BindView(R.id.m_tip_tv)
    TextView mTipTv;
    /**
     * Created in initTranslator during onCreateView; onClick and the text listener use it without
     * a null check, and only onDestroyView checks it for null.
     */
    ExtractService linkTranslator;
    /**
     * Trimmed link taken at the last extract click; startTrans submits it, and a type 2 callback
     * saves the result under this same key.
     */
    String currentLink;
    String currentText;
    /**
     * Last text shown, either from a history hit or from a type 2 callback; the handler and the
     * current_result branch display it again.
     */
    String lastResult;
    /**
     * True once the result box holds the result for the link now in the box, after a history hit
     * or a type 2 callback. While it is true an extract click shows lastResult again without
     * parsing the history. Link edits and the clear-link button reset it.
     */
    boolean resultFromCache = false;
    /**
     * Set in startTrans and cleared by the callback, cancelTrans, any link edit and onDestroyView;
     * while it is set, a second extract click is rejected as a duplicate.
     */
    private boolean transInProgress;
    private static final String LINK_DATA_KEY = "LINK_DATA";
    /**
     * Snapshot of the stored history, a JSON array of {link, content} objects, read again on each
     * extract click; saveLinkHistory appends to this snapshot rather than to a fresh read.
     */
    private String cacheJson = "[]";
    /**
     * Handler(Callback) binds to the looper of the thread that creates the fragment. Returning
     * false lets the Handler's own handleMessage run afterwards.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 1000) {

                // The message can arrive after the view is gone, and writing to the unbound
                // mResultEt would then fail.
                if (isAdded() && getView() != null) {
                    mResultEt.setText(lastResult);
                }
            }
            return false;
        }
    });

    /**
     * Appends the new entry, then removes entries from the front until no more than the remote
     * limit remain. With a limit of 3 and 3 stored entries, the array grows to 4 and index 0 (the
     * oldest) is dropped. A limit of 0 or less leaves "[]". Repeating a link adds a second entry,
     * and the lookup in onClick takes the first match. Any JSON error is printed and leaves the
     * stored history unchanged.
     */
    private void saveLinkHistory(String link, String content) {
        int maxCount = RemoteConfig.getInstance().getRecognizerNumbers();
        try {
            JSONArray jsonArr = new JSONArray(cacheJson);
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("link", link);
            jsonobj.put("content", content);
            jsonArr.put(jsonobj);
            while (jsonArr.length() > maxCount) {
                jsonArr.remove(0);
            }
            ChannelConfig.putValue(getActivity(), LINK_DATA_KEY, jsonArr.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set as the loading dialog's cancel action; clearing the flag lets the user submit again.
     */
    private void cancelTrans() {
        ExtractService.noop("ui.cancel user");
        linkTranslator.cancel();
        transInProgress = false;
    }

    /**
     * Login is checked first, then the daily limit, where a true result from
     * checkCopyExtractionLimit means blocked. Only after both pass is the request sent.
     */
    private void startTrans() {
        if (!ExtractCopyActivity.checkLogin(requireActivity())) {
            ExtractService.noop("ui.blocked membership_before_submit");
            return;
        }
        if (CommonUtils.checkCopyExtractionLimit(getActivity(), this)) {
            ExtractService.noop("ui.blocked daily_limit");
            return;
        }
        showLoading(getString(R.string.解析中));
        // The cancel action is attached before the request starts, so a cancel during the request
        // reaches cancelTrans.
        loadingDialog.setCancelAction(() -> cancelTrans());
        transInProgress = true;
        ExtractService.noop("ui.submit startLinkTrans");
        linkTranslator.startLinkTrans(currentLink);
    }

    /**
     * Needs mLinkEt and mTipTv, so it must run after ButterKnife.bind.
     */
    private void initTranslator() {
        linkTranslator = new ExtractService(getActivity(), new IndexedMessageCallback() {
            @Override
            public void onIndexedMessage(int type, String result) {
                // A late callback after the view is destroyed is dropped entirely, including the
                // flag and loading-dialog updates below.
                if (!isAdded() || getView() == null) return;
                ExtractService.noop("ui.result status=" + type);
                transInProgress = false;
                // Only a type 2 result marks the box as holding the link's result; types 3, 4 and
                // 5 leave the next click to do the lookup again.
                resultFromCache = type == 2;
                hideLoading();
                if (type == 2) {
                     // Counter kept in ChannelConfig, defaulting to 0 and raised by one for each
                     // type 2 result.
                     Integer extractionNumber = (Integer) ChannelConfig.getValue(getActivity(), "RemoveCopyExtraction", 0);
                    ChannelConfig.putValue(getActivity(), "RemoveCopyExtraction", extractionNumber + 1);
                    saveLinkHistory(currentLink, result);
                    lastResult = result;
                    // The text is written through the handler's message 1000 rather than set here
                    // directly.
                    handler.sendEmptyMessage(1000);
                } else if (type == 5) {
                    PromptDialog.showExtraction(getActivity());
                } else if (type == 3 || type == 4) {
                    showToast(result);
                }
            }

        });
        mLinkEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to the link text, including setText("") from the clear button,
                // cancels the service and dismisses the loading dialog.
                if (transInProgress) {
                    ExtractService.noop("ui.cancel input_changed");
                }
                resultFromCache = false;
                transInProgress = false;
                linkTranslator.cancel();
                hideLoading();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mTipTv.setText("1.本工具均可用于短视频链接/音视频等文件，" + "提取解说旁白\n2." + "不支持图文链接");

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout_* attributes on the XML root are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_extract_copy_link, null);
        // Registered here but only unregistered in onDestroy, so the registration outlasts
        // onDestroyView.
        RxBus.get().register(this);
        ButterKnife.bind(this, view);
        initTranslator();
        return view;
    }

    @Override
    public void onDestroy() {
        RxBus.get().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Stops the request and drops pending 1000 messages, so no callback or queued write
        // touches views after they are unbound. loadingDialog is inherited from the base fragment.
        if (transInProgress) {
            ExtractService.noop("ui.cancel view_destroyed");
        }
        if (linkTranslator != null) linkTranslator.cancel();
        transInProgress = false;
        handler.removeCallbacksAndMessages(null);
        hideLoading();
        loadingDialog = null;
        super.onDestroyView();
    }

    /**
     * Extract and confirm both need checkLogin to pass; the two clear buttons skip it.
     */
    @OnClick({R.id.m_clear_link_ll, R.id.m_clear_txt_ll, R.id.m_extract_tv, R.id.m_sure_tv})
    public void onClick(View view) {
        final boolean extractAction = view.getId() == R.id.m_extract_tv;
        if (extractAction) {
            ExtractService.noop("ui.click extract");
        }
        if (((view.getId() == R.id.m_extract_tv) || (view.getId() == R.id.m_sure_tv)) && (!ExtractCopyActivity.checkLogin(requireActivity()))) {
            if (extractAction) {
                ExtractService.noop("ui.blocked membership");
            }
            return;
        }
        switch (view.getId()) {
            case R.id.m_clear_link_ll:
                resultFromCache = false;
                mLinkEt.setText("");
                break;
            case R.id.m_clear_txt_ll:
                mResultEt.setText("");
                break;
            case R.id.m_extract_tv:
                // A true return from autoGuestLogin stops the extract.
                if (GuestLoginManager.getInstance().autoGuestLogin(requireActivity())) {
                    ExtractService.noop("ui.blocked visitor_binding");
                    return;
                }
                if (transInProgress) {
                    ExtractService.noop("ui.blocked duplicate_request");
                    return;
                }
                currentLink = mLinkEt.getText().toString().trim();
                if (StringUtil.isEmptyText(currentLink)) {
                    ExtractService.noop("ui.blocked empty_input");
                    ToastUtil.showToast(getActivity(), getString(R.string.视频分享链接解析失败));
                    break;
                }
                // Reloads the history for each extract click, so saveLinkHistory later appends to
                // what was stored at this moment.
                cacheJson = (String) ChannelConfig.getValue(getActivity(), LINK_DATA_KEY, "[]");
                // If checkAvailability fails, VipPayDialog2 is shown instead of extracting.
                if (ChargeCache.getInstance().checkAvailability()) {
                    if (!resultFromCache) {
                        try {
                            // Look for a stored result of the same link before requesting a new one
                            JSONArray jsonArr = new JSONArray(cacheJson);
                            JSONObject hitjsonobj = null;
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonobj = jsonArr.getJSONObject(i);
                                String link = jsonobj.getString("link");
                                if (mLinkEt.getText().toString().trim().equals(link.trim())) {
                                    hitjsonobj = jsonobj;
                                    break;
                                }
                            }

                            if (hitjsonobj != null) {
                                ExtractService.noop("ui.cache stored_hit");
                                resultFromCache = true;
                                lastResult = hitjsonobj.getString("content");
                                mResultEt.setText(lastResult);
                            } else if (!resultFromCache) {
                                ExtractService.noop("ui.cache miss");
                                startTrans();
                            }
                        } catch (Exception ex) {
                            ExtractService.noop("ui.cache invalid type=" + ex.getClass().getSimpleName());
                            startTrans();
                        }
                    } else {
                        // The box is refilled even if the user edited the result text, because
                        // only link edits reset resultFromCache.
                        ExtractService.noop("ui.cache current_result");
                        mResultEt.setText(lastResult);
                    }
                } else {
                    ExtractService.noop("ui.blocked membership_recheck");
                    new VipPayDialog2(getActivity()).show();
                }
                break;
            case R.id.m_sure_tv:
                // The result box text, possibly edited by the user, is what gets forwarded, not
                // lastResult.
                currentText = mResultEt.getText().toString();
                if (StringUtil.isEmptyText(currentText)) {
                    ToastUtil.showToast(getActivity(), getString(R.string.无效文案));
                    break;
                }
                // A 25000-character text keeps characters 0 to 19999. Length and substring count
                // UTF-16 units, so a surrogate pair can be split at the cut.
                if (currentText.length() > 20000) {
                    ToastUtil.showToast(getActivity(), getString(R.string.字数大于20000));
                    currentText = currentText.substring(0, 20000);
                }
                TagMessage messageHome = new TagMessage("home_index");
                messageHome.total = 0;
                RxBus.get().post("refresh", messageHome);
                TagMessage messageTts = new TagMessage("tts_index");
                messageTts.total = 0;
                RxBus.get().post("refresh", messageTts);

                Intent intent = new Intent(getActivity(), HomeActivity.class);
                // The text is stored under "cache" before the txtInput event is posted and before
                // HomeActivity starts.
                ChannelConfig.putValue(getActivity(), "cache", currentText);
                RxBus.get().post("refresh", new TagMessage("txtInput"));
                startActivity(intent);
                break;
        }
    }
}

/*
 * Lets the user pick a local video or audio file, extracts its narration text, and hands the
 * edited text to the home screen. Picking a file opens AddMediaActivity with a fresh owner token,
 * and the chosen file returns as an RxBus "update_audio" message. That message is accepted only if
 * its URL equals the token and the account signature is unchanged; it is then posted to the
 * handler as message 1000. The handler reuses a result from the JSON link cache in CacheStore or
 * starts extraction through extractTask, whose callback caches the text and posts message 2000 to
 * show it. Confirming cuts the text to 20000 characters, saves it and opens HomeActivity.
 */
package com.galdarex.fishes.ui.fragment;

import app.prefs.ToastUtil;
import app.prefs.CacheStore;
import text.util.chars.StringUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.audio.callback.IndexedMessageCallback;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.LiliIlll.ExtractService;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.dialog.PromptDialog;
import com.galdarex.fishes.dialog.VipPayDialog2;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.tools.AddMediaActivity;
import com.galdarex.fishes.ui.tools.ExtractCopyActivity;
import com.galdarex.fishes.business.rxbus.TagMessage;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提取文案
 */

public class ExtractCopyVideoFragment extends BaseImmersionFragment {


    @BindView(R.id.m_result_et)
    EditText mResultEt;
    @BindView(R.id.m_add_ll)
    LinearLayout mAddLl;
    @BindView(R.id.m_choice_ll)
    LinearLayout mChoiceLl;
    @BindView(R.id.m_name_tv)
    TextView mNameTv;
    @BindView(R.id.m_time_tv)
    TextView mTimeTv;
    @BindView(R.id.m_tip_tv)
    TextView mTipTv;

    /**
     * CacheStore key of the JSON array of link and content objects, oldest first, that
     * cacheExtractedText writes and message 1000 reads.
     */
    private String linkCacheKey = "audioLinkData";

    /**
     * Static, so all instances share it; it is overwritten from RemoteConfig before every trim, so
     * the initial 10 never reaches the trimming loop.
     */
    private static int maxCacheSize = 10;

    ExtractService extractTask;

    String currentText;

    /**
     * Set by the extraction callback just before message 2000 is posted, and read when the handler
     * shows it.
     */
    String extractedText;

    /**
     * Set by message 1000 and used by the callback as the cache key for the result.
     */
    String currentLink;

    /**
     * Snapshot of the cache taken by message 1000; cacheExtractedText appends to this snapshot
     * rather than rereading the store, so it relies on message 1000 having run first.
     */
    String cachedLinksJson = "[]";

    /**
     * One-shot token compared with the URL of an "update_audio" message; it is set when the picker
     * opens and cleared on a match and in onDestroyView, so only the first matching reply is used.
     */
    private String localOwnerId;
    /**
     * Captured when the picker opens and compared with a fresh signature when the file comes back.
     */
    private String requestSignature;

    // Identifies the current account so a picked file is only used by the account that requested it.
    private String buildRequestSignature() {
        // The values are joined with newlines; if any of them changes while the picker is open,
        // for example after a logout, the strings differ and onRefresh drops the file.
        return AccountSession.userId
                + "\n" + AccountSession.getInstance().guestId
                + "\n" + AccountSession.sessionId
                + "\n" + CacheStore.get(requireContext(), "access_token", "");
    }


    // Appends the result to the link cache, dropping the oldest entries beyond the configured limit.
    private void cacheExtractedText(String link, String content) {
        // The limit is refreshed on each write so a changed remote setting applies to the next
        // trim.
        maxCacheSize = RemoteConfig.getInstance().getCacheLimit();


        try {
            JSONArray jsonArray = new JSONArray(cachedLinksJson);
            JSONObject linkObject = new JSONObject();
            linkObject.put("link", link);
            linkObject.put("content", content);
            jsonArray.put(linkObject);


            // Removes from the front, where the oldest entries are: with a limit of 10 and 10
            // stored, the new entry makes 11 and index 0 is dropped, leaving 10.
            while (jsonArray.length() > maxCacheSize) {
                jsonArray.remove(0);
            }

            CacheStore.put(getActivity(), linkCacheKey, jsonArray.toString());
        } catch (Exception e) {
            // A JSON error only means nothing is cached; the callback still sets extractedText and
            // shows the text.
            e.printStackTrace();
        }
    }


    private void initExtractTask() {


        extractTask = new ExtractService(getActivity(), new IndexedMessageCallback() {
            @Override
            public void onIndexedMessage(int messageIndex, String content) {

                // The callback can arrive after the fragment loses its view, so it bails out here;
                // otherwise the loading dialog is hidden for every message index, successful or
                // not.
                if (!isAdded() || getView() == null) return;


                hideLoading();

                // Index 2 carries the extracted text, 3 and 4 carry a message shown as a toast,
                // and 5 opens the extraction prompt dialog.
                if (messageIndex == 2) {


                    if (!TextUtils.isEmpty(content)) {
                        // Strips every bracketed segment of one or more characters, so "hi [x]
                        // there" becomes "hi  there"; an empty "[]" stays because the pattern
                        // needs at least one character inside.
                        content = content.replaceAll("\\[[^\\]]+\\]", "");
                    }
                    // Counts successful extractions in CacheStore; a missing entry starts from 0.
                    Integer format = (Integer) CacheStore.get(getActivity(), "RemoveCopyExtraction", 0);
                    CacheStore.put(getActivity(), "RemoveCopyExtraction", format + 1);

                    cacheExtractedText(currentLink, content);
                    extractedText = content;
                    // Display is posted to the handler, whose own view check runs when the message
                    // is handled.
                    handler.sendEmptyMessage(2000);
                } else if (messageIndex == 5) {
                    PromptDialog.showExtraction(getActivity());
                } else if (messageIndex == 3 || messageIndex == 4) {
                    showToast(content);
                }
            }
        });

        mTipTv.setText("本工具均可用于短视频链接/音视频等文件，提取解说旁白");
    }


    private void cancelExtractTask() {
        // Used as the loading dialog's cancel action, so dismissing that dialog stops the running
        // extraction.
        extractTask.cancel();
    }


    private void startExtraction(String input) {

        // The checks run in order: login, then a valid supported file, then the usage limit, where
        // a true result from checkCopyExtractionLimit stops extraction.
        if (!ExtractCopyActivity.checkLogin(requireActivity())) return;
        if (!FileUtil.isValidFile(input)) {

            showToast("文件不存在，或不支持");
            return;
        }
        if (CommonUtils.checkCopyExtractionLimit(getActivity(), this)) {
            return;
        }

        showLoading(getString(R.string.解析中));
        loadingDialog.setCancelAction(() -> cancelExtractTask());
        extractTask.extract(input, true);
    }

    /**
     * Runs on the main thread for every "refresh" post; only the "update_audio" tag is handled, so
     * the home_index, tts_index and txtInput messages this class posts itself pass through unused.
     */
    @Subscribe(tags = {@Tag("refresh")}
            , thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage tagMessage) {

        if (!isAdded() || getView() == null) return;
        if (tagMessage.tag.equals("update_audio")) {
            Mp3Info mp3Info = tagMessage.getMp3Info();

            String id = tagMessage.getUrl();
            // The picker reply carries the owner token in its URL field; a reply to another screen
            // or an earlier pick has a different or null id and is ignored.
            if (localOwnerId != null && localOwnerId.equals(id)) {
                // Cleared before the remaining checks, so a signature or data mismatch still uses
                // up the token and a later reply with the same id is ignored.
                localOwnerId = null;

                if (!buildRequestSignature().equals(requestSignature)) {
                    return;
                }

                if (mp3Info == null || TextUtils.isEmpty(mp3Info.getUrl())) return;


                if (!ExtractCopyActivity.checkLogin(requireActivity())) return;

                mNameTv.setText(mp3Info.getTitle());
                mTimeTv.setText(getString(R.string.时长) + com.galdarex.fishes.api.DurationFormatter.LocalAlbumLoader.formatDuration((int) mp3Info.getDuration()));
                // Switches the panel from the add button to the chosen file's name and duration.
                mChoiceLl.setVisibility(View.VISIBLE);
                mAddLl.setVisibility(View.GONE);
                Message message = new Message();
                message.what = 1000;
                message.obj = mp3Info.getUrl();

                // The file URL goes to the handler as message 1000, so cache lookup and extraction
                // run on the handler's view-checked path.
                handler.sendMessage(message);

            }

        }


    }

    // 1000: a file was picked, reuse a cached result or start extraction; 2000: show the extracted text.
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // onDestroyView removes pending messages; this check also skips any that run while the
            // fragment has no view.
            if (!isAdded() || getView() == null) return false;

            if (msg.what == 1000) {
                // Any extraction still running for a previous file is cancelled and its dialog
                // closed before currentLink is switched.
                extractTask.cancel();
                hideLoading();
                currentLink = ((String) msg.obj);
                // The cache is reread on each pick, and a missing entry yields an empty array.
                cachedLinksJson = ((String) CacheStore.get(getActivity(), linkCacheKey, "[]"));
                try {

                    JSONArray jsonArray = new JSONArray(cachedLinksJson);
                    JSONObject result = null;


                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject linkObject = jsonArray.getJSONObject(i);
                        String cachedLink = linkObject.getString("link");

                        // Both sides are trimmed, so links differing only by surrounding spaces
                        // match; the first match, in oldest-first order, wins.
                        if (currentLink.trim().equals(cachedLink.trim())) {

                            result = linkObject;
                            break;
                        }
                    }

                    // A cache hit fills the editor directly and skips the login recheck, file
                    // check, usage limit and extraction.
                    if (result != null) {
                        String content = result.getString("content");
                        mResultEt.setText(content);
                        return false;
                    }

                    // An entry without a link or content string throws into the catch below, and
                    // then no extraction starts for this pick.
                    startExtraction(currentLink);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 2000) {

                mResultEt.setText(extractedText);
            }
            return false;
        }
    });


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_extract_copy_video, null);
        // Registration happens for each created view and is undone in onDestroy.
        RxBus.get().register(this);
        // Must come before initExtractTask, which sets text on mTipTv.
        ButterKnife.bind(this, view);
        initExtractTask();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Dropping the token makes any picker reply that arrives after the view is gone ignored;
        // cancelling the task and clearing queued messages keeps later callbacks from touching
        // released views.
        localOwnerId = null;
        if (extractTask != null) {
            extractTask.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        hideLoading();
        loadingDialog = null;
        super.onDestroyView();
    }

    @OnClick({R.id.m_clear_txt_ll, R.id.m_sure_tv, R.id.m_add_ll, R.id.m_choice_ll})
    public void onClick(View view) {


        // Clearing the text is the only action allowed without login; the other three buttons stop
        // here when checkLogin fails.
        if (view.getId() == R.id.m_add_ll || view.getId() == R.id.m_choice_ll || view.getId() == R.id.m_sure_tv) {
            if (!ExtractCopyActivity.checkLogin(requireActivity())) return;
        }
        switch (view.getId()) {
            case R.id.m_add_ll:
            case R.id.m_choice_ll:

                // A true result ends the click without opening the picker.
                if (com.galdarex.fishes.login.GuestLoginManager.getInstance().autoGuestLogin(requireActivity())) {
                    return;
                }


                // The storage permission is requested through a separate permission activity with
                // an explanation; the click ends here, so the picker opens only on a later tap.
                if (!com.galdarex.fishes.LiliIlll.PermissionUtil.hasPermission(getActivity(),
                        android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                    java.util.ArrayList<String> message = new java.util.ArrayList<>();
                    message.add("存储权限用于存储目录视频文件以供用户选择，请同意授予权限!");
                    java.util.ArrayList<String> permissions = new java.util.ArrayList<>();
                    permissions.add(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                    CommonUtils.startPermissionActivity(getActivity(), message, permissions);
                    return;
                }

                // The picker opens only when ChargeCache reports availability; otherwise the VIP
                // payment dialog is shown.
                if (ChargeCache.getInstance().checkAvailability()) {
                    extractTask.cancel();
                    hideLoading();
                    // A new token and signature are taken for each opening, so only the reply to
                    // the latest pick is accepted.
                    localOwnerId = UUID.randomUUID().toString();
                    requestSignature = buildRequestSignature();
                    Intent intent = new Intent(getActivity(), AddMediaActivity.class);
                    intent.putExtra("type", "video");
                    intent.putExtra("local_transcription_owner", localOwnerId);
                    startActivity(intent);
                } else {
                    new VipPayDialog2(getActivity()).show();
                }
                break;
            case R.id.m_clear_txt_ll:
                mResultEt.setText("");
                break;
            case R.id.m_sure_tv:

                currentText = mResultEt.getText().toString();
                if (StringUtil.isEmptyText(currentText)) {
                    ToastUtil.showToast(getActivity(), getString(R.string.无效文案));
                    return;
                }
                // Longer text is cut rather than refused: 25000 characters keeps the first 20000
                // after a toast.
                if (currentText.length() > 20000) {
                    ToastUtil.showToast(getActivity(), getString(R.string.字数大于20000));
                    currentText = currentText.substring(0, 20000);
                }


                // Both the home_index and tts_index messages carry total 0 and are posted on
                // "refresh" before the text is saved.
                TagMessage tagMsg = new TagMessage("home_index");
                tagMsg.total = 0;
                RxBus.get().post("refresh", tagMsg);
                TagMessage tagTts = new TagMessage("tts_index");
                tagTts.total = 0;
                RxBus.get().post("refresh", tagTts);


                Intent intent = new Intent(getActivity(), HomeActivity.class);
                // The text is saved under "cache" before "txtInput" is posted and HomeActivity
                // starts, so it is already stored when either happens.
                CacheStore.put(getActivity(), "cache", currentText);

                RxBus.get().post("refresh", new TagMessage("txtInput"));
                startActivity(intent);

                break;
        }
    }
}

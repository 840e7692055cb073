/*
 * Turns a local audio or video file into editable text. The add button passes VIP,
 * storage-permission and charge checks, then opens either AddMediaActivity, which answers with an
 * RxBus "update_audio" event, or a media picker, which answers in onActivityResult. Either answer
 * is dropped unless a pick is pending and the account signature is unchanged. An accepted path
 * goes to message 1000 on messageHandler, which shows a cached transcript for the same link or
 * starts ExtractService. On success, the ExtractService callback caches the text and posts message
 * 2000 to show it. The confirm button stores the edited text under "cache" and opens HomeActivity.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.ChannelConfig;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.api.DurationFormatter;
import com.galdarex.fishes.LiliIlll.ExtractService;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.dialog.DialogFlags;
import com.galdarex.fishes.dialog.LoadingDialog;
import com.galdarex.fishes.dialog.PromptDialog;
import com.galdarex.fishes.dialog.VipPayDialog2;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtractAudioActivity extends BaseActivity  {
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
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
     * Created in initView with a callback keyed by channel. It is cancelled before each new pick,
     * on every message 1000 and in onDestroy.
     */
    ExtractService extractService;
    /**
     * selectedLink is the path or URL last handed to message 1000 and is the key saved with its
     * transcript. recognizedText carries the callback's text to message 2000.
     */
    String selectedAudioPath, mediaType, selectedLink, recognizedText, editedText;
    ArrayList<Media> selectedMediaList;
    LoadingDialog loadingDialog;
    //提取结果缓存的最大条数
    private static int maxRecordCount = 10;
    /**
     * Preference key for a JSON array of objects with "link" and "content", oldest first, trimmed
     * by saveLinkCache.
     */
    private String cacheKey = "audioLinkData";
    /**
     * Last copy of the cache read in message 1000. saveLinkCache appends to this copy rather than
     * re-reading preferences, so it stays an empty array until the first lookup.
     */
    String cachedLinkJson = "[]";
    long maxSizeMb;
    /**
     * Token for the pick in progress, set by resetExtractionState. Results that arrive while it is
     * null are ignored, and the paths that accept a result null it first, so a repeat delivery is
     * dropped.
     */
    private String pendingTaskId;
    /**
     * Account signature captured together with pendingTaskId. A result is dropped if
     * buildRequestSignature no longer equals it, e.g. when the user id or access token changed
     * while the picker was open.
     */
    private String requestSnapshot;
    /**
     * Built with the looper of the thread constructing the activity, so both messages run there
     * and may touch views. Message 1000 carries a file path or URL in obj; message 2000 carries
     * nothing and reads recognizedText.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1000: {
                    // Any running extraction is cancelled first, so a new file never overlaps the
                    // previous request.
                    extractService.cancel();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    selectedLink = (String) message.obj;
                    // Re-read on each lookup so entries saved since the last message are visible.
                    cachedLinkJson = (String) ChannelConfig.getValue(ExtractAudioActivity.this, cacheKey, "[]");
                    try {
                        JSONArray jsonArray = new JSONArray(cachedLinkJson);
                        JSONObject foundObj = null;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String link = obj.getString("link");
                            // Both sides are trimmed, so " /a.mp3" matches "/a.mp3". The first
                            // match wins, and since entries are appended, a duplicated link
                            // resolves to its oldest copy.
                            if (selectedLink.trim().equals(link.trim())) {
                                foundObj = obj;
                                break;
                            }
                        }
                        // A hit shows the cached transcript without calling ExtractService, so the
                        // CopyExtraction counter is not increased.
                        if (foundObj != null) {
                            loadingDialog.dismiss();
                            String content = foundObj.getString("content");
                            mResultEt.setText(content);
                        } else {
                            startExtraction(selectedLink);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 2000:
                    mResultEt.setText(recognizedText);
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing for a
            // plain Handler.
            return false;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_extract_mp3;
    }

    @Override
    protected void initView() {
        // Registered first so onRefresh can receive the chooser's "update_audio" answer; onDestroy
        // unregisters.
        RxBus.get().register(this);
        CommonUtils.setStatusBarPadding(this, mRootLl);
        // Only the exact value "mp3" selects audio mode. Any other or missing extra means video
        // mode, which also decides which picker onClick opens.
        mediaType = getIntent().getStringExtra("type");
        if ("mp3".equals(mediaType)) {
            mTitleTv.setText(getString(R.string.音频转文字));
            mTipTv.setText(getString(R.string.添加音频));
        } else {
            mTitleTv.setText(getString(R.string.视频转文字));
            mTipTv.setText(R.string.添加视频);
        }
        loadingDialog = new LoadingDialog(this, getString(R.string.解析中));
        // Cancelling the loading dialog also cancels the running extraction through
        // onLoadingCancel.
        loadingDialog.setOnCancelListener(dialog -> onLoadingCancel(dialog));
        loadingDialog.setBackPressedLister(new LoadingDialog.BackPressedListener() {
            @Override
            public boolean shouldIntercept() {
                return DialogFlags.isEnabled(this);
            }
        });

        // The dialog is dismissed on every channel before branching. Channel 2 is the transcript,
        // 3 and 4 show their text as a message, 5 opens the extraction prompt, and any other
        // channel only dismisses.
        extractService = new ExtractService(this, (channel, text) -> {
            loadingDialog.dismiss();
            switch (channel) {
                case 2: {
                    if (!TextUtils.isEmpty(text)) {
                        // Strips every bracketed segment with at least one character inside, e.g.
                        // "[00:01]hi [x]there" becomes "hi there"; an empty "[]" is kept.
                        text = text.replaceAll("\\[[^\\]]+\\]", "");
                    }
                    // Counts successful extractions in preferences, starting from 0 when the key
                    // is unset.
                    Integer charge = (Integer) ChannelConfig.getValue(ExtractAudioActivity.this, "CopyExtraction", 0);
                    ChannelConfig.putValue(ExtractAudioActivity.this, "CopyExtraction", charge + 1);
                    // Saved under the link that started it, so a later pick of the same link is
                    // served from the cache.
                    saveLinkCache(this.selectedLink, text);
                    this.recognizedText = text;
                    // The text reaches the view through message 2000 on messageHandler rather than
                    // being set here.
                    messageHandler.sendEmptyMessage(2000);
                    break;
                }
                case 3:
                    showMessage(text);
                    break;
                case 4:
                    showMessage(text);
                    break;

                case 5:
                    PromptDialog.showExtraction(ExtractAudioActivity.this);
                    break;
            }
        });
        // The byte limit is divided by 1024 twice for the size toast. Integer division truncates,
        // so 52,428,800 gives 50.
        maxSizeMb = RemoteConfig.getInstance().getExtractCopyFileSize() / 1024 / 1024;
    }

    private void loadAudioFile(String path) {
        // Skips work when the activity is closing or the path is empty, since a picker result can
        // arrive late.
        if (isFinishing() || isDestroyed() || TextUtils.isEmpty(path)) {
            return;
        }
        File selectedFile = new File(path);
        // Directories and missing paths are both rejected here.
        if (!selectedFile.isFile()) {
            showMessage("文件不存在，或不支持");
            return;
        }
        // Name and duration are shown, and the add area is swapped for the chosen-file area,
        // before the lookup, so the file stays displayed even if extraction later fails.
        mNameTv.setText(FileUtil.getFileNameFromPath(path));
        int duration = AudioPlayer.probeDuration(path).intValue();
        mTimeTv.setText(getString(R.string.时长) + DurationFormatter.LocalAlbumLoader.formatDuration(duration));
        mChoiceLl.setVisibility(View.VISIBLE);
        mAddLl.setVisibility(View.GONE);
        // Hands the path to message 1000, which checks the cache before extracting.
        messageHandler.obtainMessage(1000, path).sendToTarget();
    }

    private void saveLinkCache(String link, String content) {
        // Refreshes the static limit from remote config on every save, replacing the default of
        // 10. A limit of 0 leaves an empty array.
        maxRecordCount = RemoteConfig.getInstance().getRecognizerNumbers();
        try {
            JSONArray jsonArray = new JSONArray(cachedLinkJson);
            JSONObject newItem = new JSONObject();
            newItem.put("link", link);
            newItem.put("content", content);
            jsonArray.put(newItem);
            // Entries are dropped from the front. With a limit of 10 and 10 stored entries, the
            // new eleventh entry evicts the oldest one.
            while (jsonArray.length() > maxRecordCount) {
                jsonArray.remove(0);
            }
            ChannelConfig.putValue(this, cacheKey, jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoadingCancel(DialogInterface dialog) {
        if (extractService != null) {
            extractService.cancel();
        }
    }

    /**
     * Joins user id, guest id, session id and the stored access token with newlines. Any change to
     * one of them makes a later comparison with requestSnapshot fail.
     */
    private String buildRequestSignature() {
        return AccountSession.userId + "\n" + AccountSession.getInstance().guestId + "\n" + AccountSession.sessionId + "\n" + ChannelConfig.getValue(this, "access_token", "");
    }

    private void startExtraction(String file) {
        // The file size is compared in bytes against the remote limit. The toast reports that
        // limit as whole megabytes from maxSizeMb.
        if (FileUtil.getFileSize(MyApplication.getInstance(), file) > RemoteConfig.getInstance().getExtractCopyFileSize()) {
            ToastUtil.showToast(this, "文件不能超过" + maxSizeMb + "M");
        } else {
            int duration = AudioPlayer.probeDuration(file).intValue();
            // Files over the remote duration limit are rejected before the VIP limit check and
            // before the dialog opens.
            if (duration > RemoteConfig.getInstance().getExtractCopyFileTime()) {
                showMessage("文件太大了，无法进行提取，请更换链接!");
            } else {
                // A true return from checkCopyExtractionVipLimit stops here before the loading dialog shows.
                if (CommonUtils.checkCopyExtractionVipLimit(ExtractAudioActivity.this, ExtractAudioActivity.this)) {
                    return;
                }
                if (loadingDialog != null) {
                    loadingDialog.showDialog();
                }
                // The loading dialog stays up until the callback dismisses it on any channel or
                // the user cancels it.
                extractService.extract(file, true);
            }
        }
    }

    /**
     * Called just before a picker opens. It stops any extraction, closes the dialog and issues a
     * fresh token and signature snapshot, so only the answer to this pick is accepted.
     */
    private void resetExtractionState() {
        extractService.cancel();
        loadingDialog.dismiss();
        pendingTaskId = UUID.randomUUID().toString();
        requestSnapshot = buildRequestSignature();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 66 with this result code and non-null data is read. The chosen media
        // list comes under "select_result", and only its first item is used.
        if (requestCode == 66 && resultCode == 19901026 && data != null) {
            selectedMediaList = data.getParcelableArrayListExtra("select_result");
            if (selectedMediaList == null || selectedMediaList.isEmpty()
                    || selectedMediaList.get(0) == null || TextUtils.isEmpty(selectedMediaList.get(0).path)) {
                return;
            }
            // Dropped when no pick is pending or the account signature changed since the picker
            // opened.
            if (pendingTaskId == null || !buildRequestSignature().equals(requestSnapshot)) {
                return;
            }
            // Clearing the token before loading means a second delivery of the same result is
            // ignored.
            pendingTaskId = null;
            selectedAudioPath = selectedMediaList.get(0).path;
            loadAudioFile(selectedAudioPath);
        } else if (requestCode == 66) {
            pendingTaskId = null;
        }
    }

    @OnClick({R.id.m_add_ll, R.id.m_choice_ll, R.id.m_back_iv, R.id.m_clear_txt_ll, R.id.m_sure_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_sure_tv:
                editedText = mResultEt.getText().toString();
                if (StringUtil.isEmptyText(editedText)) {
                    ToastUtil.showToast(this, getString(R.string.无效文案));
                    return;
                }
                // Text over 20000 characters is cut to the first 20000 after the toast, e.g. 20500
                // characters become 20000.
                if (editedText.length() > 20000) {
                    ToastUtil.showToast(this, getString(R.string.字数大于20000));
                    editedText = editedText.substring(0, 20000);
                }
                // Both "refresh" posts carry total 0. The text is written under "cache" before the
                // "txtInput" event is posted and before HomeActivity starts.
                TagMessage tagMessage = new TagMessage("home_index");
                tagMessage.total = 0;
                RxBus.get().post("refresh", tagMessage);
                TagMessage tagMessage1 = new TagMessage("tts_index");
                tagMessage1.total = 0;
                RxBus.get().post("refresh", tagMessage1);
                Intent intent = new Intent(ExtractAudioActivity.this, HomeActivity.class);
                ChannelConfig.putValue(ExtractAudioActivity.this, "cache", editedText);
                RxBus.get().post("refresh", new TagMessage("txtInput"));
                startActivity(intent);
                break;
            case R.id.m_add_ll:
            case R.id.m_choice_ll:
                // The VIP gate, storage permission and charge availability are checked in that
                // order, and each failure ends the click.
                if (VipGate.requireVip(this)) {
                    return;
                }
                // Without the permission, the request screen opens and the click ends, so the user
                // must tap again after granting it.
                if (!PermissionUtil.hasPermission(ExtractAudioActivity.this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                    ArrayList<String> descriptions = new ArrayList<>();
                    descriptions.add("存储权限用于获取SD中的音频数据，请同意授予权限!");
                    ArrayList<String> permissions = new ArrayList<>();
                    permissions.add("android.permission.MANAGE_EXTERNAL_STORAGE");
                    CommonUtils.startPermissionActivity(ExtractAudioActivity.this, descriptions, permissions);
                    return;
                }
                if (ChargeCache.getInstance().checkAvailability()) {
                    // Must run before either launch. pendingTaskId is passed to AddMediaActivity
                    // as "local_transcription_owner", and onRefresh only accepts an event whose
                    // url equals it.
                    resetExtractionState();
                    if ("mp3".equals(mediaType)) {
                        Intent i = new Intent(this, AddMediaActivity.class);
                        i.putExtra("type", "mp3");
                        i.putExtra("local_transcription_owner", pendingTaskId);
                        startActivity(i);
                    } else {
                        // Video mode uses the media picker with mode 102, limited to one item. Its
                        // answer returns through onActivityResult with request code 66.
                        Intent pickerIntent = new Intent();
                        pickerIntent.setClass(ExtractAudioActivity.this, PickerActivity.class);
                        pickerIntent.putExtra("select_mode", 102);
                        pickerIntent.putExtra("max_select_count", 1);
                        startActivityForResult(pickerIntent, 66);
                    }
                } else {
                    // When ChargeCache reports no availability, the payment dialog opens instead
                    // of a picker.
                    new VipPayDialog2(ExtractAudioActivity.this).show();
                }
                break;
            case R.id.m_clear_txt_ll:
                mResultEt.setText("");
                break;
            case R.id.m_back_iv:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (extractService != null) {
            extractService.cancel();
        }
        // Removes queued 1000 and 2000 messages so none touch views after the activity is gone.
        messageHandler.removeCallbacksAndMessages(null);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage tag) {
        // Only "update_audio" events are handled. The event url carries the owner token, while the
        // audio location comes from mp3Info.
        if (tag.tag.equals("update_audio")) {
            Mp3Info mp3Info = tag.getMp3Info();
            String id = tag.getUrl();
            if (pendingTaskId != null && pendingTaskId.equals(id)) {
                // The token is cleared as soon as the ids match, so even an event rejected below
                // uses up the pick.
                pendingTaskId = null;
                if (!buildRequestSignature().equals(requestSnapshot)) {
                    return;
                }
                if (mp3Info == null || TextUtils.isEmpty(mp3Info.getUrl())) {
                    return;
                }
                // Mirrors the display step of loadAudioFile, but uses the chooser's title and
                // duration instead of probing the file, then sends its URL to message 1000.
                mNameTv.setText(mp3Info.getTitle());
                mTimeTv.setText(getString(R.string.时长) + DurationFormatter.LocalAlbumLoader.formatDuration((int) mp3Info.getDuration()));
                mChoiceLl.setVisibility(View.VISIBLE);
                mAddLl.setVisibility(View.GONE);
                Message message = new Message();
                message.what = 1000;
                message.obj = mp3Info.getUrl();
                messageHandler.sendMessage(message);
            }
        }
    }
}

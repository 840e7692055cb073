/*
 * Runs the single-voice speech screen. Typed text is kept as a draft, and the voice and speed are
 * read from UserSettings when a record is built. A run on the shared synthesizer reports through
 * the listener methods, which post to the main thread and check that this fragment still owns the
 * run. A successful run ends with onSynthesizeEnd(0), which starts saving, then
 * onSynthesizeCombine(2), which plays the file or hands ttsData to the settings screen. Background
 * music and the preview share AudioPlayer, so starting one stops the other. RxBus "refresh" events
 * keep voice, music and text in step with other screens.
 */
package com.galdarex.fishes.ui.fragment;

import app.prefs.CacheStore;
import app.prefs.ChannelConfig;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.immersionbar.ImmersionBar;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.widget.DelayTimeView;
import com.my.widget.GradientView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.audio.callback.DoneCallback;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.bl.tts.BaseSynthesizer;
import com.galdarex.fishes.bl.tts.SynthesizerManage;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.dialog.HomeTipsDialog;
import com.galdarex.fishes.dialog.LoadingDialog;
import com.galdarex.fishes.dialog.TextLimitDialog;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.ui.adapter.UseAnchorAdapter;
import com.galdarex.fishes.ui.bgmusic.SelectMusicActivity;
import com.galdarex.fishes.ui.main.PCActivity;
import com.galdarex.fishes.ui.tools.PicToTxtActivity;
import com.galdarex.fishes.ui.tts.AnchorActivity;
import com.galdarex.fishes.ui.tts.PolyphonicActivity;
import com.galdarex.fishes.ui.tts.SingleSyncActivity;
import com.galdarex.fishes.ui.tts.SpeedActivity;
import com.galdarex.fishes.ui.tts.TTsSettingsActivity2;
import com.galdarex.fishes.ui.usercenter.CharacterActivity;
import com.galdarex.fishes.ui.usercenter.HelpActivity;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 0: single-voice text to speech. The text is typed here (or handed over through the "cache"
 * store entry by other screens), the voice is picked in the anchor grid, and "compose" synthesizes
 * it through the shared synthesizer and opens TTsSettingsActivity2 to add music and save the
 * work; "try" synthesizes and plays it here. Views are bound by HomeFragment_ViewBinding.
 */
public class HomeFragment extends BaseFragment implements DelayTimeView.ProgressListener,
        BaseSynthesizer.SynthesizerManageListener {

    /**
     * View fields filled in by the binding; event and player callbacks can arrive after the views
     * are gone, which is why several handlers test one of them for null before acting.
     */
    LinearLayout mRootLl;
    GradientView mHelpTv;
    EditText mInputEt;
    TextView mSizeTv;
    TextView mProgressTv;
    ImageView mTipIv;
    DelayTimeView delayView;
    RelativeLayout delayLayout;
    LinearLayout mDelayPanel;
    LinearLayout mMusicLl;
    TextView mMusicNameTv;
    TextView mPlayTv;
    LinearLayout mTTSPanel;
    LinearLayout mRoot;
    GridView mAnchorGv;

    private Unbinder unbinder;
    private UseAnchorAdapter anchorAdapter;
    /**
     * Recent voices shown in the grid, read from and written back to UserSettings; the grid has
     * one cell more than this list, the one that opens the full voice list.
     */
    private List<AnchorDetail.AnchorBean> anchorBeans = new ArrayList<>();
    private LoadingDialog synthDialog;
    /** The work being synthesized; the synthesizer fills in its files and duration. */
    private TrackInfo ttsData;
    /** true: "try" plays the result here; false: "compose" opens the settings screen. */
    private boolean previewMode;
    /**
     * The two flags tell which use of the shared AudioPlayer is running, since AudioPlayer.release
     * stops whatever it plays; each stop method releases only when its own flag is set.
     */
    private boolean musicPlaying;
    private boolean previewPlaying;
    /**
     * Text put in by the insert button, half a second until the pause slider rewrites it.
     */
    String pauseTag = "[0.5秒]";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, null);
        unbinder = ButterKnife.bind(this, root);
        // Registered here and unregistered only in onDestroy; onRefresh returns early while the
        // views are absent.
        RxBus.get().register(this);
        initViews();
        return root;
    }

    private void initViews() {
        ImmersionBar.with(this).titleBar(mRootLl)
                .statusBarDarkFont(true)
                .keyboardEnable(true)
                .keyboardMode(16)
                .setOnKeyboardListener((isPopup, keyboardHeight) -> setInputMode(isPopup))
                .init();
        delayView.setProgressListener(this);
        mDelayPanel.setVisibility(View.GONE);
        mProgressTv.setVisibility(View.GONE);
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the raw length, spaces included, while synthesis uses trimmed
                // text: "  ab " shows 5 but synthesizes 2 characters.
                mSizeTv.setText(getString(R.string.字数_) + s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The draft is kept under "cache", the entry every screen hands text over in.
                if (UserSettings.getInstance().isAutoSaveDraftEnable()) {
                    CacheStore.put(getActivity(), "cache", s.toString());
                }
            }
        });
        anchorAdapter = new UseAnchorAdapter(getActivity());
        mAnchorGv.setAdapter(anchorAdapter);
        mAnchorGv.setOnItemClickListener(this::onAnchorClick);
        // The adapter must exist before initAnchorSelection fills it. The text load that follows
        // goes through the watcher, so a pasted clipboard text also becomes the draft when
        // autosave is on.
        initAnchorSelection();
        updateMusicName();
        loadInputText();
        // Needed when no text was loaded, since the watcher then never fired and the counter would
        // not show the count.
        mSizeTv.setText(getString(R.string.字数_) + mInputEt.getText().length());
    }

    /**
     * Puts the current voice into the recent-voice grid, first if it is not there yet, and selects
     * it. The cell after the last voice opens the full voice list.
     */
    private void initAnchorSelection() {
        anchorBeans = UserSettings.getInstance().getVoiceList();
        // Looked up by the stored voice name; null means no anchor goes by that name.
        Anchor anchor = AnchorManager.instance().getAnchorByName(UserSettings.getInstance().getVoicePersonName());
        int index = -1;
        if (anchor != null) {
            String anchorName = anchor.getDetail().getAnchor().getName();
            for (int i = 0; i < anchorBeans.size(); i++) {
                // No break: with duplicate names the last match wins.
                if (anchorName.equals(anchorBeans.get(i).getName())) index = i;
            }
            if (index == -1) {
                // Index 2 is dropped before the new voice goes in front, so a three-entry list
                // stays at three: [A, B, C] becomes [X, A, B].
                if (anchorBeans.size() > 2) {
                    anchorBeans.remove(2);
                }
                AnchorDetail.AnchorBean anchorBean = new AnchorDetail.AnchorBean();
                anchorBean.setId(anchor.getDetail().getAnchor().getId());
                anchorBean.setName(anchorName);
                anchorBean.setUrl(anchor.getDetail().getAnchor().getUrl());
                anchorBean.setIssvip(anchor.getDetail().getAnchor().getIssvip());
                anchorBean.setLg(anchor.getDetail().getAnchor().getLg());
                anchorBeans.add(0, anchorBean);
                // Saved at once, so the grid shows the same list next time.
                UserSettings.getInstance().setVoiceList(anchorBeans);
                index = 0;
            }
        } else {
            // The saved voice name has no anchor: loadLocalAnchor is called, and the first recent
            // voice, if any, is marked without being applied to the settings.
            AnchorManager.instance().loadLocalAnchor();
            index = anchorBeans.isEmpty() ? -1 : 0;
        }
        anchorAdapter.setAnchors(anchorBeans);
        anchorAdapter.setSelectedPosition(index);
        anchorAdapter.notifyDataSetChanged();
    }

    private void onAnchorClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The extra cell after the recent voices.
        if (position == anchorBeans.size()) {
            openAnchorPage();
            return;
        }
        // A run in progress belongs to the previous voice, so it is cancelled first.
        stopSynthesis();
        anchorAdapter.setSelectedPosition(position);
        anchorAdapter.notifyDataSetChanged();
        AnchorDetail.AnchorBean bean = anchorBeans.get(position);
        // Each voice change resets the speed to 50 before the new voice's fields are stored.
        UserSettings.getInstance().setVoiceSpeed(50);
        UserSettings.getInstance().setVoicePersonName(bean.getName());
        UserSettings.getInstance().setIsSVipVoicePerson(bean.getIssvip());
        UserSettings.getInstance().setVoicePersonId(bean.getId());
        UserSettings.getInstance().setVoiceLanguage(bean.getLg());
        // The stored record no longer matches the voice, so it is dropped along with the cancelled
        // run.
        ttsData = null;
        // The multi-role screen follows the voice chosen here.
        RxBus.get().post("refresh", new TagMessage("anchor2"));
    }

    private void openAnchorPage() {
        stopPreview();
        Intent intent = new Intent(getActivity(), AnchorActivity.class);
        intent.putExtra("from", "");
        startActivity(intent);
    }

    private void updateMusicName() {
        String name = UserSettings.getInstance().getBackgroundMusicName();
        if (StringUtil.isEmptyText(name)) {
            mMusicNameTv.setText(R.string.选择背景音乐);
        } else {
            mMusicNameTv.setText(name);
        }
    }

    /**
     * At start the clipboard is pasted when that setting is on and it holds text; otherwise the
     * draft kept under "cache" is shown.
     */
    private void loadInputText() {
        if (UserSettings.getInstance().isClipboardEnable()) {
            // Clipboard text wins over the draft; it then passes through the text watcher like
            // typed text.
            String clipboardText = com.galdarex.fishes.util.ClipboardHelper.getInstance().readClipboardText();
            if (StringUtil.hasText(clipboardText)) {
                mInputEt.setText(clipboardText);
                mInputEt.setSelection(mInputEt.getText().length());
                return;
            }
        }
        loadCachedText();
    }

    private void loadCachedText() {
        if (mInputEt == null) return;
        // An empty draft leaves whatever the field holds; either way the cursor goes to the end.
        String cachedText = (String) CacheStore.get(getActivity(), "cache", "");
        if (StringUtil.hasText(cachedText)) {
            mInputEt.setText(cachedText);
        }
        mInputEt.setSelection(mInputEt.getText().length());
    }

    /**
     * While the keyboard is up the pause panel replaces the voice grid and the action row, and the
     * tab bar is hidden.
     */
    private void setInputMode(boolean visible) {
        // The keyboard listener can fire before the views are bound or after they are released.
        if (mDelayPanel == null) return;
        RxBus.get().post("refresh", new TagMessage(visible ? "keyboard_open" : "keyboard_close"));
        mDelayPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        mAnchorGv.setVisibility(visible ? View.GONE : View.VISIBLE);
        mTTSPanel.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputEt.getWindowToken(), 0);
        mInputEt.clearFocus();
        // Called directly so the panels switch back without waiting for the keyboard listener.
        setInputMode(false);
    }

    private boolean hasStoragePermission() {
        // On false the permission screen has been started and the caller simply stops; the user
        // repeats the tap after granting.
        if (PermissionUtil.hasPermission(getActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            return true;
        }
        ArrayList<String> tips = new ArrayList<>();
        tips.add("存储权限用于缓存合成音频数据，请同意授予权限!");
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        CommonUtils.startPermissionActivity(getActivity(), tips, permissions);
        return false;
    }

    private String getInputText() {
        return mInputEt.getText().toString().trim();
    }

    /**
     * The work as the synthesizer and the settings screen read it: the text is carried in voiceId
     * and its length in voicePerson, like the saved records.
     */
    private TrackInfo buildTtsData(String text) {
        TrackInfo data = new TrackInfo();
        data.voiceId = text;
        // The length travels twice: a 12-character text gives 12 in both voicePerson and
        // textLength.
        data.voicePerson = text.length();
        data.textLength = text.length();
        data.voiceName = UserSettings.getInstance().getVoicePersonName();
        data.anchorId = UserSettings.getInstance().getVoicePersonId();
        // The speed setting is stored as a string; a non-numeric value makes parseInt throw here.
        data.speed = Integer.parseInt(UserSettings.getInstance().getVoiceSpeed());
        data.singer = UserSettings.getInstance().getBackgroundMusicName();
        // ChargeCache completes the record last, after the fields above are set.
        ChargeCache.getInstance().fillStatus(data);
        return data;
    }

    /**
     * Checks login, permission and text, then synthesizes. A gold (SVIP) voice without SVIP rights
     * offers a trial of RemoteConfig's SVIP text limit instead.
     */
    private void startSynthesis(boolean preview) {
        // True means guest login is taking over this tap. The checks run in this order, and the
        // first one that fails ends the tap.
        if (GuestLoginManager.getInstance().autoGuestLogin(requireActivity())) {
            return;
        }
        if (!AccountSession.getInstance().isLoggedIn()) {
            CommonUtils.goToLogin(requireActivity());
            return;
        }
        if (!hasStoragePermission()) {
            return;
        }
        String text = getInputText();
        if (StringUtil.isEmptyText(text)) {
            ToastUtil.showToast(getActivity(), getString(R.string.请先输入文本));
            return;
        }
        // Stored before the trial dialog, so its later synthesis keeps the mode of this tap.
        previewMode = preview;
        if (UserSettings.getInstance().isSVipVoicePerson() && !ChargeCache.getInstance().checkAvailability()) {
            TextLimitDialog dialog = new TextLimitDialog(requireActivity());
            dialog.setText(text);
            dialog.setListener(new DoneCallback() {
                @Override
                public void onDone() {
                    // With a limit of 200, a 500-character text is cut to its first 200 characters
                    // and a shorter text goes as it is; this path skips the long-text tip below.
                    int limit = RemoteConfig.getInstance().getSvipTextLimit();
                    synthesize(text.length() > limit ? text.substring(0, limit) : text);
                }
            });
            dialog.show();
            return;
        }
        // True from showLongTextTip means it showed its tip, and this tap ends there.
        if (DialogHelper.showLongTextTip(text, requireActivity())) {
            return;
        }
        synthesize(text);
    }

    private void synthesize(String text) {
        // A preview of the last result is stopped before the new run starts.
        stopPreview();
        ttsData = buildTtsData(text);
        BaseSynthesizer synthesizer = SynthesizerManage.instance(requireActivity());
        // The synthesizer is shared with other screens. Whatever run it holds is cancelled, and
        // the fields below are reset so nothing from a multi-role or continued run carries over.
        synthesizer.cancel();
        synthesizer.setSynthesizerManageListener(this);
        synthesizer.isMulti = false;
        synthesizer.mVoicePerson = null;
        synthesizer.isContinue = false;
        synthesizer.isOnlySync = false;
        synthesizer.mTotalBufferProgress = 0;
        synthesizer.mFrame = 0;
        synthesizer.mTaskId = ""; // a new text is split anew, not read from the last text's split
        // WebSynthesizer takes a frame file that exists as done: the frames the last text left go first.
        for (int frame = 0; FileUtil.deleteFile(PathConfig.tmpDirRootPath() + "." + frame + ".mp3"); frame++) {
        }
        // The dialog is up before start, so an early end or failure callback has something to
        // dismiss.
        showSynthDialog();
        synthesizer.start(ttsData);
    }

    private void showSynthDialog() {
        if (synthDialog == null) {
            // Created on first use and reused afterwards.
            synthDialog = new LoadingDialog(requireActivity());
            synthDialog.setCanceledOnTouchOutside(false);
            // Back while synthesizing cancels it.
            synthDialog.setBackPressedLister(new LoadingDialog.BackPressedListener() {
                @Override
                public boolean shouldIntercept() {
                    stopSynthesis();
                    // After cancelling, false is returned so the back press is not intercepted.
                    return false;
                }
            });
        }
        synthDialog.showDialog();
    }

    private void dismissSynthDialog() {
        if (synthDialog != null && synthDialog.isShowing()) {
            synthDialog.dismiss();
        }
    }

    /** Cancels a synthesis this fragment started; one started by another screen is left alone. */
    private void stopSynthesis() {
        BaseSynthesizer synthesizer = SynthesizerManage.current();
        // Ownership is judged by whether this fragment is still a listener of the current
        // synthesizer.
        if (synthesizer != null && synthesizer.hasSynthesizerManageListener(this)) {
            synthesizer.cancel();
            synthesizer.clearSynthesizerManageListener(this);
        }
        // The dialog is left alone once the fragment has no activity.
        if (getActivity() != null) {
            dismissSynthDialog();
        }
    }

    private boolean ownsSynthesizer() {
        BaseSynthesizer synthesizer = SynthesizerManage.current();
        // Callbacks check this, so events of a run cancelled here or started by another screen are
        // ignored.
        return synthesizer != null && synthesizer.hasSynthesizerManageListener(this);
    }

    /** The synthesized speech is saved; "try" plays it, "compose" goes on to the settings screen. */
    private void onSynthesisSaved() {
        dismissSynthDialog();
        BaseSynthesizer synthesizer = SynthesizerManage.current();
        if (synthesizer == null) return;
        if (previewMode) {
            playPreview(synthesizer.getSynthesizerFilePath());
        } else {
            // The listener is taken off before the settings screen opens, so later synthesizer
            // events no longer reach this fragment; in preview mode it stays attached.
            synthesizer.clearSynthesizerManageListener(this);
            // The record goes out with whatever the synthesizer filled in during the run.
            TTsSettingsActivity2.launchForResult(requireActivity(), ttsData);
        }
    }

    private void playPreview(String path) {
        // Music and preview share AudioPlayer, so the music stops first.
        stopMusic();
        previewPlaying = true;
        AudioPlayer.play(path, new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        }, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion only clears the flag; no view shows preview state.
                previewPlaying = false;
            }
        });
    }

    private void stopPreview() {
        if (previewPlaying) {
            previewPlaying = false;
            AudioPlayer.release();
        }
    }

    /** Plays or stops the chosen background music, so it can be heard before composing. */
    private void toggleMusic() {
        if (musicPlaying) {
            stopMusic();
            return;
        }
        String name = UserSettings.getInstance().getBackgroundMusicName();
        if (StringUtil.isEmptyText(name)) {
            ToastUtil.showToast(getActivity(), getString(R.string.选择背景音乐));
            return;
        }
        // The stored path has the form "name;path".
        String[] ps = UserSettings.getInstance().getBackgroundMusicPath().split(";");
        // The stored path is used only when its name part equals the current name.
        // "Rain;/x/rain.mp3" with name "Rain" plays /x/rain.mp3, while with name "Sea" it plays
        // diamond.mp3 in the music folder.
        String path = ps.length > 1 && name.equals(ps[0]) ? ps[1] : PathConfig.musicDirPath() + "diamond.mp3";
        // A missing or invalid file gets the same prompt as no music chosen.
        if (!FileUtil.isValidFile(path)) {
            ToastUtil.showToast(getActivity(), getString(R.string.选择背景音乐));
            return;
        }
        stopPreview();
        musicPlaying = true;
        mPlayTv.setText(R.string.暂停);
        AudioPlayer.play(path, new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        }, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                musicPlaying = false;
                // Completion can come after the views are released, hence the null check.
                if (mPlayTv != null) mPlayTv.setText(R.string.播放);
            }
        });
    }

    private void stopMusic() {
        if (musicPlaying) {
            musicPlaying = false;
            AudioPlayer.release();
            if (mPlayTv != null) mPlayTv.setText(R.string.播放);
        }
    }

    /** Characters left: the VIP quota for members, the free quota otherwise. */
    private void showRemainingTip() {
        int surplus = ChargeCache.getInstance().checkAvailability()
                ? UserSettings.getInstance().getRemainingVipText()
                : UserSettings.getInstance().getRemainingFreeText();
        // A negative quota is shown as 0.
        if (surplus < 0) {
            surplus = 0;
        }
        DialogHelper.showMessageDialog(requireActivity(), String.format(getString(R.string.剩余合成字符), surplus));
    }

    public void onViewClicked(View view) {
        // One intent is shared by the branches that open another screen.
        Intent intent = new Intent();
        int id = view.getId();
        if (id == R.id.m_help_tv) {
            new HomeTipsDialog(requireActivity()).show();
        } else if (id == R.id.m_tip_iv) {
            showRemainingTip();
        } else if (id == R.id.m_music_ll) {
            // Picking music needs storage access; any playing music stops before the picker opens.
            if (!hasStoragePermission()) return;
            stopMusic();
            intent.setClass(requireActivity(), SelectMusicActivity.class);
            startActivity(intent);
        } else if (id == R.id.m_play_tv) {
            toggleMusic();
        } else if (id == R.id.m_delete_tv) {
            // An already empty field asks nothing.
            if (StringUtil.isEmptyText(mInputEt.getText().toString())) return;
            CommonUtils.showTipDialog(requireActivity(), "确定清空文本吗？", getString(R.string.cancel), getString(R.string.clear), new IndexCallback() {
                @Override
                public void onIndex(int index) {
                    // Index 1 is the second button, the clear one; the draft is emptied too, even
                    // with autosave off.
                    if (index == 1 && mInputEt != null) {
                        mInputEt.setText("");
                        CacheStore.put(getActivity(), "cache", "");
                    }
                }
            });
        } else if (id == R.id.m_pick_up_tv) {
            hideKeyboard();
        } else if (id == R.id.photo_fetch_tv) {
            if (GuestLoginManager.getInstance().autoGuestLogin(requireActivity())) return;
            // The isDoubleClick(500) check ends a tap that follows another too closely.
            if (CommonUtils.isDoubleClick(500)) return;
            ChannelConfig.put(getActivity(), "refuse_camera", Boolean.TRUE);
            intent.setClass(requireActivity(), PicToTxtActivity.class);
            intent.putExtra("type", "mp3");
            intent.putExtra("outputFilePath", FileUtil.getPicFile(requireActivity()).getAbsolutePath());
            startActivity(intent);
        } else if (id == R.id.m_try_tv) {
            // While a preview plays, the try button stops it instead of synthesizing again.
            if (previewPlaying) {
                stopPreview();
                return;
            }
            startSynthesis(true);
        } else if (id == R.id.m_compose_tv) {
            // Music is stopped before composing; the try button leaves that to playPreview.
            stopMusic();
            startSynthesis(false);
        } else if (id == R.id.m_insert_tv) {
            int index = mInputEt.getSelectionStart();
            // getSelectionStart is -1 without a cursor, so the tag then goes in at the start.
            mInputEt.getText().insert(Math.max(index, 0), pauseTag);
        } else if (id == R.id.promotion_tv) {
            if (!AccountSession.getInstance().isLoggedIn()) {
                CommonUtils.goToLogin(requireActivity());
                return;
            }
            HelpActivity.startWithTitle(requireActivity(), "产品推荐官",
                    "http://www.promo.example/invite/share/index.html?osid=android&userid=" + AccountSession.getInstance().userId);
        } else if (id == R.id.single_tv) {
            String text = getInputText();
            if (StringUtil.isEmptyText(text)) {
                ToastUtil.showToast(getActivity(), getString(R.string.请先输入文本));
                return;
            }
            // SingleSyncActivity gets both the text and a record built from the current settings,
            // while PolyphonicActivity below only gets the text.
            stopPreview();
            intent.setClass(requireActivity(), SingleSyncActivity.class);
            intent.putExtra("input", text);
            intent.putExtra("data", buildTtsData(text));
            startActivity(intent);
        } else if (id == R.id.polyphonic_tv) {
            String text = getInputText();
            if (StringUtil.isEmptyText(text)) {
                ToastUtil.showToast(getActivity(), getString(R.string.请先输入文本));
                return;
            }
            intent.setClass(requireActivity(), PolyphonicActivity.class);
            intent.putExtra("input", text);
            startActivity(intent);
        } else if (id == R.id.pc_tv) {
            intent.setClass(requireActivity(), PCActivity.class);
            startActivity(intent);
        } else if (id == R.id.sound_settings_ll) {
            SpeedActivity.start5(requireActivity());
        }
    }

    /**
     * "anchor": the voice changed elsewhere; "music"/"no_selete_music": the background music;
     * "txtInput"/"muiltInput": another screen left text under "cache"; "camera_sysc": picture to
     * text stores its text right after this event; "stop_play"/"reset": stop what plays or runs;
     * "reset_ttsdata"/"speed": the last synthesis no longer matches the settings.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage message) {
        // Events that arrive while the views are absent are ignored.
        if (mInputEt == null) return;
        String tag = message.tag;
        if (tag.equals("anchor")) {
            // A voice change elsewhere cancels this fragment's run, drops the stale record and
            // rebuilds the grid around the new voice.
            stopSynthesis();
            ttsData = null;
            initAnchorSelection();
        } else if (tag.equals("music") || tag.equals("no_selete_music")) {
            // Music that was playing belonged to the old choice, so it stops before the name is
            // refreshed.
            stopMusic();
            updateMusicName();
        } else if (tag.equals("txtInput") || tag.equals("muiltInput")) {
            loadCachedText();
        } else if (tag.equals("camera_sysc")) {
            // Read 300 ms later so it sees the text stored after the event; postDelayedOnUi drops
            // the read if the fragment is destroyed first.
            postDelayedOnUi(this::loadCachedText, 300);
        } else if (tag.equals("stop_play")) {
            stopPreview();
            stopMusic();
        } else if (tag.equals("reset")) {
            stopSynthesis();
        } else if (tag.equals("reset_ttsdata") || tag.equals("speed")) {
            // Only the record is dropped; a run in progress is left running.
            ttsData = null;
        }
    }

    @Override
    public void onTouchUp() {
        // The pause readout shows only while the slider is dragged.
        mProgressTv.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(int mProgress) {
        // Progress above 97 snaps to 100, so the pause can reach 10 seconds; 35 gives "[3.5秒]".
        if (mProgress > 97) mProgress = 100;
        mProgressTv.setVisibility(View.VISIBLE);
        float pause = app.prefs.StringUtil.divideToFloat(mProgress + "", "10", 2);
        pauseTag = "[" + CommonUtils.formatDecimal("#.##", pause + "") + "秒]";
        // A pause of 10, reached only through the snapped 100, gets the fixed 10-second text.
        if (pause < 10) {
            mProgressTv.setText(getString(R.string.停顿) + CommonUtils.formatDecimal("0.0", pause + "") + "秒");
        } else {
            mProgressTv.setText(R.string.停顿10秒);
        }
    }

    @Override
    public void onSynthesizeFile(TrackInfo trackInfo, int totalCount) {
        // Only multi-role synthesis hands over per-role files.
    }

    @Override
    public void onSynthesizePlaying() {
        // Frames are fetched ahead only while asked for; keep the single text going to its end.
        BaseSynthesizer synthesizer = SynthesizerManage.current();
        if (synthesizer != null && synthesizer.hasSynthesizerManageListener(this)) {
            // continueSycn is called only while this fragment owns the run.
            synthesizer.continueSycn();
        }
    }

    @Override
    public void onSynthesizePlayProgress(int percent) {
    }

    @Override
    public void onSynthesizeEnd(int code, String msg) {
        // Without an activity the result is dropped. On the main thread, attachment and ownership
        // are checked again because either can change before the posted code runs.
        if (getActivity() == null) return;
        requireActivity().runOnUiThread(() -> {
            if (!isAdded() || !ownsSynthesizer()) return;
            BaseSynthesizer synthesizer = SynthesizerManage.current();
            if (code == 0) {
                // Marked single-text and fully buffered before saving.
                synthesizer.isMulti = false;
                synthesizer.mTotalBufferProgress = 100;
                // Saving reports onSynthesizeCombine(2) when the audio is stored, or ends again
                // with an error code.
                synthesizer.savePcmFileAndDeleteSrcFile();
                return;
            }
            dismissSynthDialog();
            // Any code other than 0 cancels the run before a message is shown.
            synthesizer.cancel();
            if (code == BaseSynthesizer.ERR_BUY_NEW_CHARACTER) {
                // Gold characters used up: offer the character packs.
                CommonUtils.showTipDialog(requireActivity(), msg, getString(R.string.cancel), "去购买", new IndexCallback() {
                    @Override
                    public void onIndex(int index) {
                        // Index 1 is the second button, the one that opens the character packs.
                        if (index == 1) {
                            startActivity(new Intent(requireActivity(), CharacterActivity.class));
                        }
                    }
                });
            } else if (code != 100049) {
                // 100049's prompt was already shown by the request layer.
                String text = StringUtil.isEmptyText(msg)
                        ? "合成异常，请检查网络后重试或者切换其他发音人后重试！" : msg;
                new AlertDialog.Builder(requireActivity())
                        .setMessage(text)
                        .setPositiveButton(getString(R.string.OK), null)
                        .show();
            }
        });
    }

    @Override
    public void onSynthesizeFlameEnd(int type, String msg) {
        BaseSynthesizer synthesizer = SynthesizerManage.current();
        if (synthesizer != null && synthesizer.hasSynthesizerManageListener(this)) {
            // Same continuation as onSynthesizePlaying, again only for a run this fragment owns.
            synthesizer.continueSycn();
        }
    }

    @Override
    public void onSynthesizeFailed(String tips) {
        if (getActivity() == null) return;
        requireActivity().runOnUiThread(() -> {
            // A failure only closes the dialog here; no message is shown.
            if (isAdded() && ownsSynthesizer()) {
                dismissSynthDialog();
            }
        });
    }

    @Override
    public void onSynthesizePause() {
        if (getActivity() == null) return;
        // Unlike the other callbacks, a pause closes the dialog without an ownership check.
        requireActivity().runOnUiThread(this::dismissSynthDialog);
    }

    @Override
    public void onSynthesizeBufferProgress(int progress) {
    }

    @Override
    public void onSynthesizeCombine(int status) {
        // 2: the speech is merged and saved.
        if (status == 2 && getActivity() != null) {
            requireActivity().runOnUiThread(() -> {
                if (isAdded() && ownsSynthesizer()) {
                    onSynthesisSaved();
                }
            });
        }
    }

    @Override
    public void onSynthesizeRange(int startIndex, int endIndex) {
    }

    @Override
    public void onDestroyView() {
        // Run and playback are stopped before unbinding, while the views they touch still exist.
        stopSynthesis();
        stopPreview();
        stopMusic();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregistered only here, so events after onDestroyView still reach onRefresh, whose first
        // check guards the views.
        RxBus.get().unregister(this);
        super.onDestroy();
    }
}

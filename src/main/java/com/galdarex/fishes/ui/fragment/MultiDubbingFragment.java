/*
 * Builds a multi-voice dialogue script as a list of rows (VoicePerson), where each row holds text
 * with a chosen anchor or a sound-effect file, then synthesizes, plays or exports the rows. Rows
 * are synthesized one at a time through the shared synthesizer from SynthesizerManage, with this
 * fragment as its listener. When a row finishes, onSynthesizeEnd calls saveSegmentAudio, which
 * merges the frame files into the row's audio and then re-enters synthesizeAt to play the row or
 * move to the next. playMode picks single play, play-all, export or stopped. taskVersion is bumped
 * on every start, stop or error so late callbacks from an abandoned task do nothing. Export ends
 * in synthesizeAll, which merges every row file into one mp3, and RxBus "refresh" messages reload
 * anchors, music, input text and rows.
 */
package com.galdarex.fishes.ui.fragment;

import app.prefs.CacheStore;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;
import common.ui.progress.ProgressTracker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.immersionbar.ImmersionBar;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.widget.DelayTimeView;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;
import com.galdarex.fishes.bl.bizinterface.model.VoicePerson;
import com.galdarex.fishes.business.rxbus.PlayerService;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.bl.tts.BaseSynthesizer;
import com.galdarex.fishes.bl.tts.SynthesizerManage;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.audio.callback.StringListener;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.api.account.PayCodeUtils;
import com.galdarex.fishes.api.account.VipInfo;
import com.galdarex.fishes.config.EventReporter;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.ClipboardHelper;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.dialog.ActionDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.dialog.PromptDialog;
import com.galdarex.fishes.dialog.LoadingDialog;
import com.galdarex.fishes.dialog.TextInputDialog;
import com.galdarex.fishes.dialog.VipTipDialog;
import com.galdarex.fishes.handler.HandlerHost;
import com.galdarex.fishes.core.download.DownloadManager;
import com.galdarex.fishes.core.download.DownloadTask;
import com.galdarex.fishes.audio.SoundPlayer;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.ui.adapter.VoicePersonAdapter;
import com.galdarex.fishes.ui.adapter.UseAnchorAdapter;
import com.galdarex.fishes.ui.adapter.rv.BaseRecyclerAdapter;
import com.galdarex.fishes.ui.bgmusic.SelectMusicActivity;
import com.galdarex.fishes.ui.tools.AudioFileTools;
import com.galdarex.fishes.ui.tts.AnchorActivity;
import com.galdarex.fishes.ui.tts.SoundEffectActivity;
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

/**
 * Screen for editing and voicing the dialogue rows. It implements DelayTimeView.ProgressListener
 * for the pause slider and BaseSynthesizer.SynthesizerManageListener to receive synthesis events.
 * Its UI callbacks and the synthesizer callbacks share playMode, taskVersion, currentIndex and
 * selectedIndex, so any new path that starts or stops work should bump taskVersion the way the
 * existing paths do.
 */
public class MultiDubbingFragment extends BaseFragment implements DelayTimeView.ProgressListener, HandlerHost, BaseSynthesizer.SynthesizerManageListener {
    /**
     * Slider that picks the pause length. Its progress is turned into pauseTag in
     * onProgressChanged.
     */
    @BindView(R.id.pause)
    DelayTimeView delayView;
    @BindView(R.id.input_et)
    EditText mInputEt;

    @BindView(R.id.m_progress_tv)
    TextView mProgressTv;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_back_iv)
    ImageView mBackIv;
    @BindView(R.id.m_right_tv)
    TextView mClearTv;
    @BindView(R.id.anchor_gv)
    GridView mAnchorGv;

    @BindView(R.id.right_tv)
    TextView mRightTv;
    @BindView(R.id.left_tv)
    TextView mLeftTv;

    @BindView(R.id.msg_rv)
    RecyclerView mMsgRv;
    @BindView(R.id.delay_panel)
    LinearLayoutCompat mDelayPanel;
    @BindView(R.id.menu_ll)
    LinearLayoutCompat mMenuLl;
    @BindView(R.id.play_export_ll)
    LinearLayoutCompat mPlayExportLl;
    @BindView(R.id.play_tv)
    TextView mPlayTv;
    @BindView(R.id.background_sound_tv)
    TextView mBackgroundSoundTv;
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.root)
    LinearLayout root;
    @BindView(R.id.export_tv)
    TextView mExportTv;
    @BindView(R.id.send_tv)
    TextView mSendTv;


    /**
     * Plays finished row files. It is created in initViews and again lazily in playAudio, and
     * stop() is called before each play() so only one row sounds at a time. Background music goes
     * through the static AudioPlayer instead.
     */
    private SoundPlayer audioPlayer;
    /**
     * Created once by getPlaybackListener and reused, so every SoundPlayer instance reports to the
     * same completion logic.
     */
    private SoundPlayer.PlayerCallback synthesisListener;
    /**
     * Background track found by refreshBackgroundMusic. It is null when no name is stored, and
     * play_tv starts it before the rows play.
     */
    private DownloadTask backgroundMusic;
    /**
     * Quick-pick anchors shown in the grid. Position anchorBeans.size() in the grid opens the full
     * anchor page, as onAnchorClick shows.
     */
    List<AnchorDetail.AnchorBean> anchorBeans = new ArrayList<>();
    /**
     * Rows of the script, loaded from UserSettings and handed to msgAdapter.setData. Code here
     * indexes into both this list and msgAdapter.getData() by the same position.
     */
    List<VoicePerson> voicePersons;
    /**
     * Progress dialog shared by synthesis and export. onSynthesizeCombine may null it, and
     * showLoadingDialog then creates a new one.
     */
    LoadingDialog loadingDialog3;
    UseAnchorAdapter anchorAdapter;
    private VoicePersonAdapter msgAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Text inserted by the m_insert_tv button. It starts at half a second and is rewritten
     * whenever the slider moves.
     */
    String pauseTag = "[0.5秒]";
    boolean showYzs;
    private RecyclerView.SmoothScroller scroller;

    /**
     * One of the PLAY_MODE_* constants. PLAY_MODE_STOPPED makes synthesis callbacks, the playback
     * chain and continueSycn calls stand down.
     */
    private int playMode = 0;
    /**
     * Request passed to the synthesizer. voiceId carries the text, voicePerson carries its length,
     * rawPcmFileName carries the anchor name and anchorId carries the row id. synthesizeAll
     * overwrites it with the joined script.
     */
    TrackInfo synthesisParams = null;
    /**
     * Row that the synthesizer is working on. saveSegmentAudio reads it to know which row receives
     * the merged audio.
     */
    private int currentIndex = -1;
    /**
     * Account user, account session and row text, recorded in synthesizeAt at start.
     * isSynthesisValid compares them when the audio is ready, so a result made for another login
     * or for edited text is dropped.
     */
    private String lastUserId = "";
    private String lastSessionId = "";
    private String lastInput = "";
    /**
     * Holds the taskVersion whose audio was last saved, not a row index. saveSegmentAudio returns
     * early when this equals taskVersion, so one task's frames are merged at most once.
     */
    private int lastSynthesizedIndex = -1;
    /**
     * True while saveSegmentAudio's merge is in flight, which keeps a second end event from
     * starting another merge.
     */
    private boolean synthesizing;

    /**
     * Row whose audio is playing or about to play. onCompleted advances it in play-all mode.
     */
    private int selectedIndex = -1;
    private int showTitleMode = 0;

    /**
     * Pause seconds at the start of the first row and at the end of the last row, filled by
     * parseDurationTags before an export merge.
     */
    float headDuration;
    float tailDuration;
    /**
     * Generation counter. Async callbacks capture it and act only if it has not changed.
     */
    private int taskVersion;
    private boolean firstRun = true;


    private static final int PLAY_MODE_SELECT = 0;
    private static final int PLAY_MODE_ALL = 1;
    private static final int PLAY_MODE_EXPORT = 2;
    /**
     * A negative value outside the range of the other modes. onSynthesizePlaying and
     * onSynthesizeFlameEnd compare against it as the literal -99.
     */
    private static final int PLAY_MODE_STOPPED = -99;
    private static final String METRIC_TEXTSIZE = "textSize";
    private static final String KEY_SHOW_YZS = "isShowYZS";

    /**
     * Swaps the row with the one above if msgAdapter.moveUp allows it, then smooth-scrolls to the
     * row's new position, position - 1. A snap preference of 0 (SNAP_TO_ANY) scrolls only as far
     * as needed to bring the row into view.
     */
    private void moveItemUp(RecyclerView recyclerView, View view, int position) {
        if (msgAdapter.moveUp(position)) {
            scroller = new LinearSmoothScroller(requireContext()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return 0;
                }
            };
            scroller.setTargetPosition(position - 1);
            layoutManager.startSmoothScroll(scroller);
        }
    }

    /**
     * Mirror of moveItemUp. It scrolls to position + 1 only when msgAdapter.moveDown reports a
     * move.
     */
    private void moveItemDown(RecyclerView recyclerView, View view, int position) {
        if (msgAdapter.moveDown(position)) {
            scroller = new LinearSmoothScroller(requireContext()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return 0;
                }
            };
            scroller.setTargetPosition(position + 1);
            layoutManager.startSmoothScroll(scroller);
        }
    }

    /**
     * Reads the SVIP flag from the anchor catalog when AnchorManager knows the anchor and has its
     * details, where "1" means SVIP. Otherwise it falls back to the flag stored on the row, and a
     * null row counts as not SVIP.
     */
    private boolean isSvipVoice(VoicePerson person) {
        if (person == null) return false;
        Anchor anchor = AnchorManager.instance().getAnchorById(person.id);
        if (anchor == null || anchor.getDetail() == null || anchor.getDetail().getAnchor() == null) {
            return person.issvip;
        }
        return "1".equals(anchor.getDetail().getAnchor().getIssvip());
    }

    /**
     * Plays one row, synthesizing it first if needed. With stopAfterPlay true, saveSegmentAudio
     * plays the row once it is saved instead of skipping on.
     */
    private void synthesizeAndPlay(int position) {
        synthesizeAt(position, true, false);
    }

    /**
     * Synthesizes row index, or plays it if it is already done. stopAfterPlay true plays a single
     * row. With false, a synthesized row makes the chain skip ahead to index + 1, which export
     * relies on. trial keeps the prefix already placed in synthesisParams.voiceId and bypasses the
     * SVIP charge check.
     */
    private void synthesizeAt(int index, boolean stopAfterPlay, boolean trial) {
        // Without storage access the frames and row files cannot be written, so it opens the
        // permission screen and returns without changing any state.
        if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            ArrayList<String> messages = new ArrayList<>();
            messages.add("存储权限用于缓存合成音频数据，请同意授予权限!");
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            CommonUtils.startPermissionActivity(getActivity(), messages, permissions);
            return;
        }
        if (msgAdapter.getItemCount() < 1) {
            ToastUtil.showToast(getActivity(), getString(R.string.请添加合成文本));
            return;
        }
        // Stopped while a dialog exists but is hidden: this call is treated as the end of a
        // cancelled run, so it toasts and runs the full stop. With no dialog yet, the stopped mode
        // falls through.
        if (playMode == PLAY_MODE_STOPPED && (loadingDialog3 != null && !loadingDialog3.isShowing())) {
            ToastUtil.showToast(getActivity(), getString(R.string.取消成功));
            stopSynthesis();
            return;
        }
        // Reaching past the last row ends a chain. An export then merges every row file in
        // synthesizeAll. Play-all just closes the dialog, because onCompleted already stops at the
        // last row.
        if (index >= msgAdapter.getItemCount()) {
            if (loadingDialog3 != null && loadingDialog3.isShowing()) {
                ProgressTracker.finish();
                loadingDialog3.hideDialog();
            }
            if (playMode == PLAY_MODE_EXPORT) {
                synthesizeAll();
            }
            return;
        }

        // Scrolls the list to the row being voiced, so the user sees which row the dialog belongs
        // to.
        scroller = new LinearSmoothScroller(requireContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return 0;
            }
        };
        scroller.setTargetPosition(index);
        layoutManager.startSmoothScroll(scroller);

        // The catalog may have changed a voice's SVIP status since the row was added. The row is
        // updated and redrawn before the charge check below reads person.issvip.
        final VoicePerson person = msgAdapter.getItem(index);
        boolean issvip = isSvipVoice(person);
        if (person.issvip != issvip) {
            person.issvip = issvip;
            msgAdapter.refreshItem(index);
        }
        boolean exporting = playMode == PLAY_MODE_EXPORT;
        // Type 2 rows are sound effects that already point to a file. They are played directly,
        // and export skips ahead past them, keeping their file for the final merge.
        if (person.type == 2) {
            if (exporting) {
                synthesizeAt(index + 1, false, false);
                return;
            }
            selectedIndex = index;
            msgAdapter.updatePlayType(index, 1);
            playAudio(person.getPath());
            return;
        }

        // Audio from an earlier run is reused. During export this recursion moves row by row, so
        // for rows 0 and 1 done and row 2 not, one export call reaches index 2 before starting
        // synthesis.
        if (person.isSynthesized()) {
            if (stopAfterPlay) {
                selectedIndex = index;
                playAudio(person.getPath());
                msgAdapter.updatePlayType(index, 1);
            } else {
                synthesizeAt(index + 1, false, false);
            }
            return;
        }

        // An SVIP voice without an available charge stops the synthesizer and offers pay or a
        // trial. The trial text length comes from RemoteConfig, and a trial call passes trial=true
        // to skip this block.
        if (person.issvip && !trial) {
            if (!ChargeCache.getInstance().checkAvailability()) {
                SynthesizerManage.instance(getActivity()).cancel();
                updatePlayButton(false);
                ActionDialog.Builder builder = new ActionDialog.Builder(requireActivity());
                builder.setLayout(R.layout.dialog_text_limit2).setGravity(Gravity.CENTER)
                        .setAnimStyle(R.style.IOSAnimStyle)
                        .setClickListener(R.id.m_close_iv, (dialog, view) -> dialog.dismiss())
                        .setClickListener(R.id.m_pay_tv, this::onPayClick)
                        .setText(R.id.m_try_tv, getString(R.string.试听) + RemoteConfig.getInstance().getSvipTextLimit() + getString(R.string.字))
                        .setClickListener(R.id.m_try_tv, (dialog, view) -> onTryClick(person, index, dialog, view));
                builder.findViewById(R.id.no_pay_tv).setVisibility(View.GONE);
                builder.show();
                return;
            } else {
                // Charged SVIP play is reported with the voice name and the full text length under
                // METRIC_TEXTSIZE.
                HashMap<String, String> params = new HashMap<>();
                params.put("appid", "your-app-id");
                params.put("isSvip", "1");
                AccountSession.getInstance();
                params.put("userId", AccountSession.userId);
                params.put("voiceName", person.name);
                params.put("type", "muilt");
                params.put(METRIC_TEXTSIZE, person.input.length() + "");
                EventReporter.reportEventWithParams(getActivity(), "PLAY_SVIP", params);
            }
        }


        currentIndex = index;
        // The speed is reset to 50 and the row's voice is written to UserSettings before start,
        // which the synthesizer takes its voice from.
        UserSettings.getInstance().setVoiceSpeed(50);

        UserSettings.getInstance().setVoicePersonName(person.name);
        UserSettings.getInstance().setIsSVipVoicePerson(person.issvip ? "1" : "0");
        UserSettings.getInstance().setVoicePersonId(person.id);


        // For a trial, synthesisParams.voiceId was already cut to the limit in onTryClick, so only
        // the length and voice fields are refreshed.
        if (!trial) {
            synthesisParams.voiceId = person.input.trim();

        }
        // voicePerson is given the character count of the text sent. For a trial that is the
        // shortened length, for example 30 when the limit is 30.
        this.synthesisParams.voicePerson = this.synthesisParams.voiceId.length();
        this.synthesisParams.rawPcmFileName = person.name;
        this.synthesisParams.anchorId = person.id;
        // DialogHelper.showLongTextTip may show a tip and stop this call. Nothing has been
        // cancelled or bumped at that point, so the previous task is left as it was.
        if (DialogHelper.showLongTextTip(this.synthesisParams.voiceId, requireActivity())) return;
        BaseSynthesizer synthesizer = SynthesizerManage.instance(requireActivity());
        // Cancelling and bumping taskVersion before start makes every callback captured for the
        // previous task a no-op, for example when a user taps a second row mid-synthesis.
        synthesizer.cancel();
        ++taskVersion;
        synthesizing = false;
        // Snapshot of the identity and text this task is for, checked again in isSynthesisValid
        // when the merged audio is ready.
        lastUserId = AccountSession.userId;
        lastSessionId = AccountSession.sessionId;
        lastInput = person.input == null ? "" : person.input;
        // Deletes the row's old files and gives this run a fresh frames folder, named .frames-
        // plus a random UUID next to the row file, so frames from an earlier run cannot mix in.
        person.clearPathFiles();
        person.synthesisDirectory = new java.io.File(new java.io.File(person.getPath()).getParentFile(), ".frames-" + UUID.randomUUID()).getAbsolutePath();
        // Resets the shared synthesizer for a multi-row run: this fragment becomes the listener,
        // the frame count and task id are zeroed, and the continue, sync-only and over flags are
        // cleared.
        synthesizer.setSynthesizerManageListener(this);
        synthesizer.isMulti = true;
        synthesizer.mVoicePerson = person;
        synthesizer.clearPcmFile();
        synthesizer.mFrame = 0;
        synthesizer.mTaskId = "";
        synthesizer.isContinue = false;
        synthesizer.isOnlySync = false;
        synthesizer.isOver = false;
        showLoadingOnUi();

        synthesizer.start(this.synthesisParams);
    }

    /**
     * Merges the current task's frame files into the row's audio. It returns early while a merge
     * is running, when stopped, when this version was already saved, or when the synthesizer is
     * gone or reports to another listener. Version, row, person and text are captured first, so
     * the result is checked against the state as it was at call time.
     */
    private void saveSegmentAudio() {
        if (synthesizing || playMode == PLAY_MODE_STOPPED || lastSynthesizedIndex == taskVersion) return;
        final int version = taskVersion;
        final int index = currentIndex;
        final VoicePerson person = voicePersons.get(index);
        final String input = synthesisParams.voiceId;
        BaseSynthesizer synthesizer = SynthesizerManage.current();
        if (synthesizer == null || !synthesizer.hasSynthesizerManageListener(this)) return;
        synthesizing = true;
        // The merge writes to a unique .ready- temp mp3 beside the row file. The row file is
        // replaced only after validation, and the temp file is deleted on every path.
        final File ready = new File(new File(person.getPath()).getParentFile(), ".ready-" + UUID.randomUUID() + ".mp3");
        try {
            java.util.ArrayList<String> files = new java.util.ArrayList<>();
            // Collects the first mFrame frame files from the synthesizer's temp path, as listed by
            // AudioFileTools, and passes them to MediaProcessor in that order.
            for (File file : AudioFileTools.listFrameFiles(new File(synthesizer.getTmpPath()), synthesizer.mFrame)) {
                files.add(file.getAbsolutePath());
            }
            MediaProcessor.createSlideshow(files, ready.getAbsolutePath(), new ResultCallback() {
                @Override
                public void onSuccess(String message) {
                    if (getActivity() == null) { ready.delete(); return; }
                    requireActivity().runOnUiThread(() -> {
                        try {
                            // The synthesizer was replaced or handed to another listener during
                            // the merge. If no newer task has started, this one is stopped so the
                            // UI does not wait forever.
                            if (SynthesizerManage.current() != synthesizer || !synthesizer.hasSynthesizerManageListener(MultiDubbingFragment.this)) {
                                if (version == taskVersion) { taskVersion++; synthesizing = false; playMode = PLAY_MODE_STOPPED; if (loadingDialog3 != null) loadingDialog3.dismiss(); updatePlayButton(false); }
                                return;
                            }
                            // Fragment gone, version moved on, row removed or edited, or login
                            // changed: the audio is discarded. The error is shown only for the
                            // current version.
                            if (!isSynthesisValid(version, index, person, input)) {
                                if (version == taskVersion) showSynthesisError(version, "文本或身份已变化，请重试");
                                return;
                            }
                            // The temp file is checked, copied over the row path and checked
                            // again. Any exception lands in the catch, which reports a save
                            // failure and stops the task.
                            AudioFileTools.checkAudioFile(ready);
                            FileUtil.copy(ready.getAbsolutePath(), person.getPath());
                            AudioFileTools.checkAudioFile(new File(person.getPath()));
                            person.markSynthesized(input);
                            // remembers the task whose audio has already been saved
                            lastSynthesizedIndex = version;
                            // The saved row state is persisted at once, so a finished row survives
                            // leaving the screen.
                            UserSettings.getInstance().setMultiVoiceList(voicePersons);
                            synthesizer.mVoicePerson = null;
                            synthesizing = false;
                            if (playMode != PLAY_MODE_EXPORT && loadingDialog3 != null) loadingDialog3.dismiss();
                            msgAdapter.refreshItem(index);
                            // A trial's text is a cut of the row text and so differs from
                            // lastInput.trim(). In that case the row is played directly in single
                            // mode, ending any play-all chain. Otherwise synthesizeAt is
                            // re-entered and finds the row synthesized: it plays in select or
                            // play-all mode and skips to index + 1 in export mode.
                            boolean sameInput = input.equals(lastInput.trim());
                            // a trial plays only the shortened text, so it is played directly
                            if (!sameInput) { playMode = PLAY_MODE_SELECT; selectedIndex = index; msgAdapter.updatePlayType(index, 1); playAudio(person.getPath()); } else synthesizeAt(index, playMode != PLAY_MODE_EXPORT, false);
                        } catch (Exception e) {
                            showSynthesisError(version, "音频保存失败，请重试");
                        } finally {
                            ready.delete();
                        }
                    });
                }

                // A merge failure deletes the temp file and stops the task with a message, through
                // the same version check as other errors.
                @Override
                public void onFailed(String error) {
                    ready.delete();
                    if (getActivity() == null) return;
                    requireActivity().runOnUiThread(() -> showSynthesisError(version, "音频拼接失败，请重试"));
                }

                // The two-argument failure is routed to onFailed with its second argument.
                @Override
                public void onFailed(String error, String failureMessage) {
                    onFailed(failureMessage);
                }
            });
        } catch (Exception e) {
            ready.delete();
            showSynthesisError(version, "音频文件缺失，请重新合成");
        }
    }

    /**
     * All must hold: fragment attached with a view, same taskVersion, not stopped, the index still
     * in range and pointing at the same object, the row text unchanged since start, and
     * VipInfo.verifySignature accepting the start-time and current account user and session ids.
     */
    private boolean isSynthesisValid(int version, int index, VoicePerson person, String input) {
        return isAdded() && getView() != null && version == taskVersion && playMode != PLAY_MODE_STOPPED && index < voicePersons.size() && voicePersons.get(index) == person && lastInput.equals(person.input == null ? "" : person.input) && VipInfo.verifySignature(lastUserId, lastSessionId, AccountSession.userId, AccountSession.sessionId);
    }

    /**
     * Acts only for the current version, so a second failure from the same task cannot show a
     * second toast. Bumping taskVersion makes the task's remaining callbacks no-ops before the
     * synthesizer is cancelled.
     */
    private void showSynthesisError(int version, String message) {
        if (!isAdded() || version != taskVersion) return;
        taskVersion++;
        synthesizing = false;
        playMode = PLAY_MODE_STOPPED;
        if (loadingDialog3 != null) loadingDialog3.dismiss();
        BaseSynthesizer synthesizer = SynthesizerManage.current();
        if (synthesizer != null && synthesizer.hasSynthesizerManageListener(this)) synthesizer.cancel();
        updatePlayButton(false);
        ToastUtil.showToast(requireActivity(), message);
    }

    /**
     * Creates the dialog once. A back press while it shows stops the task by bumping the version
     * and cancelling this fragment's synthesizer. The key listener returns false, so the dialog's
     * own back handling still runs.
     */
    private void showLoadingDialog() {
        if (loadingDialog3 == null) {
            loadingDialog3 = new LoadingDialog(requireActivity());
            loadingDialog3.setCanceledOnTouchOutside(false);
            loadingDialog3.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && loadingDialog3.isShowing()) {
                        playMode = PLAY_MODE_STOPPED;
                        ++taskVersion;
                        synthesizing = false;
                        BaseSynthesizer synthesizer = SynthesizerManage.current();
                        if (synthesizer != null && synthesizer.hasSynthesizerManageListener(MultiDubbingFragment.this)) {
                            synthesizer.cancel();
                        }
                    }
                    return false;
                }
            });
            loadingDialog3.showDialog();
        }
        if (!loadingDialog3.isShowing()) {
            loadingDialog3.showDialog();
        }
    }

    /**
     * Wrapped in runOnUiThread so synthesizeAt can show the dialog from whatever thread it runs
     * on.
     */
    private void showLoadingOnUi() {
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }

    // sums the pause tags at the very start of the first line and the very end of the last line
    private void parseDurationTags() {
        // Example with the first row "[1秒][0.5秒]Hi": the tags are 1 and 0.5, and the loop strips
        // "[1秒]" (1 + 3 chars), then "[0.5秒]" (3 + 3), so headDuration is 1.5. The +3 counts the
        // brackets and the unit as one character each. The loop stops at the first tag not at the
        // current start, and the tail loop works the same way from the end. Each value is reset
        // only when its row text is not empty, and the list must hold at least one row.
        String input = voicePersons.get(0).input;
        if (!StringUtil.isEmptyText(input)) {
            List<String> tags = new ArrayList<>();
            Matcher matcher = app.prefs.StringUtil.matchBracketSeconds(input);
            while (matcher.find()) {
                tags.add(matcher.group(1));
            }
            headDuration = 0.0F;
            for (int i = 0; i < tags.size()
                    && input.startsWith("[" + tags.get(i) + getString(R.string.秒) + "]"); i++) {
                input = input.substring(tags.get(i).length() + 3);
                headDuration += Float.parseFloat(tags.get(i));
            }
        }
        String lastText = voicePersons.get(voicePersons.size() - 1).input;
        if (!StringUtil.isEmptyText(lastText)) {
            List<String> tags = new ArrayList<>();
            Matcher matcher = app.prefs.StringUtil.matchBracketSeconds(lastText);
            while (matcher.find()) {
                tags.add(matcher.group(1));
            }
            tailDuration = 0.0F;
            for (int i = tags.size() - 1; i > -1
                    && lastText.endsWith("[" + tags.get(i) + getString(R.string.秒) + "]"); i--) {
                lastText = lastText.substring(0, lastText.length() - tags.get(i).length() - 3);
                tailDuration += Float.parseFloat(tags.get(i));
            }
        }
    }

    /**
     * Joins the script for the export record. rawPcmFileName joins row names with ";", with sound
     * effects prefixed by the R.string.音效 text, and voiceId joins the texts with "|&|". Rows with
     * empty text are skipped. For rows A "hi", effect "ding" and B "" the result is
     * "A;<prefix>ding" and "hi|&|ding".
     */
    private void synthesizeAll() {
        showLoading("处理中，请稍后...");

        //解析时长
        this.parseDurationTags();

        synthesisParams.rawPcmFileName = "";
        synthesisParams.voiceId = "";
        if (loadingDialog3!=null) {
            loadingDialog3.hideDialog();
        }
        for (int i = 0; i < voicePersons.size(); i++) {

            if (StringUtil.isEmptyText(synthesisParams.voiceId)) {
                if (StringUtil.isEmptyText(voicePersons.get(i).input)) {
                    synthesisParams.rawPcmFileName = "";
                    synthesisParams.voiceId = "";
                } else {
                    if (voicePersons.get(i).type != 2)
                        synthesisParams.rawPcmFileName = voicePersons.get(i).name;
                    else {
                        synthesisParams.rawPcmFileName = getString(R.string.音效) + voicePersons.get(i).name;

                    }
                    synthesisParams.voiceId = voicePersons.get(i).input;

                }
            } else {
                if (!StringUtil.isEmptyText(voicePersons.get(i).input)) {

                    if (voicePersons.get(i).type != 2)
                        synthesisParams.rawPcmFileName += ";" + voicePersons.get(i).name;
                    else
                        synthesisParams.rawPcmFileName += ";" + getString(R.string.音效) + voicePersons.get(i).name;
                    synthesisParams.voiceId += "|&|" + voicePersons.get(i).input;
                }
            }
        }

        // Only rows whose file has bytes are merged. durations is sized to all rows but filled at
        // fileNames.size(), so entry k matches the k-th merged file, and tempInputs holds "" for
        // sound effects.
        int len = voicePersons.size();
        ArrayList<String> fileNames = new ArrayList<>();
        ArrayList<String> tempInputs = new ArrayList<>();
        long[] durations = new long[len];
        for (int i = 0; i < len; i++) {
            VoicePerson person = voicePersons.get(i);
            if (FileUtil.getFileSize(UMSLEnvelopeBuild.mContext, person.getPath()) > 0L) {
                durations[fileNames.size()] = AudioPlayer.probeDuration(person.getPath());
                tempInputs.add(person.type == 2 ? "" : person.input);
                fileNames.add(person.getPath());
            }
        }

        // Deletes the previous output first so a failed merge cannot leave an old export in its
        // place. The result goes to the callback class named here, together with the texts,
        // durations and paths.
        FileUtil.deleteFile(PathConfig.tmpMusicDirPath() + ".synthesizer.mp3");

        MediaProcessor.createSlideshow(fileNames, PathConfig.tmpMusicDirPath() + ".synthesizer.mp3", new com.galdarex.fishes.ui.fragment.SynthesizeCallback(this,tempInputs, durations, fileNames));

    }

    /**
     * Merge callback that dismisses loadingDialog3 on success and on both failure forms. It
     * reaches the fragment through a SoftReference and does nothing once the fragment or its
     * activity is gone.
     */
    private final static class SynthesizeCallback implements ResultCallback {

        private final SoftReference<MultiDubbingFragment> mContextReference;
        private final ArrayList<String> fileNames;
        private final long[] durations;
        private final ArrayList<String> contentStrs;
        public SynthesizeCallback(MultiDubbingFragment fragment,ArrayList<String> contentStrs, long[] durations, ArrayList<String> fileNames) {
            mContextReference = new SoftReference<>(fragment);
            this.contentStrs = contentStrs;
            this.durations = durations;
            this.fileNames = fileNames;
        }

        @Override
        public void onSuccess(String s) {
            hideLoading();
        }

        @Override
        public void onFailed(String s) {
            hideLoading();
        }

        @Override
        public void onFailed(String error, String failureMessage) {
            hideLoading();
        }

        /**
         * Dismissing goes through runOnUiThread because merge results may arrive off the main
         * thread.
         */
        private void hideLoading() {
            MultiDubbingFragment fragment = mContextReference.get();
            if (fragment != null && fragment.getActivity() != null) {
                fragment.requireActivity().runOnUiThread(() -> {
                    if (fragment.loadingDialog3 != null) {
                        fragment.loadingDialog3.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Deletes the row's audio files before removing it, using the same position in voicePersons
     * and in the adapter data. The list is not persisted here; onDestroy and later edits save it.
     */
    private void removeItem(RecyclerView recyclerView, View view, int position) {
        if (msgAdapter.getData() != null) {
            voicePersons.get(position).clearPathFiles();
            msgAdapter.getData().remove(position);
            msgAdapter.notifyDataSetChanged();
        }
    }

    private boolean onItemLongPress(RecyclerView recyclerView, View view, int position) {
        msgAdapter.toggleExpand(position);
        return true;
    }

    private void onPayClick(ActionDialog dialog, View view) {
        CommonUtils.openChargeActivity(getActivity(), 0);
        dialog.dismiss();
    }

    /**
     * Type 1 shows a row on the right and type 0 on the left. Setting the current side again only
     * shows a toast.
     */
    private void setItemRight(RecyclerView recyclerView, View view, int position) {
        if (voicePersons.get(position).type == 1) {
            ToastUtil.showToast(getActivity(), getString(R.string.已经居右啦));
        } else {
            voicePersons.get(position).type = 1;
            msgAdapter.notifyDataSetChanged();
        }
    }

    private void setItemLeft(RecyclerView recyclerView, View view, int position) {
        if (voicePersons.get(position).type == 0) {
            ToastUtil.showToast(getActivity(), getString(R.string.已经居左啦));
        } else {
            voicePersons.get(position).type = 0;
            msgAdapter.notifyDataSetChanged();
        }
    }

    private boolean onContentLongPress(RecyclerView recyclerView, View view, int position) {
        msgAdapter.toggleExpand(position);
        return true;
    }

    private boolean onSoundLongPress(RecyclerView recyclerView, View view, int position) {
        msgAdapter.toggleExpand(position);
        return true;
    }


    private void onHeadClick(RecyclerView recyclerView, View view, int position) {
        msgAdapter.toggleExpand(position);
    }

    /**
     * Cuts the row text to the remote SVIP trial limit. For example, a limit of 50 and a
     * 120-character text leaves its first 50 characters. It reports the trial with isSvip "0" and
     * the cut length, then calls synthesizeAt with trial=true, which keeps this voiceId instead of
     * reloading the full text.
     */
    private void onTryClick(VoicePerson person, int index, ActionDialog dialog, View view) {
        int textLimit = RemoteConfig.getInstance().getSvipTextLimit();
        int textLength = person.input.length();
        String input = person.input;
        if (textLength > textLimit) {
            synthesisParams.voiceId = input.substring(0, textLimit);
        } else {
            synthesisParams.voiceId = input;
        }
        synthesisParams.voicePerson = synthesisParams.voiceId.length();
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", "your-app-id");
        params.put("isSvip", "0");
        AccountSession.getInstance();
        params.put("userId", AccountSession.userId);
        params.put("voiceName", person.name);
        params.put("type", "muilt");
        params.put(METRIC_TEXTSIZE, synthesisParams.voicePerson + "");
        EventReporter.reportEventWithParams(getActivity(), "PLAY_SVIP", params);
        synthesizeAt(index, true, true);
        dialog.dismiss();
    }


    /**
     * Reuses one SoundPlayer, creating it if needed with the shared callback, and stops the
     * current sound before playing path.
     */
    private void playAudio(String path) {
        if (audioPlayer == null) {
            audioPlayer = new SoundPlayer();
            audioPlayer.setCallback(getPlaybackListener());
        }
        audioPlayer.stop();
        audioPlayer.play(path);
    }

    private void stopAudioPlayer() {
        if (audioPlayer != null) audioPlayer.stop();
    }

    /**
     * onCompleted captures taskVersion and handles the end 60 ms later on the UI thread, skipping
     * it if the fragment left, the version moved on or playback was stopped. In play-all mode it
     * advances selectedIndex and synthesizes or plays the next row. After the last row, or in any
     * other mode, it releases the background music and resets the button.
     */
    private SoundPlayer.PlayerCallback getPlaybackListener() {
        if (synthesisListener == null) {
            synthesisListener = new SoundPlayer.PlayerCallback() {
                @Override
                public void onPreparing() {
                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onCompleted() {
                    final int version = taskVersion;
                    postDelayedOnUi(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded() || version != taskVersion || playMode == PLAY_MODE_STOPPED) {
                                return;
                            }
                            msgAdapter.updatePlayType(selectedIndex, 0);
                            if (playMode == PLAY_MODE_ALL) {
                                if (selectedIndex < voicePersons.size() - 1) {
                                    selectedIndex++;
                                    synthesizeAndPlay(selectedIndex);
                                    updatePlayButton(true);
                                } else {
                                    AudioPlayer.release();
                                    if (loadingDialog3 != null && loadingDialog3.isShowing()) {
                                        loadingDialog3.dismiss();
                                    }
                                    updatePlayButton(false);
                                }
                            } else {
                                AudioPlayer.release();
                                if (loadingDialog3 != null && loadingDialog3.isShowing()) {
                                    loadingDialog3.dismiss();
                                }
                                updatePlayButton(false);
                            }
                        }
                    }, 60L);
                }

                // Stopping the player, including the stop() inside playAudio, resets the button to
                // its play label.
                @Override
                public void onStopped() {
                    updatePlayButton(false);
                }
            };
        }
        return synthesisListener;
    }

    /**
     * The cell after the last anchor opens the anchor page. Tapping the selected anchor while
     * background audio is active only releases it. Any other tap selects the anchor, writes its
     * voice settings, stops synthesis and posts "anchor" on the refresh bus.
     */
    private void onAnchorClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position == anchorBeans.size()) {
            openAnchorPage();
        } else {
            if (position == anchorAdapter.getSelectedPosition() && !AudioPlayer.isReleased()) {
                AudioPlayer.release();
                return;
            }
            anchorAdapter.setSelectedPosition(position);
            anchorAdapter.notifyDataSetChanged();
            SynthesizerManage.instance(getActivity()).mTotalBufferProgress = 0;
            UserSettings.getInstance().setVoiceSpeed(50);
            UserSettings.getInstance().setVoicePersonName(anchorBeans.get(position).getName());
            UserSettings.getInstance().setIsSVipVoicePerson(anchorBeans.get(position).getIssvip());
            UserSettings.getInstance().setVoicePersonId(anchorBeans.get(position).getId());
            UserSettings.getInstance().setVoiceLanguage(anchorBeans.get(position).getLg());
            stopSynthesis();
            RxBus.get().post("refresh", new TagMessage("anchor"));
        }
    }

    /**
     * Wires the row list callbacks. Long presses toggle the expanded menu, and the arrows, side
     * buttons and remove button act on that row.
     */
    private void initAdapter() {
        msgAdapter = new VoicePersonAdapter(requireContext());
        msgAdapter.setData(voicePersons);
        msgAdapter.setOnItemLongClickListener((recyclerView, view, position) -> onItemLongPress(recyclerView, view, position));
        msgAdapter.setOnItemChildLongClickListener(R.id.content_tv, (recyclerView, view, position) -> onContentLongPress(recyclerView, view, position));
        msgAdapter.setOnItemChildLongClickListener(R.id.msg_sound_iv, (recyclerView, view, position) -> onSoundLongPress(recyclerView, view, position));
        msgAdapter.setOnItemChildClickListener(R.id.head_iv, (recyclerView, view, position) -> onHeadClick(recyclerView, view, position));
        msgAdapter.setOnItemChildClickListener(R.id.up_iv, (recyclerView, view, position) -> moveItemUp(recyclerView, view, position));
        msgAdapter.setOnItemChildClickListener(R.id.down_iv, (recyclerView, view, position) -> moveItemDown(recyclerView, view, position));
        msgAdapter.setOnItemChildClickListener(R.id.left_iv, (recyclerView, view, position) -> setItemLeft(recyclerView, view, position));
        msgAdapter.setOnItemChildClickListener(R.id.right_iv, (recyclerView, view, position) -> setItemRight(recyclerView, view, position));
        msgAdapter.setOnItemChildClickListener(R.id.remove_iv, (recyclerView, view, position) -> removeItem(recyclerView, view, position));

        // Tapping a row's text opens the editor, except for sound effects (type 2), whose input is
        // the effect name.
        msgAdapter.setOnItemChildClickListener(R.id.content_tv, new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(RecyclerView recyclerView, View childView, int position) {
                if (GuestLoginManager.getInstance().autoGuestLogin(requireActivity())) {
                    return;
                }
                if (msgAdapter.getData() != null) {
                    final VoicePerson sensitiveBeans = (VoicePerson) msgAdapter.getData().get(position);
                    if (sensitiveBeans.type != 2)
                        editItemText(position, sensitiveBeans.input);
                }
            }
        });

        // The sound icon toggles one row. playType 1 marks the row as playing, so a tap stops
        // everything. Otherwise single mode starts with a new version and synthesizes or plays the
        // row. Logged-out users are sent to login.
        msgAdapter.setOnItemChildClickListener(R.id.msg_sound_iv, new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(RecyclerView recyclerView, View childView, int position) {
                if (GuestLoginManager.getInstance().autoGuestLogin(requireActivity())) {
                    return;
                }
                if (msgAdapter.getData() != null) {
                    if (AccountSession.getInstance().isLoggedIn()) {
                        final VoicePerson sensitiveBeans = (VoicePerson) msgAdapter.getData().get(position);
                        playMode = PLAY_MODE_SELECT;
                        if (sensitiveBeans.playType != 1) {
                            ++taskVersion;
                            synthesizing = false;
                            synthesizeAndPlay(position);
                        } else {
                            ((VoicePerson) msgAdapter.getData().get(position)).playType = 0;
                            stopSynthesis();
                            msgAdapter.refreshItem(position);
                        }
                    } else {
                        CommonUtils.goToLogin(getActivity());
                    }
                }
            }
        });
        ((SimpleItemAnimator) mMsgRv.getItemAnimator()).setSupportsChangeAnimations(false);
        // Turning off change animations stops rows from flashing each time refreshItem redraws
        // them during synthesis.
        mMsgRv.setAdapter(msgAdapter);

        layoutManager = new LinearLayoutManager(requireContext());
        mMsgRv.setLayoutManager(layoutManager);


        anchorAdapter = new UseAnchorAdapter(getActivity());
        mAnchorGv.setAdapter(anchorAdapter);

        // Drops the stored "loop_index" value from CacheStore and posts "stop_play" before the
        // anchors are set up.
        CacheStore.remove(MyApplication.getInstance(), "loop_index");

        RxBus.get().post("refresh", new TagMessage("stop_play"));

        initAnchorSelection();
    }

    /**
     * The SVIP flag is read once when the editor opens and written back on each confirm. Changing
     * the text deletes the row's audio so it is synthesized again. Empty text shows a toast and
     * keeps the dialog open, because the return comes before dismiss.
     */
    public void editItemText(int index, String oldStr) {
        final boolean svip = isSvipVoice(voicePersons.get(index));
        TextInputDialog dialog = new TextInputDialog(getActivity());
        dialog.setInputText(oldStr);
        dialog.setResultListener(new StringListener() {
            @Override
            public void onResult(String result) {
                if (result != null && !result.equals(voicePersons.get(index).input)) {
                    voicePersons.get(index).clearPathFiles();
                    voicePersons.get(index).input = result;
                    msgAdapter.refreshItem(index);
                }

                if (StringUtil.isEmptyText(voicePersons.get(index).input)) {
                    ToastUtil.showToast(getActivity(), getString(R.string.请先输入文本));
                    return;
                } else {
                    voicePersons.get(index).issvip = svip;
                    msgAdapter.refreshItem(index);
                    UserSettings.getInstance().setMultiVoiceList(voicePersons);
                }
                dialog.dismiss();
            }

            // Same save as onResult, plus a text change stops the play service and resets the
            // button. It then plays the row in single mode, or, if the row is marked playing and
            // already synthesized, stops it.
            @Override
            public void onUpdate(String result) {
                if (result != null && !result.equals(voicePersons.get(index).input)) {
                    voicePersons.get(index).clearPathFiles();
                    voicePersons.get(index).input = result;
                    msgAdapter.refreshItem(index);
                    RxBus.get().post("refresh", new TagMessage("stop_play"));
                    Intent intent2 = new Intent(getActivity(), PlayerService.class);
                    getActivity().stopService(intent2);
                    updatePlayButton(false);
                }
                if (StringUtil.isEmptyText(voicePersons.get(index).input)) {
                    ToastUtil.showToast(getActivity(), getString(R.string.请先输入文本));
                    return;
                } else {
                    voicePersons.get(index).issvip = svip;
                    msgAdapter.refreshItem(index);
                    UserSettings.getInstance().setMultiVoiceList(voicePersons);
                }
                if (msgAdapter.getData() != null) {
                    final VoicePerson sensitiveBeans = (VoicePerson) msgAdapter.getData().get(index);
                    playMode = PLAY_MODE_SELECT;
                    if (sensitiveBeans.playType != 1) {
                        synthesizeAndPlay(index);
                    }else {
                        if (sensitiveBeans.isSynthesized()) {
                            ((VoicePerson) msgAdapter.getData().get(index)).playType = 0;
                            stopSynthesis();
                            msgAdapter.refreshItem(index);
                        }
                    }
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setAlignment(boolean left) {
        mLeftTv.setSelected(left);
        mRightTv.setSelected(!left);
    }

    /**
     * From API 29 the clipboard is not read and only the cached text is used. The same happens
     * when the clipboard setting is off. Clipboard text has its "|&|" separators replaced with "。"
     * before it fills the input box.
     */
    private void loadInputText() {
        if (Build.VERSION.SDK_INT >= 29) {
            loadCachedText();
            return;
        }
        if (!UserSettings.getInstance().isClipboardEnable()) {
            loadCachedText();
            return;
        }
        try {
            if (Build.VERSION.SDK_INT > 13) {
                String clipboardText = ClipboardHelper.getInstance().readClipboardText();
                if (StringUtil.hasText(clipboardText)) {
                    mInputEt.setText(clipboardText.replaceAll("\\|&\\|", "。"));
                    return;
                }
                loadCachedText();
            } else {
                loadCachedText();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the box from the cached "cache" value when it has text, and puts the cursor after the
     * last character.
     */
    private void loadCachedText() {
        String cachedText = (String) CacheStore.get(getActivity(), "cache", "");
        if (StringUtil.hasText(cachedText)) {
            mInputEt.setText(cachedText);
        }
        int len = mInputEt.getText().toString().length();
        if (len < 0) {
            len = 0;
        }
        mInputEt.setSelection(len);
    }


    /**
     * Cancels only a synthesizer that reports to this fragment, since the synthesizer is shared,
     * and then detaches. It also bumps the version, releases background audio, stops row playback
     * and resets the play marks.
     */
    final void stopSynthesis() {
        ++taskVersion;
        synthesizing = false;
        playMode = PLAY_MODE_STOPPED;
        BaseSynthesizer synthesizer = SynthesizerManage.current();
        if (synthesizer != null && synthesizer.hasSynthesizerManageListener(this)) {
            synthesizer.cancel();
            synthesizer.clearSynthesizerManageListener(this);
        }
        AudioPlayer.release();
        stopAudioPlayer();
        updatePlayButton(false);
        if (msgAdapter != null) msgAdapter.updatePlayType(-1, 0);
    }

    /**
     * Called by SynthesizeCallback once an export's merge has ended: no row is current or
     * selected, and a fresh TrackInfo (as in initViews) holds the next work's fields, since the
     * finished one was handed to the settings screen.
     */
    final void resetState() {
        // Clears the row pointers and builds a new request filled from ChargeCache, as initViews
        // does at start.
        currentIndex = -1;
        selectedIndex = -1;
        synthesisParams = new TrackInfo();
        ChargeCache.getInstance().fillStatus(synthesisParams);
        updatePlayButton(false);
    }


    /**
     * Runs on the UI thread so synthesis callbacks can call it. true shows the pause label and
     * false shows the play label. getActivity() must not be null.
     */
    private void updatePlayButton(boolean playPause) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!playPause) {
                    mPlayTv.setText(R.string.播放);
                } else {
                    mPlayTv.setText(R.string.暂停);
                }
            }
        });
    }

    /**
     * An empty list only shows a toast. Otherwise, after confirmation, which is index 1 of the
     * dialog, it clears this fragment's synthesizer files, the rows and the saved list.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void clearAllItems() {

        if (voicePersons.size() < 1) {
            ToastUtil.showToast(getActivity(), getString(R.string.cleared));
            return;
        }
        CommonUtils.showTipDialog(requireActivity(), getString(R.string.clearing_deletes_all_roles), getString(R.string.cancel), getString(R.string.delete), new IndexCallback() {
            @Override
            public void onIndex(int id) {
                if (id == 1) {
                    clearSynthesizerPcm();
                    voicePersons.clear();
                    UserSettings.getInstance().clearMultiVoiceList();
                    msgAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Touches the synthesizer only while this fragment is its listener. isMulti is set before
     * clearPcmFile, matching how synthesizeAt clears files in multi mode.
     */
    private void clearSynthesizerPcm() {
        BaseSynthesizer synthesizer = SynthesizerManage.current();
        if (synthesizer != null && synthesizer.hasSynthesizerManageListener(this)) {
            synthesizer.isMulti = true;
            synthesizer.clearPcmFile();
        }
    }

    /**
     * With the keyboard up only the pause panel stays visible, and with it down the menu, anchor
     * grid and play/export bar return. Each change is posted on the refresh bus.
     */
    public void setInputMode(boolean visible) {
        if (visible) {
            RxBus.get().post("refresh", new TagMessage("keyboard_open"));
            mMenuLl.setVisibility(View.GONE);
            mAnchorGv.setVisibility(View.GONE);
            mPlayExportLl.setVisibility(View.GONE);
            mDelayPanel.setVisibility(View.VISIBLE);
        } else {
            RxBus.get().post("refresh", new TagMessage("keyboard_close"));
            mMenuLl.setVisibility(View.VISIBLE);
            mAnchorGv.setVisibility(View.VISIBLE);
            mPlayExportLl.setVisibility(View.VISIBLE);
            mDelayPanel.setVisibility(View.GONE);
        }
    }

    private void onKeyboardToggle(boolean visible, int height) {
        setInputMode(visible);
    }

    @Override
    public void onTouchUp() {
        mProgressTv.setVisibility(View.GONE);
    }

    /**
     * Progress runs 0 to 100 and is divided by 10 to get seconds, and anything above 97 snaps to
     * 100. For example, 35 gives pauseTag "[3.5秒]", 20 gives "[2秒]" because "#.##" drops trailing
     * zeros, and 98 gives "[10秒]" with the fixed 10-second label.
     */
    @Override
    public void onProgressChanged(int mProgress) {
        if (mProgress > 97) mProgress = 100;
        mProgressTv.setVisibility(View.VISIBLE);
        float pause = app.prefs.StringUtil.divideToFloat(mProgress + "", "10", 2);
        pauseTag = "[" + CommonUtils.formatDecimal("#.##", pause + "") + "秒]";
        if (pause < 10) {
            mProgressTv.setText(getString(R.string.停顿) + CommonUtils.formatDecimal("0.0", pause + "") + "秒");
        } else
            mProgressTv.setText(R.string.停顿10秒);
    }

    /**
     * Like showSynthesisError but without a toast, and it also clears this fragment's synthesizer
     * files. It acts only while attached with a view and for the current version.
     */
    private void onSynthesizeError(int version) {
        if (!isAdded() || getView() == null || version != taskVersion) return;
        taskVersion++;
        synthesizing = false;
        playMode = PLAY_MODE_STOPPED;
        if (loadingDialog3 != null) loadingDialog3.dismiss();
        BaseSynthesizer synthesizer = SynthesizerManage.current();
        if (synthesizer != null && synthesizer.hasSynthesizerManageListener(this)) {
            synthesizer.cancel();
            clearSynthesizerPcm();
        }
        updatePlayButton(false);
    }

    /**
     * Stops row playback and background audio before opening the full anchor list, passing "from"
     * as "muilt".
     */
    private void openAnchorPage() {
        stopAudioPlayer();
        AudioPlayer.release();
        Intent intent = new Intent();
        intent.setClass(getActivity(), AnchorActivity.class);
        intent.putExtra("from", "muilt");
        startActivity(intent);
    }

    /**
     * showTitle 1 hides the title bar. Rows are loaded and the player and request are created
     * before initAdapter, because the adapter and initAnchorSelection read them.
     */
    private void initViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            showTitleMode = bundle.getInt("showTitle", 0);
            if (showTitleMode == 1) {
                mRootLl.setVisibility(View.GONE);
            }
        }
        mTitleTv.setText(R.string.dubbing_dialogue);
        mBackIv.setVisibility(View.GONE);
        mClearTv.setVisibility(View.VISIBLE);
        mClearTv.setText(R.string.clear);

        // The cached flag decides whether anchor ids containing "xzs" or "yzs" may stay selected,
        // as initAnchorSelection shows.
        showYzs = (boolean) CacheStore.get(getActivity(), KEY_SHOW_YZS, false);

        mLeftTv.setSelected(true);
        delayView.setProgressListener(this);
        voicePersons = UserSettings.getInstance().getMultiVoiceList();
        audioPlayer = new SoundPlayer();
        audioPlayer.setCallback(getPlaybackListener());

        synthesisParams = new TrackInfo();
        ChargeCache.getInstance().fillStatus(synthesisParams);
        ImmersionBar.with(this).titleBar(mRootLl)
                .statusBarDarkFont(true)
                .keyboardEnable(true)
                .keyboardMode(16)
                .setOnKeyboardListener((isPopup, keyboardHeight) -> onKeyboardToggle(isPopup, keyboardHeight))
                .init();
        initAdapter();
    }

    /**
     * An empty name, or the R.string.empty text itself, shows the empty label and turns background
     * music off in settings. Any other name is shown and turns it on.
     */
    private void updateBackgroundSound(String name) {
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StringUtil.isEmptyText(name) || getString(R.string.empty).equals(name)) {
                    mBackgroundSoundTv.setText(getString(R.string.empty));
                    UserSettings.getInstance().setIsBackgroundMusic(false);
                } else {
                    UserSettings.getInstance().setIsBackgroundMusic(true);
                    mBackgroundSoundTv.setText(name);
                }
            }
        });
    }

    /**
     * Finds the stored background track by name, ignoring case, first among pending then finished
     * downloads. A name not found falls back to the built-in raw "diamond" track at the music dir.
     * With no name, music is turned off.
     */
    protected void refreshBackgroundMusic() {
        ArrayList<DownloadTask> pendingTasks = DownloadManager.getInstance(getActivity()).getPendingTasks();
        ArrayList<DownloadTask> runningTasks = DownloadManager.getInstance(getActivity()).getFinishedTasks();

        int len = pendingTasks.size();

        String backgroundMusicName = UserSettings.getInstance().getBackgroundMusicName();
        if (StringUtil.hasText(backgroundMusicName) && !"".equals(backgroundMusicName)) {
            boolean found = false;
            for (int i = 0; i < len; i++) {
                DownloadTask downloadTask = pendingTasks.get(i);
                if (downloadTask.name.equalsIgnoreCase(backgroundMusicName)) {
                    this.backgroundMusic = downloadTask;
                    found = true;
                    break;
                }
            }

            if (!found) {
                for (int i = 0; i < runningTasks.size(); i++) {
                    DownloadTask downloadTask = runningTasks.get(i);
                    if (downloadTask.name.equalsIgnoreCase(backgroundMusicName)) {
                        this.backgroundMusic = downloadTask;
                        found = true;
                        break;
                    }
                }
            }
            if (!found && !StringUtil.isEmptyText(backgroundMusicName)) {
                DownloadTask task = new DownloadTask();
                task.name = getString(R.string.免费音乐);
                task.price = 0;
                task.source = DownloadTask.MusicSource.Raw;
                task.rawResId = R.raw.diamond;
                task.filePath = PathConfig.musicDirPath() + "diamond.mp3";

                this.backgroundMusic = task;
                mBackgroundSoundTv.setText(getString(R.string.免费音乐));
                found = true;
            }
            if (!found) {
                this.backgroundMusic = null;
                UserSettings.getInstance().setIsBackgroundMusic(false);
            } else {
                UserSettings.getInstance().setIsBackgroundMusic(true);
            }
        } else {
            this.backgroundMusic = null;
            UserSettings.getInstance().setIsBackgroundMusic(false);
        }
        // The stored music path is expected as "name;path". When its first part matches the chosen
        // track, the second part becomes filePath. If the music dir does not exist, the path is
        // rebuilt from the track name, adding ".mp3" for local tracks and for store tracks whose
        // url ends in mp3.
        if (backgroundMusic != null && backgroundMusic.filePath != null) {
            String[] ps = UserSettings.getInstance().getBackgroundMusicPath().split(";");
            if (backgroundMusic.name.equals(ps[0])) {
                backgroundMusic.filePath = ps[1];
                if (new File(PathConfig.musicDirPath()).exists() == false) {
                    switch (backgroundMusic.source) {
                        case Store:
                            if (backgroundMusic.url.endsWith("mp3")) {
                                backgroundMusic.filePath = PathConfig.musicDirPath() + backgroundMusic.name + ".mp3";
                            } else
                                backgroundMusic.filePath = PathConfig.musicDirPath() + backgroundMusic.name;
                            break;
                        case Local:
                            backgroundMusic.filePath = PathConfig.musicDirPath() + backgroundMusic.name + ".mp3";
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }


    /**
     * Forces the shared synthesizer into multi mode, then replaces disallowed saved voices with
     * "al_sijia": "xzs"/"yzs" ids when showYzs is off, and "sbc" ids when remote config disables
     * them.
     */
    private void initAnchorSelection() {
        SynthesizerManage.instance(requireActivity()).isMulti = true;
        SynthesizerManage.instance(getActivity()).isOnlySync = false;

        if (!showYzs) {
            String tmpPersonId = UserSettings.getInstance().getVoicePersonId();
            if (tmpPersonId.contains("xzs") || tmpPersonId.contains("yzs")) {
                UserSettings.getInstance().setVoicePersonId("al_sijia");
            }
        }
        if (!RemoteConfig.getInstance().isSbcEnable() && UserSettings.getInstance().getVoicePersonId().contains("sbc")) {
            UserSettings.getInstance().setVoicePersonId("al_sijia");
        }

        int index;
        String anchorName;
        // With a known anchor, its name is searched in the quick list and the last match wins.
        // With an unknown one, local anchors are loaded and the default name is used at index 0.
        Anchor anchor = AnchorManager.instance().getAnchorByName(UserSettings.getInstance().getVoicePersonName());
        if (anchor != null) {
            anchorName = anchor.getDetail().getAnchor().getName();
            anchorBeans = UserSettings.getInstance().getVoiceList();
            index = -1;
            for (int i = 0; i < anchorBeans.size(); i++) {
                if (anchorName.equals(anchorBeans.get(i).getName())) index = i;
            }
        } else {
            AnchorManager.instance().loadLocalAnchor();
            anchorName = "思佳";
            index = 0;
        }

        SynthesizerManage.instance(getActivity()).mTotalBufferProgress = 0;
        UserSettings.getInstance().setVoiceSpeed(50);

        // The saved anchor is missing from the quick list, which is only possible when anchor was
        // found. The third entry is dropped if there are more than two and the anchor is put
        // first. Example: [A,B,C,D] becomes [X,A,B,D], then it is saved and selected.
        if (index == -1) {
            if (anchorBeans.size() > 2) {
                anchorBeans.remove(2);
            }
            AnchorDetail.AnchorBean anchorBean = new AnchorDetail.AnchorBean();
            anchorBean.setId(UserSettings.getInstance().getVoicePersonId());
            anchorBean.setName(anchorName);
            anchorBean.setUrl(anchor.getDetail().getAnchor().getUrl());
            anchorBean.setIssvip(anchor.getDetail().getAnchor().getIssvip());
            anchorBean.setLg(anchor.getDetail().getAnchor().getLg());
            anchorBeans.add(0, anchorBean);
            UserSettings.getInstance().setVoiceList(anchorBeans);
            anchorAdapter.setSelectedPosition(0);
        } else {
            anchorAdapter.setSelectedPosition(index);
        }

        if (anchorBeans == null || anchorBeans.isEmpty()) {
            anchorBeans = UserSettings.getInstance().getVoiceList();
        }
        anchorAdapter.setAnchors(anchorBeans);
        anchorAdapter.notifyDataSetChanged();
        if (UserSettings.getInstance().isVoiceEmotion()) {
            SynthesizerManage.instance(getActivity()).mTotalBufferProgress = 0;
            UserSettings.getInstance().setVoiceSpeed(50);
        }
        mAnchorGv.setOnItemClickListener((adapterView, view, position, id) -> onAnchorClick(adapterView, view, position, id));

        updateBackgroundSound(UserSettings.getInstance().getBackgroundMusicName());

        refreshBackgroundMusic();

    }


    /**
     * Stores the showTitle mode read in initViews, where 1 hides the title bar.
     */
    public static MultiDubbingFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("showTitle", type);
        MultiDubbingFragment fragment = new MultiDubbingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // RxBus registration comes before initViews, so refresh messages posted during setup, such
        // as "stop_play", reach subscribers.
        View root = inflater.inflate(R.layout.fragment_home2, null);
        ButterKnife.bind(this, root);
        RxBus.get().register(this);
        initViews();
        return root;
    }

    /**
     * Saves the rows before stopping, so a row's synthesized state persists even when work is
     * cancelled here.
     */
    @Override
    public void onDestroy() {
        UserSettings.getInstance().setMultiVoiceList(voicePersons);
        stopAudioPlayer();
        stopSynthesis();
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * Handles "refresh" tags on the main thread: "anchor2" reloads anchors, "music" reloads
     * background music, "txtInput" refills the box, and "txtInput2" reloads saved rows.
     * "sound_effect" appends a type 2 row whose input is its name and whose path is the downloaded
     * file, then scrolls to it and saves the list.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage tag) {
        String tagName = tag.tag;
        if (tagName.equals("anchor2")) {
            initAnchorSelection();
        } else if (tagName.equals("music")) {

            updateBackgroundSound(UserSettings.getInstance().getBackgroundMusicName());

            refreshBackgroundMusic();
        } else if (tagName.equals("txtInput")) {
            loadInputText();
        } else if (tagName.equals("txtInput2")) {
            voicePersons = UserSettings.getInstance().getMultiVoiceList();
            msgAdapter.setData(voicePersons);
            msgAdapter.notifyDataSetChanged();
        } else if ("sound_effect".equals(tagName)) {
            DownloadTask downloadTask = tag.getCloudRecord();
            VoicePerson bean = new VoicePerson();
            bean.type = 2;
            bean.name = downloadTask.name;
            bean.input = bean.name;
            bean.duration = downloadTask.duration;
            bean.setPath(downloadTask.filePath);
            voicePersons.add(bean);
            msgAdapter.refreshItem(voicePersons.size() - 1);
            if (msgAdapter != null && msgAdapter.getItemCount() > 1)
                layoutManager.scrollToPositionWithOffset(msgAdapter.getItemCount() - 1, Integer.MIN_VALUE);
            UserSettings.getInstance().setMultiVoiceList(voicePersons);
        }
    }


    @Override
    public void onSynthesizeBufferProgress(int progress) {

    }

    @Override
    public void onSynthesizeFile(TrackInfo params, int i) throws IOException {

    }

    @Override
    public void onSynthesizePause() {

    }

    @Override
    public void onSynthesizePlayProgress(int progress) {

    }

    @Override
    public void onSynthesizeRange(int start, int end) {

    }

    /**
     * Any value other than 1 dismisses the dialog and drops it, so the next showLoadingDialog
     * builds a new one.
     */
    @Override
    public void onSynthesizeCombine(int progress) {
        if (progress != 1) {
            if (loadingDialog3 != null) {
                loadingDialog3.dismiss();
            }
            loadingDialog3 = null;
        }
    }

    /**
     * The version is captured on the calling thread and checked again on the UI thread. Any
     * non-zero code stops the task. Low points shows the failure prompt only while the screen is
     * resumed and visible, and other errors show the message or a default text. Code 0 saves the
     * row audio, and the row is redrawn 600 ms later.
     */
    @Override
    public void onSynthesizeEnd(int code, String message) {
        final int version = taskVersion;
        if (getActivity() != null && voicePersons.size() >= 1) {
            int index = this.currentIndex;
            if (index != -1 && index < voicePersons.size()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && version == taskVersion && playMode != PLAY_MODE_STOPPED) {
                            BaseSynthesizer synthesizer = SynthesizerManage.current();
                            if (synthesizer != null && synthesizer.hasSynthesizerManageListener(MultiDubbingFragment.this)) {
                                try {
                                    if (code != 0) {
                                        taskVersion++;
                                        synthesizing = false;
                                        playMode = PLAY_MODE_STOPPED;
                                        if (loadingDialog3 != null) {
                                            loadingDialog3.dismiss();
                                        }
                                        updatePlayButton(false);
                                        BaseSynthesizer current = SynthesizerManage.current();
                                        if (current != null && current.hasSynthesizerManageListener(MultiDubbingFragment.this)) {
                                            current.cancel();
                                        }
                                    }
                                    if (PayCodeUtils.isPointsInsufficientCode(code, message)) {
                                        taskVersion++;
                                        synthesizing = false;
                                        if (loadingDialog3 != null) {
                                            loadingDialog3.dismiss();
                                        }
                                        playMode = PLAY_MODE_STOPPED;
                                        SynthesizerManage.instance(requireActivity()).cancel();
                                        SynthesizerManage.instance(requireActivity()).isWorking = false;
                                        AudioPlayer.release();
                                        updatePlayButton(false);
                                        clearSynthesizerPcm();
                                        if (isResumed() && getUserVisibleHint()) {
                                            PromptDialog.showFailure(requireActivity());
                                        }
                                        return;
                                    }
                                    if (code != 0) {
                                        String text = StringUtil.isEmptyText(message)
                                                ? "合成异常，请检查网络后重试或者切换其他发音人后重试！"
                                                : message;
                                        new AlertDialog.Builder(requireActivity())
                                                .setTitle(null).setMessage(text)
                                                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        onSynthesizePause();
                                                        SynthesizerManage.instance(requireActivity()).cancel();
                                                        clearSynthesizerPcm();
                                                    }
                                                }).show();
                                        return;
                                    }
                                    if (code == 0) {
                                        saveSegmentAudio();
                                    }
                                    postDelayedOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            msgAdapter.refreshItem(currentIndex);
                                        }
                                    }, 600L);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                            // Reached when the shared synthesizer no longer reports to this
                            // fragment, so only the dialog is closed.
                            if (loadingDialog3 != null) {
                                loadingDialog3.dismiss();
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Posts onSynthesizeError with the version current when the failure arrived, so a failure from
     * an already replaced task is ignored.
     */
    @Override
    public void onSynthesizeFailed(String wrong) {
        final int version = taskVersion;
        if (getActivity() == null) return;
        requireActivity().runOnUiThread(() -> onSynthesizeError(version));
    }

    /**
     * Lets the synthesizer go on to its next part while this fragment owns it and playback is not
     * stopped.
     */
    @Override
    public void onSynthesizePlaying() {
        BaseSynthesizer synthesizer = SynthesizerManage.current();
        if (synthesizer != null && synthesizer.hasSynthesizerManageListener(this) && playMode != -99) {
            synthesizer.continueSycn();
        }
    }

    @Override
    public void onSynthesizeFlameEnd(int status, String time) {
        BaseSynthesizer synthesizer = SynthesizerManage.current();
        if (synthesizer != null && synthesizer.hasSynthesizerManageListener(this) && playMode != -99) {
            synthesizer.continueSycn();
        }
    }

    /**
     * Routes taps on the bottom bar, title clear button, insert button and side switches.
     */
    @OnClick({R.id.background_sound_tv, R.id.right_tv, R.id.left_tv, R.id.play_tv,
            R.id.export_tv, R.id.send_tv, R.id.m_right_tv, R.id.m_insert_tv, R.id.sound_effect_tv})
    public void onViewClicked(View view) {
        ArrayList<String> permissions;
        ArrayList<String> granteds;
        switch (view.getId()) {
            case R.id.background_sound_tv:
                if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                    permissions = new ArrayList<>();
                    permissions.add("存储权限用于缓存音频数据，请同意授予权限!");
                    granteds = new ArrayList<>();
                    granteds.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                    CommonUtils.startPermissionActivity(getActivity(), permissions, granteds);
                    return;
                } else {
                    Intent intent = new Intent(requireActivity(), SelectMusicActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.export_tv:
                // Export first stops any running task. Without an available charge, any SVIP row
                // blocks it with a tip. It then requires guest login handling, storage access and
                // login before starting the chain at row 0 in export mode.
                stopSynthesis();
                if (!ChargeCache.getInstance().checkAvailability()) {
                    for (VoicePerson person : voicePersons) {
                        if (person.issvip) {
                            VipTipDialog dialog = new VipTipDialog(requireActivity());
                            dialog.setInfoWithListener(getString(R.string.金牌主播), getString(R.string.该主播是金牌主播), getString(R.string.开通超级会员后), "", view1 -> {
                                dialog.dismiss();
                            }, 1);
                            dialog.show();
                            return;
                        }
                    }
                }
                if (GuestLoginManager.getInstance().autoGuestLogin(requireActivity())) {
                    return;
                }
                if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                    permissions = new ArrayList<>();
                    permissions.add("存储权限用于缓存合成音频数据，请同意授予权限!");
                    granteds = new ArrayList<>();
                    granteds.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                    CommonUtils.startPermissionActivity(getActivity(), permissions, granteds);
                    return;
                }

                if (!AccountSession.getInstance().isLoggedIn()) {
                    CommonUtils.goToLogin(getActivity());
                    return;
                }
                ++taskVersion;
                synthesizing = false;
                playMode = PLAY_MODE_EXPORT;
                currentIndex = 0;
                synthesizeAt(0, false, false);

                break;
            case R.id.m_insert_tv:
                // Inserts the current pauseTag at the cursor, for example "[0.5秒]" before the
                // slider is moved.
                int index = mInputEt.getSelectionStart();
                mInputEt.getText().insert(index, pauseTag);
                break;
            case R.id.play_tv:
                if (GuestLoginManager.getInstance().autoGuestLogin(requireActivity())) {
                    return;
                }
                if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                    permissions = new ArrayList<>();
                    permissions.add("存储权限用于缓存合成音频数据，请同意授予权限!");
                    granteds = new ArrayList<>();
                    granteds.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                    CommonUtils.startPermissionActivity(getActivity(), permissions, granteds);
                    return;
                }

                if (!AccountSession.getInstance().isLoggedIn()) {
                    CommonUtils.goToLogin(getActivity());
                    return;
                }
                if (msgAdapter.getItemCount() < 1) {
                    ToastUtil.showToast(getActivity(), getString(R.string.请添加合成文本));
                    return;
                }
                // While a row is sounding the button stops everything. Otherwise it starts the
                // background track if its file exists, swapping a "diamond.wav" path for the mp3
                // path, then plays all rows from 0 with a new version.
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    updatePlayButton(false);
                    stopSynthesis();
                } else {
                    if (backgroundMusic != null) {
                        if (backgroundMusic.filePath != null) {
                            if (backgroundMusic.filePath.contains("diamond.wav")) {
                                backgroundMusic.filePath = PathConfig.musicDirPath() + "diamond.mp3";
                            }
                            if (FileUtil.fileExists(backgroundMusic.filePath)) {
                                AudioPlayer.play(backgroundMusic.filePath, t -> t.start(), t -> {
                                });
                            }
                        }
                    }
                    ++taskVersion;
                    synthesizing = false;
                    playMode = PLAY_MODE_ALL;
                    currentIndex = 0;
                    selectedIndex = 0;
                    synthesizeAndPlay(0);
                }
                break;
            case R.id.m_right_tv:
                clearAllItems();
                break;
            case R.id.right_tv:
                setAlignment(false);
                break;
            case R.id.left_tv:
                setAlignment(true);
                break;
            case R.id.sound_effect_tv:
                Intent intent = new Intent(requireActivity(), SoundEffectActivity.class);
                startActivity(intent);
                break;
            case R.id.send_tv://添加内容
                if (GuestLoginManager.getInstance().autoGuestLogin(requireActivity())) {
                    return;
                }
                String text = mInputEt.getText().toString();
                if (StringUtil.isEmptyText(text)) {
                    ToastUtil.showToast(getActivity(), getString(R.string.请输入内容));
                    return;
                }
                if (anchorAdapter == null) {
                    return;
                }
                if (!AccountSession.getInstance().isLoggedIn()) {
                    CommonUtils.goToLogin(getActivity());
                    return;
                }

                // A new row takes its name, id, icon and SVIP flag from the selected anchor and
                // its side from the right switch. It is appended, scrolled into view, saved, and
                // the input box is cleared.
                final AnchorDetail.AnchorBean item = anchorAdapter.getSelectedAnchor();
                final VoicePerson sensitiveBean = new VoicePerson();
                sensitiveBean.name = item.getName();
                sensitiveBean.id = item.getId();
                sensitiveBean.iconUrl = item.getIcon();
                sensitiveBean.input = text;
                if (mRightTv.isSelected()) {
                    sensitiveBean.type = 1;
                } else {
                    sensitiveBean.type = 0;
                }
                if (item.getIssvip().equals("1")) {
                    sensitiveBean.issvip = true;
                } else {
                    sensitiveBean.issvip = false;
                }
                msgAdapter.getData().add(sensitiveBean);
                msgAdapter.refreshItem(msgAdapter.getData().size() - 1);
                if (msgAdapter.getItemCount() > 1)
                    layoutManager.scrollToPositionWithOffset(msgAdapter.getItemCount() - 1, Integer.MIN_VALUE);
                UserSettings.getInstance().setMultiVoiceList(voicePersons);
                mInputEt.setText("");
                break;
            default:
                break;
        }
    }

}

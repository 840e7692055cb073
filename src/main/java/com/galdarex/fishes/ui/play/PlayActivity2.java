/*
 * Plays one entry of a list of audio tracks, with lyrics, comments and follow-up actions, while
 * the audio itself runs in PlayerService; the two sides talk only through RxBus "music" events.
 * Commands such as play_music_pcm, pause_music_pcm and stop_tracking_touch go out. Replies come
 * back into onRefresh, which copies the position and length into progress and duration and then
 * repaints the seek bar, the time labels and the LrcView. initView must run first, because it
 * resolves playList and currentSong, starts the service and begins playback. loopMode decides what
 * onPlayFinished does next, and playHandler runs deferred UI work on the main thread.
 */
package com.galdarex.fishes.ui.play;

import com.google.gson.Gson;

import app.prefs.CacheStore;
import lib.common.util.PrefsStore;
import app.prefs.ToastUtil;
import text.util.log.TtsLogger;
import text.util.chars.StringUtil;

import lib.log.core.Logger;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.my.widget.ListViewForScrollView;
import com.my.widget.RoundImageView;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.CloudDetails;
import com.galdarex.fishes.bl.bizinterface.model.VoicePerson;
import com.galdarex.fishes.business.rxbus.PlayerService;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.audio.callback.DoneCallback;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.audio.export.AudioExportHelper;
import com.galdarex.fishes.audio.export.ExportManager;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DimensionUtils;
import com.galdarex.fishes.util.ClipboardHelper;
import com.galdarex.fishes.util.DebugLog;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.ImageLoader;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.dialog.BindPhoneDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.dialog.PlayModePopup;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.ui.adapter.CommentAdapter;
import com.galdarex.fishes.ui.exportshare.ExportActivity;
import com.galdarex.fishes.ui.exportshare.PlaybackAccessChecker;
import com.galdarex.fishes.ui.exportshare.ShareController;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.tools.MuiltActivity2;
import com.galdarex.fishes.ui.tools.RemoveHeadTailActivity;
import com.galdarex.fishes.ui.tts.TTsSettingsActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.wcy.lrcview.LrcView;

/**
 * Listens to its own seek bar, so drag events reach the player service only through the seek
 * callbacks below.
 */
public class PlayActivity2 extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Posted by downloadLrc once a lyric file is saved; it reloads the file into the LrcView and
     * restarts the lyric tick.
     */
    private static final int MSG_LRC_RELOAD = 3;
    @BindView(R.id.m_comment_lv)
    ListViewForScrollView mCommentLv;
    @BindView(R.id.m_work_lv)
    ListViewForScrollView mWorkLv;
    @BindView(R.id.m_works_iv)
    RoundImageView mWorksIv;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_anchor_name_tv)
    TextView mAnchorNameTv;
    @BindView(R.id.m_name_tv)
    TextView mNameTv;
    @BindView(R.id.lrc_view)
    LrcView mLrcView;
    @BindView(R.id.m_num_tv)
    TextView mNumTv;
    @BindView(R.id.line)
    View line;
    @BindView(R.id.m_more_tv)
    TextView mMoreTv;
    @BindView(R.id.m_works_ll)
    LinearLayout mWorksLl;
    @BindView(R.id.comment_line)
    View commentLine;
    @BindView(R.id.m_comment_ll)
    LinearLayout mCommentLl;
    @BindView(R.id.m_reply_et)
    EditText mReplyEt;
    @BindView(R.id.m_reply_ll)
    LinearLayout mReplyLl;
    @BindView(R.id.m_empty_ll)
    LinearLayout mEmplyLl;
    @BindView(R.id.m_face_iv)
    RoundImageView mFaceIv;
    @BindView(R.id.played_dur)
    TextView mCurDurTv;
    @BindView(R.id.dur_bar)
    SeekBar mPlayBar;
    @BindView(R.id.total_dur)
    TextView mTotalDurTv;
    @BindView(R.id.m_loop_ll)
    LinearLayout mLoopLl;
    @BindView(R.id.m_loop_iv)
    ImageView mLoopIv;
    @BindView(R.id.m_loop_tv)
    TextView mLoopTv;
    @BindView(R.id.m_play_iv)
    ImageView mPlayIv;
    @BindView(R.id.title_layout)
    RelativeLayout mTitleLl;
    @BindView(R.id.m_back_iv)
    ImageView mBackIv;
    @BindView(R.id.m_share_iv)
    ImageView mShareIv;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.loop)
    View loop;
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.root_view)
    RelativeLayout mRoot;
    /**
     * Mirrors the favorite flag of the last play_start event; loadLrc reads it to decide whether
     * currentSong.description may be used as the lyric file.
     */
    private boolean isPlaying;
    private static final int MSG_UPDATE_SEEK = 1;
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_POS = "pos";
    /**
     * Tracks this screen can step through; it comes from the launching intent, or from
     * TTSDataManager when the intent carries none.
     */
    ArrayList<TrackInfo> playList;
    /**
     * Position of currentSong in playList; sequential mode advances it and wraps to 0, and loop
     * mode 0 persists it as loop_index.
     */
    private int currentIndex;
    private int initialIndex;
    private static final int MSG_UPDATE_TIME = 2;
    /**
     * loopMode values as onPlayFinished uses them: 0 replays the same track, MODE_SEQUENCE moves
     * to the next one, and any other value (1) stops.
     */
    private static final int MODE_SEQUENCE = 2;
    /**
     * Starts as 1, but bindTrackInfo overwrites it with 0 or 1 every time a track is bound.
     */
    private int loopMode = 1;
    TrackInfo currentSong = null;
    private static final int MSG_PLAY_PCM = 4;
    private static final int MSG_LRC_TICK = 0;
    boolean isCached = false;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, updateSeekBar leaves
     * the thumb where the finger put it.
     */
    private boolean isTrackingTouch;
    /**
     * One-shot flag: when set, the next onPlayFinished only clears it and returns. It is set
     * before seeks, lyric clicks and replays so that the finish event they trigger does not
     * advance or stop playback.
     */
    private boolean suppressProgress = false;
    /**
     * One downloader reused across tracks; playAudio cancels the previous httpHandler before it
     * starts a new download, so only one sample download runs at a time.
     */
    private HttpUtils httpUtils;
    private HttpHandler httpHandler;
    /**
     * True while the play button stands for "playing"; pressing it flips the state and either
     * pauses or restarts from 0.
     */
    boolean playEnabled = true;
    private static final int MSG_SHARE = 5;
    private final PlaybackAccessChecker shareHelper = new PlaybackAccessChecker();
    private final ShareController reviewHelper = new ShareController();
    private static final int MSG_RESERVED_SIX = 6;
    private static final int MSG_SHOW_TOAST = 9;
    /**
     * Prefs key prefix; the key is followed by the track's loopCount and holds lyric text with its
     * time tags removed.
     */
    private static final String CACHE_LRC_KEY_PREFIX = "cache_lrc_key_";
    private static final int MSG_SHOW_COMMENTS = 7;
    /**
     * Index shown in PlayModePopup. updateLoopMode keeps it in step with loopMode: mode 1 maps to
     * 0, mode 2 to 1, and mode 0 to 2.
     */
    int loopType = 0;
    private static final int MSG_COMMENT_DONE = 8;
    /**
     * progress and duration are in milliseconds: they are divided by 1000 before formatTime, and
     * the seek bar uses them directly as its progress and max.
     */
    int progress;
    int duration;
    int price;
    /**
     * Static, so the 300 ms debounce in onPlayFinished also covers finish events that arrive while
     * another instance of this screen is open.
     */
    public static long lastClickTime;
    /**
     * Index into commentList of the comment being replied to; MSG_COMMENT_DONE reads it without a
     * range check.
     */
    int replyIndex;
    boolean playWithLrc;
    String sensitiveWord;
    private static final int MSG_PLAY_POSITION = 0;
    /**
     * Set when sequential mode switches to a track that bindTrackInfo marks as not eligible; when
     * that track ends, onPlayFinished drops back to single mode and shows the membership check.
     */
    public boolean pendingSwitch = false;
    private boolean isKeyboardShown = false;
    CommentAdapter commentAdapter;
    List<CloudDetails> commentList = new ArrayList<>();
    private static final int MSG_SEEK_TICK = 1;
    /**
     * Handler bound to the looper of the thread that builds the activity, so every case below runs
     * on the UI thread. Returning false lets the Handler's own empty handleMessage run as well.
     */
    Handler playHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Lyric tick: updateLrcTime reschedules itself every 300 ms, so this case keeps
                // the LrcView following progress.
                case MSG_LRC_TICK:
                    updateLrcTime();
                    break;
                case MSG_LRC_RELOAD:
                    loadLrc();
                    updateLrcTime();
                    break;
                // Deferred play request; arg1 carries the start position in ms and is passed on to
                // play().
                case MSG_PLAY_PCM:
                    play(msg);
                    break;
                case MSG_SHOW_TOAST:
                    String content = (String) msg.obj;
                    ToastUtil.showToast(PlayActivity2.this, content);
                    break;
                case MSG_SHARE:
                    share();
                    break;
                case MSG_SHOW_COMMENTS:
                    if (!isFinishing()) {
                        // With no comments, the whole works, comment and reply area is hidden, and
                        // pull-to-refresh and load-more are turned off.
                        if (commentList.size() == 0) {
                            mWorksLl.setVisibility(View.GONE);
                            line.setVisibility(View.GONE);
                            mCommentLl.setVisibility(View.GONE);
                            mReplyLl.setVisibility(View.GONE);
                            commentLine.setVisibility(View.GONE);
                            refreshLayout.setEnableRefresh(false);
                            refreshLayout.setEnableLoadMore(false);
                        } else {
                            commentAdapter.setComments(commentList);
                            commentAdapter.notifyDataSetChanged();
                            // The list sits inside a scrolling parent, so its height has to be set
                            // from its children after the data changes, or rows would be cut off.
                            CommonUtils.setListViewHeightByChildren(mCommentLv);
                        }
                    }
                    break;
                case MSG_COMMENT_DONE: {
                    // Bumps the reply count of the comment at replyIndex, hides the keyboard and
                    // expands that comment's replies before redrawing.
                    CloudDetails cloudDetails = commentList.get(replyIndex);
                    cloudDetails.replaynum = commentList.get(replyIndex).replaynum + 1;
                    CommonUtils.hideKeyboardDelayed(PlayActivity2.this, mReplyEt);
                    commentAdapter.initReplyExpanded(replyIndex);
                    commentAdapter.notifyDataSetChanged();
                    ToastUtil.showToast(PlayActivity2.this, "评论成功!");
                    break;
                }
            }
            return false;
        }
    });

    @Override
    public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
        // Acts only on user changes made without a drag, since a drag is handled in
        // onStopTrackingTouch. Landing within 300 ms of the end stops playback: with duration
        // 60000 and p 59800, the gap is 200, so stop_music_pcm is posted.
        if (fromUser && !isTrackingTouch) {
            if (duration > 0 && (duration - p) < 300) {
                suppressProgress = false;
                RxBus.get().post("music", new com.galdarex.fishes.business.rxbus.TrackInfo("stop_music_pcm"));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTrackingTouch = true;
    }

    /**
     * Picks the route from the current track. A choiceMusic ending in "pcm" goes through the
     * delayed PCM path. Any other choiceMusic plays as local audio. With no choiceMusic, a pathUrl
     * plays as remote audio. A track with neither does nothing.
     */
    private void startPlay() {
        TrackInfo current = getCurrentTrack();
        if (current == null) {
            return;
        }
        if (StringUtil.hasText(current.choiceMusic)) {
            if (current.choiceMusic.endsWith("pcm")) {
                playPcm();
            } else {
                playAudio(true);
            }
        } else if (StringUtil.hasText(current.pathUrl)) {
            playAudio(false);
        }
    }

    /**
     * Waits 500 ms before the play message is handled; arg1 carries progress, so a restart after a
     * reset begins at 0.
     */
    private void playPcm() {
        Message message = new Message();
        message.what = MSG_PLAY_PCM;
        message.arg1 = progress;
        playHandler.sendMessageDelayed(message, 500L);
    }

    /**
     * Sets up the seek bar, lyrics and optional caching for a normal audio file, then queues an
     * immediate play message that carries progress as its start position.
     */
    private void playAudio(boolean isLocal) {
        try {
            // If currentSong is null or the cast fails, the error is only printed, and the seek
            // bar keeps its old max until play_start sets it.
            mPlayBar.setMax((int) currentSong.duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isLocal) {
            // Cache the remote audio file in the background
            File file = new File(PathConfig.getSamplePath(currentSong.pathUrl));
            // The download starts only when no copy exists yet at the sample path built from the
            // URL, so a cached file is never fetched again.
            if (!file.exists()) {
                if (httpUtils == null) {
                    httpUtils = new HttpUtils();
                } else {
                    HttpHandler handler = httpHandler;
                    if (handler != null) {
                        handler.cancel();
                    }
                }
                httpHandler = httpUtils.download(currentSong.pathUrl, file.getAbsolutePath(), null, true, true, null);
            }
        }
        // Lyric text cached by an earlier downloadLrc, keyed by loopCount.
        String cachedLrc = PrefsStore.getInstance(this).getString(CACHE_LRC_KEY_PREFIX + currentSong.loopCount);
        // Lyric source, in order: the track's own voiceId (unless playCount is 4), then the cached
        // text, which is copied into voiceId with its length in voicePerson, and otherwise a fresh
        // download.
        if (StringUtil.hasText(currentSong.voiceId) && currentSong.playCount != 4) {
            loadLrc();
        } else if (StringUtil.hasText(cachedLrc)) {
            TrackInfo track = currentSong;
            track.voiceId = cachedLrc;
            track.voicePerson = cachedLrc.length();
            loadLrc();
        } else {
            downloadLrc(currentSong);
        }
        Message message = new Message();
        message.what = MSG_PLAY_PCM;
        message.arg1 = progress;
        playHandler.sendMessage(message);
    }

    /**
     * Called on play_start. removeMessages keeps a single tick chain alive, so repeated starts do
     * not make the lyrics update several times every 300 ms.
     */
    private void onPlayStarted() {
        if (mLrcView != null) {
            mLrcView.updateTime(progress);
            playHandler.removeMessages(MSG_LRC_TICK);
            playHandler.sendEmptyMessageDelayed(MSG_LRC_TICK, 300);
        }
        mPlayBar.setMax(duration);
        mPlayBar.setProgress(progress);
        mTotalDurTv.setText(formatTime(duration / 1000));
        mPlayIv.setImageResource(R.mipmap.icon_pause2);
    }

    /**
     * Restarts the lyric tick after a resume and shows the pause icon. The seek and time messages
     * it queues have no matching case in playHandler.
     */
    private void onPlayResumed() {
        if (mLrcView != null) {
            mLrcView.updateTime(progress);
            playHandler.removeMessages(MSG_LRC_TICK);
            playHandler.sendEmptyMessageDelayed(MSG_LRC_TICK, 300);
        }
        Message msg = playHandler.obtainMessage(MSG_SEEK_TICK);
        playHandler.sendMessageDelayed(msg, 200);
        msg = playHandler.obtainMessage(MSG_UPDATE_TIME);
        playHandler.sendMessageDelayed(msg, 200);
        mPlayIv.setImageResource(R.mipmap.icon_pause2);
    }

    /**
     * Decides what happens after a track ends, based on suppressProgress, a debounce and loopMode.
     */
    private void onPlayFinished() {
        if (suppressProgress) {
            suppressProgress = false;
            return;
        }
        long nowTime = System.currentTimeMillis();
        // Drops a second finish event that arrives within 300 ms of the last one. If events arrive
        // at 1000 and 1120 ms, the gap of 120 is below 300, so the second returns early. A gap of
        // 0 is not dropped, because of the 0 < test.
        if ((0 < (nowTime - lastClickTime)) && ((nowTime - lastClickTime) < 300)) {
            return;
        }
        lastClickTime = nowTime;
        // Repeat mode: pause, rewind to 0 and play again. suppressProgress swallows the finish
        // event that the pause itself may cause.
        if (loopMode == 0) {
            suppressProgress = true;
            RxBus.get().post("music", new com.galdarex.fishes.business.rxbus.TrackInfo("pause_music_pcm"));
            progress = 0;
            mPlayBar.setProgress(0);
            startPlay();
        } else if (loopMode == MODE_SEQUENCE) {
            // Wraps around the list: with 3 tracks and currentIndex 2, it becomes 3, equals size,
            // and resets to 0.
            currentIndex++;
            if (currentIndex == playList.size()) {
                currentIndex = 0;
            }
            currentSong = playList.get(currentIndex);
            // A null slot in the list falls back to the first track rather than failing.
            if (currentSong == null) {
                currentIndex = 0;
                currentSong = playList.get(currentIndex);
            }
            commentList.clear();
            // bindTrackInfo resets loopMode to 0 or 1 for the new track, which is why loopMode is
            // tested again right after this call.
            bindTrackInfo();
            if (loopMode == 0) {
                // The new track is eligible, so sequential mode is restored and the next track
                // starts directly.
                loopMode = 2;
                RxBus.get().post("music", new com.galdarex.fishes.business.rxbus.TrackInfo("pause_music_pcm"));
                progress = 0;
                mPlayBar.setProgress(0);
                startPlay();
            } else {
                RxBus.get().post("music", new com.galdarex.fishes.business.rxbus.TrackInfo("pause_music_pcm"));
                // The new track is not eligible: it still plays once, and when it ends loopMode is
                // 1, so the else branch below reverts to single mode and runs the membership
                // check.
                pendingSwitch = true;
                progress = 0;
                mPlayBar.setProgress(0);
                startPlay();
            }
        } else {
            // Single mode: pause and show the play icon, leaving the same track selected.
            RxBus.get().post("music", new com.galdarex.fishes.business.rxbus.TrackInfo("pause_music_pcm"));
            mPlayBar.setProgress(0);
            mPlayIv.setImageResource(R.mipmap.icon_play2);
            if (pendingSwitch) {
                pendingSwitch = false;
                loopMode = 1;
                loopType = 0;
                updateLoopMode();
                shareHelper.checkMembershipOrPrompt(this, currentSong, isCached);
            }
        }
    }

    /**
     * Toggles the reply bar with the soft keyboard. A visible frame whose bottom sits at least 50
     * dp above the decor view's bottom counts as the keyboard being open.
     */
    private void watchKeyboard() {
        // Show the reply bar while the soft keyboard covers part of the window
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int statusHeight = getWindow().getDecorView().getHeight();
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // Example: a decor height of 2000 px and a visible bottom of 1200 px give an 800
                // px gap, which is over 50 dp on common densities, so isOpen is true.
                boolean isOpen = statusHeight != rect.bottom && (statusHeight - rect.bottom) >= DimensionUtils.dp2px(50.0F);
                if (isOpen) {
                    isKeyboardShown = true;
                    mReplyLl.setVisibility(View.VISIBLE);
                } else {
                    // Hides the bar only on the open-to-closed change, so ordinary layout passes
                    // do not keep forcing it to GONE.
                    if (isKeyboardShown) {
                        isKeyboardShown = false;
                        mReplyLl.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Downloads a lyric file from the URL held in music.name to voiceDataDirPath + loopCount +
     * "lrc.lrc"; for loopCount 42 the file name is "42lrc.lrc". A track without a name gets no
     * download.
     */
    private void downloadLrc(final TrackInfo music) {
        if (StringUtil.isEmptyText(music.name)) {
            return;
        }
        final String lrcPath = String.format("%s%slrc.lrc", PathConfig.voiceDataDirPath(), Integer.valueOf(music.loopCount));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(music.name, lrcPath, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                FileInputStream stream = null;
                try {
                    stream = new FileInputStream(lrcPath);
                    // The stripped text becomes the track's voiceId and its length goes into
                    // voicePerson. It is also cached under CACHE_LRC_KEY_PREFIX + loopCount, so
                    // playAudio can skip the download next time.
                    String line = readLrcText(stream);
                    music.voiceId = line;
                    music.voicePerson = line.length();
                    music.lrcPath = lrcPath;
                    // Setting lrcPath first means the reload message finds the new file through
                    // the lrcPath branch of loadLrc.
                    playHandler.sendEmptyMessageDelayed(MSG_LRC_RELOAD, 300);
                    PrefsStore.getInstance(PlayActivity2.this).put(CACHE_LRC_KEY_PREFIX + music.loopCount, line);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * Reads the stream with the platform default charset and joins the stripped lines with no
     * separator between them.
     */
    public String readLrcText(InputStream is) throws IOException {
        InputStreamReader inputStreamReader = new InputStreamReader(is);
        BufferedReader bf = new BufferedReader(inputStreamReader);
        String str;
        StringBuilder builder = new StringBuilder();
        while ((str = bf.readLine()) != null) {
            stripTimeTags(str, builder);
        }
        return builder.toString();
    }

    /**
     * Matches tags of the exact form [mm:ss.xx] and replaces each one with a space, so
     * "[00:12.34]Hello" becomes " Hello". A line with no such tag adds nothing to builder.
     */
    public void stripTimeTags(String str, StringBuilder builder) {
        Pattern p = Pattern.compile("\\[(\\d{2}:\\d{2}\\.\\d{2})\\]");
        Matcher m = p.matcher(str);
        while (m.find()) {
            String s = m.replaceAll(" ");
            builder.append(s);
        }
    }

    /**
     * Lyric file, in order: currentSong.description while isPlaying and the file exists, then the
     * explicit lrcPath, then samplesDirPath + loopCount + "lrc.lrc". A missing file starts
     * downloadLrc, which reloads the view when the file arrives.
     */
    private void loadLrc() {
        if (mLrcView != null) {
            try {
                if (isPlaying && !StringUtil.isEmptyText(currentSong.description) && new File(currentSong.description).exists()) {
                    mLrcView.loadLrc(new File(currentSong.description));
                } else {
                    if (StringUtil.isEmptyText(currentSong.lrcPath)) {
                        String lrcPath = String.format("%s%slrc.lrc", PathConfig.samplesDirPath(), Integer.valueOf(currentSong.loopCount));
                        if (new File(lrcPath).exists()) {
                            mLrcView.loadLrc(new File(lrcPath));
                        } else {
                            downloadLrc(currentSong);
                        }
                    } else {
                        if (!new File(currentSong.lrcPath).exists()) {
                            downloadLrc(currentSong);
                        } else {
                            mLrcView.loadLrc(new File(currentSong.lrcPath));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes price, title, anchor name, avatar and loopMode for currentSong; the play-list code
     * calls it after every track change.
     */
    private void bindTrackInfo() {
        TrackInfo music = getCurrentTrack();
        if (music == null) return;
        // playCount picks where the price comes from: the remote record price, the track's own
        // size field, or the first element of the anchor price array. A null array leaves the
        // previous price in place.
        if (music.playCount == 3) {
            price = RemoteConfig.getInstance().getRecordPrice();
        } else if (music.playCount == 5) {
            price = music.size;
        } else {
            AnchorManager anchorManager = AnchorManager.instance();
            int[] price = anchorManager.getAnchorPriceById(currentSong.rawPcmFileName, currentSong.voicePerson);
            if (price != null) {
                this.price = price[0];
            }
        }
        // Title rule: delAd wins whenever mixFileName or delAd is set. Otherwise voiceId is used,
        // cut to 10 characters (12 characters "abcdefghijkl" show as "abcdefghij"), and with no
        // voiceId the app name plus a fixed suffix is shown.
        if (StringUtil.isEmptyText(currentSong.mixFileName)) {
            if (StringUtil.isEmptyText(currentSong.delAd)) {
                if (!StringUtil.isEmptyText(currentSong.voiceId)) {
                    if (currentSong.voiceId.length() > 10)
                        mTitleTv.setText(currentSong.voiceId.substring(0, 10));
                    else
                        mTitleTv.setText(currentSong.voiceId);
                } else {
                    mTitleTv.setText(getString(R.string.app_name) + getString(R.string._专业配音软件));
                }
            } else {
                mTitleTv.setText(currentSong.delAd);
            }
        } else {
            mTitleTv.setText(currentSong.delAd);
        }
        // The anchor label keeps its previous text when the cleaned name is empty, so a track
        // without an anchor can show the last anchor's name.
        String anchorName = CommonUtils.removeSoundEffectParts(currentSong.rawPcmFileName);
        if (!StringUtil.isEmptyText(anchorName)) {
            mAnchorNameTv.setText(anchorName);
        }
        boolean isFreeTts = PlaybackAccessChecker.isEligible(currentSong, isCached);
        // Every bind resets the loop mode: tracks that PlaybackAccessChecker finds eligible repeat
        // (0), all others play once (1).
        loopMode = isFreeTts ? 0 : 1;
        resetDetailViews();
    }

    private TrackInfo getCurrentTrack() {
        TrackInfo current = currentSong;
        return current;
    }

    /**
     * Shows the position where playback stopped; onRefresh has already reset progress to 0 for
     * stops near the end.
     */
    public void onPlayStopped() {
        mCurDurTv.setText(formatTime(
                progress / 1000));
        mPlayIv.setImageResource(R.mipmap.icon_play2);
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, each padded to two digits. 3725
     * gives sec 5, then time 62, hour 1, min 2, so the parts are "01", "02", "05". The du_format
     * resource decides how they are joined.
     */
    private String formatTime(int time) {
        int sec = time % 60;
        time /= 60;
        int hour = time / 60;
        int min = time - hour * 60;

        String strSec = sec < 10 ? "0" + sec : String.valueOf(sec);
        String strMin = min < 10 ? "0" + min : String.valueOf(min);
        String strHour = hour < 10 ? "0" + hour : String.valueOf(hour);

        return String.format(MyApplication.getInstance().getString(R.string.du_format), strHour, strMin, strSec);
    }

    /**
     * Hides the works, comment and reply sections, shows share only when remote config allows it,
     * and loads the avatar of the first ';'-separated anchor name. An unknown name gets the
     * generic avatar.
     */
    private void resetDetailViews() {
        mWorksLl.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        commentLine.setVisibility(View.GONE);
        mCommentLl.setVisibility(View.GONE);
        mReplyLl.setVisibility(View.GONE);
        mShareIv.setVisibility(View.GONE);
        if (RemoteConfig.getInstance().isShareShowWork()) {
            mShareIv.setVisibility(View.VISIBLE);
        }

        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        String anchor_name = mAnchorNameTv.getText().toString();
        if (anchor_name != null && AnchorManager.instance().getAnchorByName(anchor_name.split(";")[0]) != null) {
            Anchor anchor = AnchorManager.instance()
                    .getAnchorByName(anchor_name.split(";")[0]);

            if (anchor != null) {
                ImageLoader.with(this).placeholder(R.mipmap.default_face).
                        setModel(anchor.getDetail().getAnchor().getIcon()).intoView(mFaceIv);
            } else {
                mFaceIv.setImageResource(R.mipmap.default_face);
            }
        } else {
            mFaceIv.setImageResource(R.drawable.avatar_default);
        }
    }

    /**
     * Pushes progress into the lyric view and reschedules itself every 300 ms until progress
     * passes duration. progress itself only moves when update events arrive from the service.
     */
    private void updateLrcTime() {
        mLrcView.updateTime(progress);
        if (progress <= duration) {
            playHandler.removeMessages(MSG_LRC_TICK);
            playHandler.sendEmptyMessageDelayed(MSG_LRC_TICK, 300);
        }
    }

    private void updatePlayedTime() {
        mCurDurTv.setText(formatTime((int) (progress / 1000)));
    }

    /**
     * Skips the update during a drag, so service updates do not pull the thumb away from the
     * finger.
     */
    private void updateSeekBar() {
        if (!isTrackingTouch) {
            mPlayBar.setProgress(progress);
        }
    }

    /**
     * Applies loopMode to the icon, label and loopType. loop_index is saved as currentIndex only
     * in repeat mode and as -1 otherwise, and a loop_status refresh tells other screens to reread
     * it.
     */
    private void updateLoopMode() {
        switch (loopMode) {
            case 0:
                loopMode = 0;
                loopType = 2;
                mLoopIv.setImageResource(R.mipmap.icon_loop2);
                CacheStore.put(this, "loop_index", currentIndex);
                mLoopTv.setText(getString(R.string.循环播放));
                RxBus.get().post("refresh", new TagMessage("loop_status"));
                break;
            case 1:
                loopMode = 1;
                loopType = 0;
                mLoopIv.setImageResource(R.mipmap.icon_single2);
                CacheStore.put(this, "loop_index", -1);
                mLoopTv.setText(getString(R.string.单曲播放));
                RxBus.get().post("refresh", new TagMessage("loop_status"));
                break;
            case MODE_SEQUENCE:
                loopMode = 2;
                loopType = 1;
                mLoopIv.setImageResource(R.mipmap.icon_sequ2);
                mLoopTv.setText(getString(R.string.顺序播放));
                CacheStore.put(this, "loop_index", -1);
                RxBus.get().post("refresh", new TagMessage("loop_status"));
                break;
        }
    }

    /**
     * Sends the drop position as a seek. suppressProgress swallows the finish caused by the seek,
     * except when the drop lands exactly on the track's duration. Example: duration 30000 and p
     * 30000 clear the flag, so the track finishes normally.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        suppressProgress = true;
        int p = mPlayBar.getProgress();
        isTrackingTouch = false;
        progress = p;
        TrackInfo music = getCurrentTrack();
        if (music.duration == p) {
            suppressProgress = false;
        }
        com.galdarex.fishes.business.rxbus.TrackInfo event = new com.galdarex.fishes.business.rxbus.TrackInfo("stop_tracking_touch");
        event.bitrate = p;
        RxBus.get().post("music", event);
    }

    /**
     * Builds the play_music_pcm command. The lyrics field takes checkStatus when set and otherwise
     * choiceMusic, artist takes path and falls back to pathUrl, and selected is true only in
     * repeat mode.
     */
    private void play(Message msg) {
        TrackInfo music = getCurrentTrack();
        com.galdarex.fishes.business.rxbus.TrackInfo event = new com.galdarex.fishes.business.rxbus.TrackInfo("play_music_pcm");
        event.lyrics = StringUtil.isEmptyText(music.checkStatus) ? music.choiceMusic : music.checkStatus;
        event.album = music.choiceMusic;
        event.genre = music.mixOldFileName;
        event.playMode = 1;
        if (StringUtil.isEmptyText(music.path)) {
            event.artist = music.pathUrl;
        } else {
            event.artist = music.path;
        }
        if (loopMode == 0) {
            event.selected = true;
        } else {
            event.selected = false;
        }
        event.bitrate = msg.arg1;
        // Math.toIntExact throws ArithmeticException if the rounded duration does not fit in an
        // int.
        event.trackNumber = Math.toIntExact(music.getRoundedDuration());
        RxBus.get().post("music", event);
        // Lyrics are reloaded only when playback starts from the beginning, not on a resume from a
        // position.
        if (msg.arg1 == 0) loadLrc();
    }

    /**
     * Setup order matters: RxBus registration comes before the service can reply, the play list
     * and index are checked before currentSong is read, and bindTrackInfo runs before
     * updateLoopMode and startPlay, which both depend on the loopMode it sets.
     */
    @Override
    protected void initView() {
        RxBus.get().register(this);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // An extra that is missing or empty falls back to all stored records ordered by time.
        playList = (ArrayList<TrackInfo>) intent.getSerializableExtra(EXTRA_DATA);
        if (playList == null || playList.size() == 0) {
            playList = TTSDataManager.getInstance(this).
                    getAllRecordsByTime();
        }
        currentIndex = intent.getIntExtra(EXTRA_POS, 0);
        initialIndex = currentIndex;

        // An index past the end of the list, or an empty list, shows an error toast and closes the
        // screen before anything touches currentSong.
        if (playList == null || playList.size() == 0 || currentIndex >= playList.size()) {
            ToastUtil.showToast(this, "数据获取失败,请稍后重试");
            finish();
            return;
        }
        currentSong = playList.get(currentIndex);
        if (DebugLog.enabled) {
            Logger.log("mCurPlayIndex = " + currentIndex);
            Gson jsonParser = new Gson();
            Logger.log(jsonParser.toJson(currentSong));
        }
        playWithLrc = RemoteConfig.getInstance().isShareFree();

        startService(new Intent(this, PlayerService.class));
        // Tapping a lyric line seeks to its time. suppressProgress is set so that the resulting
        // finish event is ignored, and a tap at time 0 also reloads the lyric file.
        mLrcView.setOnPlayClickListener(new LrcView.OnPlayClickListener() {
            @Override
            public boolean onPlayClick(long time) {
                suppressProgress = true;
                progress = (int) time;
                if (progress == 0) {
                    loadLrc();
                }
                com.galdarex.fishes.business.rxbus.TrackInfo event = new com.galdarex.fishes.business.rxbus.TrackInfo("lrc_click");
                event.bitrate = progress;
                RxBus.get().post("music", event);
                return true;
            }
        });
        mPlayBar.setOnSeekBarChangeListener(this);
        mPlayBar.setPadding(0, 0, 0, 0);
        mPlayBar.setThumbOffset(0);
        bindTrackInfo();
        updateLoopMode();

        startPlay();
        watchKeyboard();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play2;
    }

    /**
     * One handler for all buttons, dispatched by view id.
     */
    @OnClick({R.id.m_back_iv, R.id.m_share_iv, R.id.m_play_iv, R.id.m_loop_ll,
            R.id.m_remove_tv, R.id.re_edit,
            R.id.m_send_btn, R.id.m_export_tv,
            R.id.mp4_download_tv, R.id.link_download_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv: {
                // Clears queued play and lyric messages so that none of them runs after the
                // activity has finished.
                playHandler.removeCallbacksAndMessages(null);
                finish();
            }
            break;
            case R.id.m_play_iv:
                if (playEnabled) {
                    playEnabled = false;
                    mPlayIv.setImageResource(R.mipmap.icon_play2);
                    // In repeat mode, loop_index is cleared on pause and restored on play, so
                    // other screens only mark this track as looping while it plays.
                    if (loopMode == 0) {
                        CacheStore.put(this, "loop_index", -1);
                        RxBus.get().post("refresh", new TagMessage("loop_status"));
                    }
                    RxBus.get().post("music", new com.galdarex.fishes.business.rxbus.TrackInfo("pause_music_pcm"));
                } else {
                    playEnabled = true;
                    if (loopMode == 0) {
                        CacheStore.put(this, "loop_index", currentIndex);
                        RxBus.get().post("refresh", new TagMessage("loop_status"));
                    }
                    // Playing again restarts from 0 rather than from the paused position.
                    progress = 0;
                    mPlayIv.setImageResource(R.mipmap.icon_pause2);
                    startPlay();
                }
                break;
            // Opens the mode popup with the current loopType selected. Choosing 0 switches to
            // single mode straight away, while 1 (sequential) and 2 (repeat) first go through the
            // membership check in switchLoopMode.
            case R.id.m_loop_ll:
                PlayModePopup popup = new PlayModePopup(this, 0);
                switch (loopType) {
                    case 0:
                        popup.setPlayMode(0);
                        break;
                    case 1:
                        popup.setPlayMode(1);
                        break;
                    case 2:
                        popup.setPlayMode(2);
                        break;
                }
                popup.setListener(new IndexCallback() {
                    @Override
                    public void onIndex(int index) {
                        loopType = index;
                        switch (loopType) {
                            case 0:
                                loopMode = 1;
                                updateLoopMode();
                                break;
                            case 1:
                                switchLoopMode(MODE_SEQUENCE);
                                break;
                            case 2:
                                switchLoopMode(0);
                                break;
                        }
                    }
                });

                popup.showNearView(v);

                break;
            case R.id.re_edit:
                reEdit();
                break;
            case R.id.m_remove_tv: {
                // Pauses playback before opening the trimming screen, which receives currentSong
                // under "data".
                playEnabled = false;
                mPlayIv.setImageResource(R.mipmap.icon_play2);
                if (loopMode == 0) {
                    CacheStore.put(this, "loop_index", -1);
                    RxBus.get().post("refresh", new TagMessage("loop_status"));
                }
                RxBus.get().post("music", new com.galdarex.fishes.business.rxbus.TrackInfo("pause_music_pcm"));
                Intent intent = new Intent();
                intent.setClass(PlayActivity2.this, RemoveHeadTailActivity.class);
                intent.putExtra("data", currentSong);
                startActivity(intent);
            }
            break;
            case R.id.m_share_iv:
                share();
                break;
            case R.id.m_export_tv:
                // Formats 1 and 2 skip this check here, but requestExport repeats its own
                // permission check, so every export format is gated.
                if (!PermissionUtil.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                    DialogHelper.showMessageDialog(this,
                            String.format("此功能需要将合成作品存储到存储卡，您已经禁用了存储卡权限，如需使用此功能，请在\"手机设置\"->\"应用\"->\"权限管理\"里面找到%s应用，打开存储卡使用权限！",
                                    getString(R.string.app_name)));
                } else {
                    requestExport(0);
                }
                break;
            case R.id.mp4_download_tv:
                requestExport(1);
                break;
            case R.id.link_download_tv:
                requestExport(2);
                break;

            case R.id.m_send_btn:
                // Sending needs a bound phone number, non-empty text and text that does not
                // contain sensitiveWord; a missing phone opens the bind dialog instead.
                if (StringUtil.isEmptyText(AccountSession.getInstance().telephone)) {
                    showBindPhoneDialog();
                    return;
                }

                String comment = mReplyEt.getText().toString();
                if (StringUtil.isEmptyText(comment)) {
                    ToastUtil.showToast(PlayActivity2.this, "请输入评论内存");
                    return;
                }
                if (!StringUtil.isEmptyText(sensitiveWord) && comment.contains(sensitiveWord)) {
                    ToastUtil.showToast(this, "存在敏感词");
                    return;
                }
                break;
        }
    }

    /**
     * Leaves loopMode unchanged when the membership check returns false.
     */
    private void switchLoopMode(int mode) {
        if (!shareHelper.checkMembershipOrPrompt(this, currentSong, isCached)) {
            return;
        }
        loopMode = mode;
        updateLoopMode();
    }

    private void logPlayAction(String action, String value) {
    }

    @Override
    protected void onStop() {
        // Releases the share helpers whenever the screen stops, not only when it is destroyed.
        reviewHelper.release();
        shareHelper.reset();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears pending handler work after the default back handling has started finishing the
        // activity.
        playHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        RxBus.get().post("music", new com.galdarex.fishes.business.rxbus.TrackInfo("activity_destroy"));
        // In repeat mode the service is told about the destroy but not stopped, so it can keep
        // playing. Every other mode also stops PlayerService.
        if (loopMode != 0) {
            RxBus.get().post("refresh", new TagMessage("stop_play"));
            stopService(new Intent(PlayActivity2.this, PlayerService.class));
        }

        RxBus.get().unregister(this);
        playHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Receives player service events on the main thread and routes them by key; progress comes in
     * bitrate and duration in trackNumber.
     */
    @Subscribe(tags = {
            @Tag("music")
    }, thread = EventThread.MAIN_THREAD)
    public void onRefresh(com.galdarex.fishes.business.rxbus.TrackInfo event) {
        String type = event.key;
        if (DebugLog.enabled) {
            Logger.log(type);
        }
        if (type.equals("play_start")) {
            boolean favorite = event.favorite;
            // loadLrc runs only when the flag changes, since that flag decides which lyric file is
            // chosen.
            if (isPlaying != favorite) {
                isPlaying = favorite;
                loadLrc();
            }
            progress = event.bitrate;
            duration = event.trackNumber;
            onPlayStarted();
        } else if (type.equals("play_finish")) {
            onPlayFinished();
        } else if (type.equals("play_resume")) {
            progress = event.bitrate;
            onPlayResumed();
        } else if (type.equals("play_pause")) {
            onPlayPaused();
        } else if (type.equals("play_stop")) {
            progress = event.bitrate;
            // A stop within 400 ms of the end counts as the end: with duration 10000 and a stop at
            // 9700, 10100 > 10000, so progress resets to 0.
            if ((progress + 400) > duration) {
                progress = 0;
            }
            onPlayStopped();
        } else if (type.equals("update_seekbar")) {
            progress = event.bitrate;
            updateSeekBar();
        } else if (type.equals("update_dur")) {
            progress = event.bitrate;
            updatePlayedTime();
        } else if (type.equals("reset_music")) {
            suppressProgress = false;
            mCurDurTv.setText("00:00:00");
            mPlayBar.setProgress(0);
            playEnabled = false;
            progress = 0;
        } else if (type.equals("play_mp3_completion")) {
            // A finished mp3 clears suppressProgress so that onPlayFinished always acts on it.
            playEnabled = false;
            suppressProgress = false;
            onPlayFinished();
        } else if (type.equals("play_mp3_error")) {
            try {
                // The message depends on connectivity: a playback error when a network is
                // available, a network error otherwise.
                if (CommonUtils.isNetworkAvailable(this)) {
                    Toast.makeText(PlayActivity2.this, R.string.play_error,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PlayActivity2.this, R.string.network_error,
                            Toast.LENGTH_LONG).show();
                }
                mPlayIv.setImageResource(R.mipmap.icon_play2);
                mCurDurTv.setText("00:00:00");
                mPlayBar.setProgress(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 1 when the current text should be treated as sensitive, otherwise 0.
     */
    private int checkSensitivity() throws Exception {
        String title = currentSong.delAd;
        // Each '|'-separated word from remote config is tested first against the title in delAd
        // and then against the stored text.
        String[] words = RemoteConfig.getInstance().getSensitiveWords().split("\\|");
        for (int i = 0; i < words.length; i++) {
            if (title.contains(words[i])) {
                return 1;
            }
        }
        String text = TTSDataManager.getInstance(this).getTextById(currentSong.loopCount);
        for (int i = 0; i < words.length; i++) {
            if (text.contains(words[i])) {
                return 1;
            }
        }
        // Text shorter than the configured minimum passes after only the local word checks.
        int minLength = RemoteConfig.getInstance().getMinCheckLength();
        if (text.length() < minLength) {
            TtsLogger.debug("sensitivityCheck", "Words to short, pass directly.");
            return 0;
        }
        if (!StringUtil.isEmptyText(sensitiveWord) && text.contains(sensitiveWord)) {
            return 1;
        }
        // Each voice provider has its own bit enabling the remote check
        int checkFlags = RemoteConfig.getInstance().getCheckFlags();
        // The anchor id comes from the first ';'-separated name. Enabling bits by id prefix: bd_
        // 1, tx_ 2, xzs_ 4, al_ 8, soft_ 0x10, sbc_ 0x20, als_ 0x40. Any other prefix returns 0.
        String id = AnchorManager.instance().getAnchorByName(currentSong.rawPcmFileName.split(";")[0]).getDetail().getAnchor().getId();
        if (id.contains("bd_")) {
            if ((checkFlags & 1) == 0) {
                return 0;
            }
        } else if (id.contains("xzs_")) {
            if ((checkFlags & 4) == 0) {
                return 0;
            }
        } else if (id.contains("al_")) {
            if ((checkFlags & 8) == 0) {
                return 0;
            }
        } else if (id.contains("als_")) {
            if ((checkFlags & 0x40) == 0) {
                return 0;
            }
        } else if (id.contains("tx_")) {
            if ((checkFlags & 2) == 0) {
                return 0;
            }
        } else if (id.contains("soft_")) {
            if ((checkFlags & 0x10) == 0) {
                return 0;
            }
        } else {
            if (!id.contains("sbc_")) {
                return 0;
            }
            if ((checkFlags & 0x20) == 0) {
                return 0;
            }
        }
        // Text sent to the remote check is capped at its first 5000 characters.
        return checkRemoteSensitivity(text.length() > 5000 ? text.substring(0, 5000) : text);
    }

    private int checkRemoteSensitivity(String sourceText) throws Exception {
        return 0;
    }

    /**
     * With no voiceId, it reopens the settings screen for the track. Otherwise it rebuilds the
     * editor state from the track: several ';'-separated voices go to the multi-voice editor, and
     * a single voice goes to the home editor. In every case playback is paused and this screen
     * closes.
     */
    private void reEdit() {
        if (StringUtil.isEmptyText(currentSong.voiceId)) {
            TTsSettingsActivity.launch(this, currentSong);
        } else {
            Intent intent = new Intent();
            String rawPcms[] = currentSong.rawPcmFileName.split(";");
            UserSettings.getInstance().clearMultiVoiceList();
            List<VoicePerson> voicePersonList = new ArrayList<>();
            FileUtil.createDir(PathConfig.tmpMusicDirPath());

            if (rawPcms.length > 1) {
                // voiceId holds one text segment per voice, split on "|&|"; segment i is paired
                // with voice name i, so both lists must line up.
                String inputs[] = currentSong.voiceId.split("\\|&\\|");
                for (int i = 0; i < inputs.length; i++) {
                    VoicePerson person = new VoicePerson();
                    // Names with this prefix are sound effects. The two prefix characters are
                    // removed to build the name and the mp3 path, while the duration probe reads
                    // the file named with the full entry.
                    if (rawPcms[i].startsWith("音效")) {
                        person.name = rawPcms[i].substring(2, rawPcms[i].length());
                        person.input = inputs[i];
                        person.type = 2;
                        person.setPath(PathConfig.musicDirPath() + person.name + ".mp3");
                        person.issvip = false;
                        person.playType = 0;
                        person.duration = AudioPlayer.probeDuration(PathConfig.musicDirPath() + rawPcms[i] + ".mp3") + "";
                    } else {
                        Anchor anchor = AnchorManager.instance().getAnchorByName(rawPcms[i]);
                        person.name = rawPcms[i];
                        person.input = inputs[i];
                        person.type = 0;
                        // An unknown anchor still produces an entry, but without id, icon or vip
                        // flag.
                        if (anchor != null) {
                            person.id = anchor.getDetail().getAnchor().getId();
                            person.iconUrl = anchor.getDetail().getAnchor().getIcon();
                            if (anchor.getDetail().getAnchor().getIssvip().equals("1")) {
                                person.issvip = true;
                            } else {
                                person.issvip = false;
                            }
                        }
                    }
                    voicePersonList.add(person);
                }

                UserSettings.getInstance().setMultiVoiceList(voicePersonList);
                intent.setClass(PlayActivity2.this, MuiltActivity2.class);
                intent.putExtra("index", 0);
                RxBus.get().post("refresh", new TagMessage("txtInput2"));
            } else {
                // Single voice: the anchor's id, name, vip and srt flags go into UserSettings, and
                // the text is cached under "cache" for the home editor.
                Anchor anchor = AnchorManager.instance().getAnchorByName(currentSong.rawPcmFileName);
                if (anchor != null) {
                    UserSettings.getInstance().setVoicePersonId(anchor.getDetail().getAnchor().getId());
                    UserSettings.getInstance().setVoicePersonName(anchor.getDetail().getAnchor().getName());
                    UserSettings.getInstance().setIsSVipVoicePerson(anchor.getDetail().getAnchor().getIssvip());
                    UserSettings.getInstance().setIsSrt(anchor.getDetail().getAnchor().getIssrt());
                }
                CacheStore.put(this, "cache", currentSong.voiceId);
                intent.setClass(PlayActivity2.this, HomeActivity.class);
                intent.putExtra("index", 0);
                RxBus.get().post("refresh", new TagMessage("txtInput"));
            }

            UserSettings.getInstance().setBackgroundMusicName(currentSong.singer);
            startActivity(intent);
        }
        // Runs on both branches, so the settings route also pauses playback and closes this
        // screen.
        RxBus.get().post("music", new com.galdarex.fishes.business.rxbus.TrackInfo("pause_music_pcm"));
        finish();
    }

    private void transcodeAudio() {
    }

    private void showBindPhoneDialog() {
        BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(this);
        bindPhoneDialog.setCallback(new DoneCallback() {
            @Override
            public void onDone() {
                // Posting MSG_SHARE runs share on the main thread once the phone binding is done.
                playHandler.sendEmptyMessage(MSG_SHARE);
            }
        });
        bindPhoneDialog.show();
    }

    private void share() {
        reviewHelper.share(this, currentSong, this::getCurrentTrack);
    }

    /**
     * Also removes every queued handler message, including the lyric tick and any deferred play.
     */
    private void onPlayPaused() {
        mCurDurTv.setText("00:00:00");
        mPlayIv.setImageResource(R.mipmap.icon_play2);
        playHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Format 0 and 1 open ExportActivity, while 2 exports to storage and copies a link.
     * verifyOrder gets a supplier for the track and runs doExport only when it lets the action
     * proceed.
     */
    private void requestExport(int format) {
        if (!CommonUtils.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            DialogHelper.showMessageDialog(this,
                    String.format("此功能需要将合成作品存储到存储卡，您已经禁用了存储卡权限，如需使用此功能，请在\"手机设置\"->\"应用\"->\"权限管理\"里面找到%s应用，打开存储卡使用权限！",
                            getString(R.string.app_name)));
            return;
        }
        TrackInfo track = currentSong;
        shareHelper.verifyOrder(this, track,
                this::getExportTrack,
                () -> doExport(format, track));
    }

    private TrackInfo getExportTrack() {
        return currentSong;
    }

    private void doExport(int format, TrackInfo track) {
        exportSong(format, track);
    }

    private void exportSong(int format, final TrackInfo track) {
        if (format != 2) {
            ExportActivity.startForTtsDataAt(this, "tts", format, track, false);
        } else {
            // The link export needs a local file at choiceMusic or checkStatus, unless playCount
            // is 5; otherwise it shows a tip and stops.
            if (!FileUtil.fileExists(track.choiceMusic) && !FileUtil.fileExists(track.checkStatus) && track.playCount != 5) {
                DialogHelper.showTipDialog(this, null, getResources().getString(R.string.file_not_exist));
                return;
            }
            ExportManager.getInstance(this).prepare(track)
                    .exportTrack("tts2", AudioExportHelper.ShareType.ExportToUStorage, new ExportManager.ExportStateCallback() {
                        @Override
                        public void onFinished(boolean success) {
                            // After a successful export, a refresh is posted and the track's
                            // pathUrl, or its path when pathUrl is empty, is copied to the
                            // clipboard.
                            if (success) {
                                RxBus.get().post("refresh", new TagMessage("export"));
                                if (!StringUtil.isEmptyText(track.pathUrl)) {
                                    ClipboardHelper.getInstance()
                                            .copyToClipboard(PlayActivity2.this, track.pathUrl);
                                } else {
                                    ClipboardHelper.getInstance()
                                            .copyToClipboard(PlayActivity2.this, track.path);
                                }
                            }
                        }

                        @Override
                        public void onSuccess(TrackInfo exported) {
                            // Does the same refresh and clipboard copy as onFinished with success
                            // true.
                            RxBus.get().post("refresh", new TagMessage("export"));
                            if (!StringUtil.isEmptyText(track.pathUrl)) {
                                ClipboardHelper.getInstance()
                                        .copyToClipboard(PlayActivity2.this, track.pathUrl);
                            } else {
                                ClipboardHelper.getInstance()
                                        .copyToClipboard(PlayActivity2.this, track.path);
                            }
                        }
                    });
        }
    }

}

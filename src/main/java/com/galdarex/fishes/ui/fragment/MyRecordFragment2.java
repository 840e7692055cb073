/*
 * Shows the locally saved TTS records in a list and lets the user loop-play, export, rename, edit,
 * delete or trim them. onCreateView binds the views, registers with RxBus and calls initList,
 * which loads the records from TTSDataManager into MyRecordAdapter and wires the adapter's play,
 * export and more callbacks. Playback runs through PlayerService and "music" RxBus events. The
 * looping row is kept in three places that must agree: playingIndex, adapter.playingPosition and
 * the CacheStore key "loop_index". "refresh" events reload or resync them. On resume or when
 * visible, syncPlayStatus fetches remote review states and writes any changes back to storage and
 * the list.
 */
package com.galdarex.fishes.ui.fragment;

import lib.log.core.Logger;

import com.google.gson.Gson;



import app.prefs.CacheStore;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.config.EventReporter;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.audio.export.ReviewStatus;
import com.galdarex.fishes.api.request.SampleListFetcher;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.bl.bizinterface.model.VoicePerson;
import com.galdarex.fishes.business.rxbus.PlayerService;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.dialog.MoreDialog;
import com.galdarex.fishes.ui.adapter.MyRecordAdapter;
import com.galdarex.fishes.ui.exportshare.ExportActivity;
import com.galdarex.fishes.ui.exportshare.PlaybackAccessChecker;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.play.PlayActivity2;
import com.galdarex.fishes.ui.tools.MuiltActivity2;
import com.galdarex.fishes.ui.tools.RemoveHeadTailActivity;
import com.galdarex.fishes.ui.tts.TTsSettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every path that stops playback resets all three copies of the playing row together so the
 * highlight and the stored loop index cannot drift apart.
 */
public class MyRecordFragment2 extends Fragment {
    @BindView(R.id.m_record_lv)
    ListView mRecordLv;
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_empty_ll)
    LinearLayout mEmptyLl;
    /**
     * Created on the first onMore and reused afterwards; its listener is replaced on each opening
     * so it captures the current row.
     */
    MoreDialog moreDialog;
    MyRecordAdapter adapter;
    ArrayList<TrackInfo> items = new ArrayList<>();
    /**
     * The row last acted on by play, export or edit; schedulePlay, openHome, exportSelected and
     * loopPlayer's supplier all read it.
     */
    TrackInfo selectedItem;
    /**
     * While true, a "play_finish" music event replays selectedItem; an item click and schedulePlay
     * both clear it.
     */
    boolean autoPlay;
    /**
     * Chosen in onMore from the track's playCount; when the anchor price lookup returns null, it
     * keeps its previous value.
     */
    int price;
    /**
     * Gates playback start and export on membership; onStop resets it.
     */
    private final PlaybackAccessChecker loopPlayer = new PlaybackAccessChecker();
    /**
     * Stops syncPlayStatus from starting a second request while one is in flight; the success and
     * both failure callbacks clear it on the UI thread.
     */
    private boolean loading;
    /**
     * Starts at -30000 so a first check passes the 30 s window: with elapsedRealtime at 5000, 5000
     * - (-30000) = 35000, which is not below 30000.
     */
    private long lastLoadTime = -30 * 1000;
    /**
     * User id of the last applied sync; the 30 s throttle only holds while the same user is signed
     * in.
     */
    private String lastPlayKey;

    /**
     * Adapter row being looped, or -1 for none.
     */
    int playingIndex = -1;
    private static final int MSG_PLAY_MUSIC = 4;
    private static final int MSG_RESERVED_5 = 5;
    private static final int MSG_RESERVED_6 = 6;


    /**
     * Created on the thread that builds the fragment, so delayed play messages from schedulePlay
     * run there.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Builds a "play_music_pcm" event: lyrics falls back to choiceMusic when checkStatus
            // is empty, and artist takes the local path, or pathUrl when path is empty.
            if (msg.what == MSG_PLAY_MUSIC) {
                TrackInfo track = (TrackInfo) msg.obj;
                com.galdarex.fishes.business.rxbus.TrackInfo info = new com.galdarex.fishes.business.rxbus.TrackInfo("play_music_pcm");
                info.lyrics = StringUtil.isEmptyText(track.checkStatus) ? track.choiceMusic : track.checkStatus;
                info.album = track.choiceMusic;
                info.genre = track.mixOldFileName;
                if (StringUtil.isEmptyText(track.path)) {
                    info.artist = track.pathUrl;
                } else {
                    info.artist = track.path;
                }

                info.playMode = 1;
                info.bitrate = 0;
                info.selected = true;
                // Math.toIntExact throws ArithmeticException if the rounded duration does not fit
                // in an int.
                info.trackNumber = Math.toIntExact(track.getRoundedDuration());
                RxBus.get().post("music", info);
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });


    /**
     * Returns early when autoGuestLogin reports it took over. Otherwise it stops any loop
     * playback, clears the highlight and opens PlayActivity2 with the tapped position.
     */
    @OnItemClick({R.id.m_record_lv})
    public void OnItemClick(int pos) {
        if (GuestLoginManager.getInstance().autoGuestLogin(requireActivity())) {
            return;
        }
        // Taps that land within 500 ms of the previous one are ignored.
        if (!CommonUtils.isDoubleClick(500)) {
            autoPlay = false;
            RxBus.get().post("refresh", new TagMessage("stop_play"));
            Intent intent = new Intent(getActivity(), PlayerService.class);
            getActivity().stopService(intent);
            adapter.playingPosition = -1;
            adapter.notifyDataSetChanged();
            List<TrackInfo> list = new ArrayList<>();
            Intent intent1 = new Intent(getActivity(), PlayActivity2.class);
            intent1.putExtra("data", (ArrayList<TrackInfo>) list);
            intent1.putExtra("pos", pos);
            startActivity(intent1);
        }
    }

    /**
     * An empty voiceId sends the row to the TTS settings screen. Otherwise rawPcmFileName holds
     * anchor names joined by ";": one name reopens the single-voice home screen, and several names
     * open the multi-voice editor.
     */
    private void editItem(int i) {
        selectedItem = items.get(i);
        if (StringUtil.isEmptyText(items.get(i).voiceId)) {
            TTsSettingsActivity.launch(getActivity(), items.get(i));
        } else {
            String[] anchors = selectedItem.rawPcmFileName.split(";");

            Logger.logJson(new Gson().toJson(anchors));
            if (anchors.length == 1) {
                //单人播报
                openHome();
            } else {
                Intent intent = new Intent();
                //多人播报
                intent.setClass(getActivity(), MuiltActivity2.class);
                // The pipes are escaped for the regex, so "a|&|b" splits into ["a","b"].
                // anchors[j] is read for each id, so the ids must not outnumber the anchor names.
                String[] ids = selectedItem.voiceId.split("\\|&\\|");
                List<VoicePerson> list = new ArrayList<>();
                for (int j = 0; j < ids.length; j++) {
                    VoicePerson person = new VoicePerson();
                    person.name = anchors[j];
                    person.input = ids[j];
                    // An unknown anchor gets the woman_1 icon and a fixed id. A known anchor whose
                    // icon is -1 gets the default avatar.
                    Anchor anchor = AnchorManager.instance().getAnchorByName(person.name);
                    if (anchor != null) {
                        int imageId = anchor.getIcon();
                        if (-1 != imageId) {
                            person.icon = anchor.getIcon();
                        } else {
                            person.icon = R.drawable.avatar_default;
                        }
                        person.id = anchor.getDetail().getAnchor().getId();
                    } else {
                        person.icon = R.drawable.woman_1;
                        person.id = "al_sijia";
                    }
                    list.add(person);
                }

                // The list is stored before "txtInput2" is posted so that subscribers reacting to
                // it read the new voices.
                UserSettings.getInstance().setMultiVoiceList(list);
                RxBus.get().post("refresh", new TagMessage("txtInput2"));
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the note dialog for the row. onSaveStart reloads every record ordered by time and
     * hands the fresh list to the adapter, so the renamed row shows up.
     */
    private void reviseItem(int i) {
        DialogHelper.showNoteSaveDialog(getActivity(), items.get(i), new DialogHelper.NoteCallback() {
            @Override
            public void onSaveStart() {
                items = TTSDataManager.getInstance(getActivity()).getAllRecordsByTime();
                adapter.setRecords(items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSaveCancel() {
            }

            @Override
            public void onSaved(String recordName) {
                // The new name is already in the list reloaded by onSaveStart.
            }
        });
    }

    /**
     * Copies selectedItem into a local so the export action uses the row chosen now. verifyOrder
     * separately receives a supplier that returns whatever is selected when it asks.
     */
    private void exportSelected() {
        TrackInfo trackInfo = selectedItem;
        loopPlayer.verifyOrder(getActivity(),
                trackInfo,
                this::getSelectedItem,
                () -> exportItem(trackInfo));
    }

    private void exportItem(TrackInfo trackInfo) {
        ExportActivity.startForTtsData(getActivity(), "tts", trackInfo);
    }

    private TrackInfo getSelectedItem() {
        return selectedItem;
    }

    /**
     * Out-of-range positions, such as one left over from a dialog after the list changed, are
     * ignored.
     */
    private void deleteItem(int i) {
        if (i >= items.size() || i < 0) {
            return;
        }
        // Playback stops and "loop_index" goes to -1 before removal, because the rows after the
        // deleted one shift down and a stored index would point at the wrong record.
        RxBus.get().post("refresh", new TagMessage("stop_play"));
        Intent intent = new Intent(getActivity(), PlayerService.class);
        requireActivity().stopService(intent);
        CacheStore.put(requireActivity(), "loop_index", -1);
        RxBus.get().post("refresh", new TagMessage("loop_status"));

        // The record is removed from storage first, then from the in-memory list.
        TTSDataManager.getInstance(getActivity()).deleteRecord(items.get(i));
        items.remove(i);
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts "home_index" and "tts_index" with total 0 and copies the first anchor's id, name, svip
     * and srt flags into UserSettings. It stores the trimmed voiceId under "cache", posts "anchor"
     * and "txtInput", then starts HomeActivity. An unknown anchor leaves the voice settings as
     * they were.
     */
    private void openHome() {
        TagMessage tagMessage = new TagMessage("home_index");
        tagMessage.total = 0;
        RxBus.get().post("refresh", tagMessage);

        TagMessage tagMessage1 = new TagMessage("tts_index");
        tagMessage1.total = 0;
        RxBus.get().post("refresh", tagMessage1);

        Intent intent = new Intent(getActivity(), HomeActivity.class);
        String voiceId = selectedItem.voiceId.trim();
        String[] anchors = selectedItem.rawPcmFileName.split(";");
        Anchor anchor = AnchorManager.instance().getAnchorByName(anchors[0]);
        if (anchor != null) {
            UserSettings.getInstance().setVoicePersonId(anchor.getDetail().getAnchor().getId());
            UserSettings.getInstance().setVoicePersonName(anchor.getDetail().getAnchor().getName());
            UserSettings.getInstance().setIsSVipVoicePerson(anchor.getDetail().getAnchor().getIssvip());
            UserSettings.getInstance().setIsSrt(anchor.getDetail().getAnchor().getIssrt());
        }
        UserSettings.getInstance().setBackgroundMusicName(selectedItem.singer);
        CacheStore.put(requireActivity(), "cache", voiceId);
        RxBus.get().post("refresh", new TagMessage("anchor"));
        RxBus.get().post("refresh", new TagMessage("txtInput"));
        startActivity(intent);
    }

    /**
     * Saves the looping row and clears autoPlay, then posts MSG_PLAY_MUSIC 500 ms later; onDestroy
     * drops any message still pending.
     */
    private void schedulePlay(TrackInfo trackInfo) {
        CacheStore.put(requireActivity(), "loop_index", playingIndex);
        autoPlay = false;

        Message message = new Message();
        message.what = MSG_PLAY_MUSIC;
        message.obj = trackInfo;
        handler.sendMessageDelayed(message, 500);
    }

    // Refreshes the review state of the current user's uploaded records, at most once per 30 seconds.
    private void syncPlayStatus() {
        // Only runs when no request is in flight, the fragment is resumed and visible, and the
        // view and adapter exist.
        if (loading || !isResumed() || !getUserVisibleHint() || getView() == null || adapter == null) {
            return;
        }
        String voicePersonId = AccountSession.userId;
        if (TextUtils.isEmpty(voicePersonId) || !AccountSession.getInstance().isLoggedIn()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Throttle example: for the same user, a last load at 100000 ms and now at 120000 ms gives
        // 20000 < 30000, so the call is skipped.
        if (TextUtils.equals(voicePersonId, lastPlayKey) && now - lastLoadTime < 30_000) {
            return;
        }
        // Snapshots the current user's uploaded rows, keyed by uploadStatus, which doubles as the
        // remote id. The value is musicVolumeRatio * 10 + loopTime, so type 2 and status 1 give
        // 21. If two rows share a key, the later row's value wins.
        Map<Integer, Integer> oldValues = new HashMap<>();
        for (TrackInfo item : items) {
            if (item.uploadStatus > 0 && TextUtils.equals(voicePersonId, item.mixPcmFileName)) {
                oldValues.put(item.uploadStatus, item.musicVolumeRatio * 10 + item.loopTime);
            }
        }
        // No request is made when this user has no uploaded rows.
        if (oldValues.isEmpty()) {
            return;
        }
        loading = true;
        // The activity and adapter are captured so the callback can post to the UI thread and
        // later detect that initList replaced the adapter.
        Activity activity = requireActivity();
        MyRecordAdapter currentAdapter = adapter;
        new SampleListFetcher(activity).fetchSampleList(new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // The response is parsed into a map by id before the work moves to the UI thread.
                Map<Integer, ReviewStatus> reviewStatusMap = ReviewStatus.mapById(result);
                activity.runOnUiThread(() -> updateReviewStatus(currentAdapter, voicePersonId, reviewStatusMap, oldValues, activity));
            }

            @Override
            public void onFailed(String message) {
                activity.runOnUiThread(() -> resetLoading());
            }

            @Override
            public void onFailed(String error, String failureMessage) {
                activity.runOnUiThread(() -> resetLoading());
            }

            private void updateReviewStatus(MyRecordAdapter currentAdapter,
                                            String requestUserId,
                                            Map<Integer, ReviewStatus> reviewStatusMap,
                                            Map<Integer, Integer> oldValues,
                                            Activity activity) {
                loading = false;
                // The result is dropped if the fragment paused, lost its view or rebuilt its
                // adapter while the request ran.
                if (!isResumed() || getView() == null || adapter != currentAdapter) {
                    return;
                }
                // The result is also dropped if the signed-in user changed during the request.
                if (!TextUtils.equals(requestUserId, AccountSession.userId)) {
                    return;
                }
                // The throttle stamp is set only here. After a failure the stamp is left alone, so
                // the next resume tries again.
                lastPlayKey = requestUserId;
                lastLoadTime = SystemClock.elapsedRealtime();
                boolean changed = false;
                for (TrackInfo item : items) {
                    ReviewStatus status = reviewStatusMap.get(item.uploadStatus);
                    Integer oldValue = oldValues.get(item.uploadStatus);
                    if (status == null || oldValue == null || !TextUtils.equals(requestUserId, item.mixPcmFileName)) {
                        continue;
                    }
                    // Skips rows whose status changed locally after the snapshot, so a stale
                    // server reply cannot overwrite them.
                    if (oldValue != item.musicVolumeRatio * 10 + item.loopTime) {
                        continue;
                    }
                    // Skips rows whose stored status already matches the server.
                    if (item.musicVolumeRatio == status.type && item.loopTime == status.checkStatus) {
                        continue;
                    }
                    // Storage is updated before the in-memory row, so a later reload from
                    // TTSDataManager shows the same values.
                    TTSDataManager.getInstance(activity).updateCheckStatus(
                            item.uploadStatus,
                            requestUserId,
                            status.type,
                            status.checkStatus
                    );
                    item.musicVolumeRatio = status.type;
                    item.loopTime = status.checkStatus;
                    changed = true;
                }
                if (changed) {
                    adapter.notifyDataSetChanged();
                }
            }

            private void resetLoading() {
                loading = false;
            }
        });
    }

    /**
     * Records load only when MANAGE_EXTERNAL_STORAGE is granted; otherwise the list stays empty
     * and the empty view shows.
     */
    private void initList() {

        CommonUtils.setStatusBarPadding(getActivity(), mRootLl);

        if (CommonUtils.hasPermission(getActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            items = TTSDataManager.getInstance(getActivity()).getAllRecordsByTime();
        }

        adapter = new MyRecordAdapter(getActivity());
        adapter.setRecords(items);
        // Restores the highlight from playingIndex.
        adapter.playingPosition = playingIndex;
        adapter.setListener(new MyRecordAdapter.OnRecordActionListener() {
            @Override
            public void onPlay(TrackInfo trackInfo, boolean playing, boolean start) {
                EventReporter.reportEventWithValue(getActivity(), "PlayLoop", "主播:" + trackInfo.rawPcmFileName);
                selectedItem = trackInfo;
                if (playing) {
                    RxBus.get().post("music", new com.galdarex.fishes.business.rxbus.TrackInfo("pause_music_pcm"));
                }
                playingIndex = adapter.playingPosition;
                if (start && !loopPlayer.checkMembershipOrPrompt(getActivity(), selectedItem, false)) {
                    playingIndex = -1;
                    CacheStore.put(requireActivity(), "loop_index", -1);
                    RxBus.get().post("refresh", new TagMessage("stop_play"));
                    requireActivity().stopService(new Intent(requireActivity(), PlayerService.class));
                    adapter.playingPosition = -1;
                    adapter.notifyDataSetChanged();
                    return;
                }
                if (start) {
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    getActivity().startService(intent);
                } else {
                    CacheStore.put(getActivity(), "loop_index", -1);
                    RxBus.get().post("refresh", new TagMessage("stop_play"));
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    getActivity().stopService(intent);
                }
                if (start) {
                    CacheStore.put(getActivity(), "loop_index", playingIndex);
                    schedulePlay(selectedItem);
                } else {
                    RxBus.get().post("music", new com.galdarex.fishes.business.rxbus.TrackInfo("pause_music_pcm"));
                }
            }

            @Override
            public void onExport(TrackInfo trackInfo) {
                if (GuestLoginManager.getInstance().autoGuestLogin(requireActivity())) {
                    return;
                }
                selectedItem = trackInfo;
                exportSelected();
            }

            @Override
            public void onMore(TrackInfo trackInfo, int position) {
                if (GuestLoginManager.getInstance().autoGuestLogin(requireActivity())) {
                    return;
                }
                // The price depends on playCount: 3 takes the remote record price, 5 takes the
                // track's size, and any other value takes the first entry of the anchor price
                // table.
                if (trackInfo.playCount == 3) {
                    price = RemoteConfig.getInstance().getRecordPrice();
                } else if (trackInfo.playCount == 5) {
                    price = trackInfo.size;
                } else {
                    int[] prices = AnchorManager.instance().getAnchorPriceById(trackInfo.rawPcmFileName, trackInfo.voicePerson);
                    if (prices != null) {
                        price = prices[0];
                    }

                }
                if (moreDialog == null) {
                    moreDialog = new MoreDialog(getActivity());
                }
                moreDialog.setPosition(position);
                moreDialog.setType("older");
                moreDialog.setListener(new MoreDialog.OptionSelectListener() {
                    @Override
                    public void onOptionSelected(String command, int position) {
                        // Each position comes from the dialog, set by setPosition above; "remove"
                        // opens the head/tail trimmer for the captured track.
                        if (command.equals("revise")) {
                            reviseItem(position);
                        } else if (command.equals("edit")) {
                            editItem(position);
                        } else if (command.equals("del")) {
                            deleteItem(position);
                        } else if (command.equals("remove")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), RemoveHeadTailActivity.class);
                            intent.putExtra("data", trackInfo);
                            startActivity(intent);
                        }
                    }
                });
                moreDialog.show();
            }
        });
        mRecordLv.setAdapter(adapter);
        mRecordLv.setEmptyView(mEmptyLl);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null root, so it is not attached here; the fragment
        // manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_my_record2, null);
        // Binding must come before initList, which uses mRecordLv, mRootLl and mEmptyLl.
        ButterKnife.bind(this, view);
        RxBus.get().register(this);
        initList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending play messages so none posts music events after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        RxBus.get().unregister(this);
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("refresh")
            }
    )
    public void onRefresh(TagMessage tagMessage) {
        // These tags reload the list from storage, and only while a view exists; "export" also
        // restores the playing row from "loop_index".
        if (tagMessage.tag.equals("save_file") || tagMessage.tag.equals("export") || tagMessage.tag.equals("updatacloud")) {
            if (isAdded() && getView() != null) {
                items = TTSDataManager.getInstance(getActivity()).getAllRecordsByTime();
                if (tagMessage.tag.equals("export")) {
                    playingIndex = (int) CacheStore.get(getActivity(), "loop_index", -1);
                    adapter.playingPosition = playingIndex;
                }
                adapter.setRecords(items);
                adapter.notifyDataSetChanged();
            }
        } else if (tagMessage.tag.equals("stop_play")) {
            RxBus.get().post("music", new com.galdarex.fishes.business.rxbus.TrackInfo("pause_music_pcm"));
            playingIndex = -1;
            adapter.playingPosition = -1;
            adapter.notifyDataSetChanged();
        } else if (tagMessage.tag.equals("loop_status")) {
            playingIndex = (int) CacheStore.get(getActivity(), "loop_index", -1);
            adapter.playingPosition = playingIndex;
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("music")
            }
    )
    public void onRefresh(com.galdarex.fishes.business.rxbus.TrackInfo musicEvent) {
        // On "play_finish" with autoPlay set, the selected track is rescheduled. If another finish
        // arrives within 1000 ms, a pause is posted first.
        if (musicEvent.key.equals("play_finish")) {
            if (autoPlay) {
                boolean clicked = CommonUtils.isDoubleClick(1000);
                if (clicked) {
                    RxBus.get().post("music", new com.galdarex.fishes.business.rxbus.TrackInfo("pause_music_pcm"));
                }
                schedulePlay(selectedItem);
            }
        } else if ("play_mp3_completion".equals(musicEvent.key)) {
            playingIndex = -1;
            adapter.playingPosition = -1;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (CommonUtils.hasPermission(getActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            CommonUtils.initAppData(getActivity());
            exportSelected();
        } else {
            ToastUtil.showToast(getActivity(), "本功能需要SD卡写入读取权限");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        syncPlayStatus();
    }

    @Override
    public void onStop() {
        // Resets the membership checker before the fragment stops.
        loopPlayer.reset();
        super.onStop();
    }

    @OnClick({R.id.m_make_sure_btn})
    public void onViewClicked() {
        // Opens the charge screen; taps within 800 ms of the last one are ignored.
        if (!CommonUtils.isDoubleClick(800)) {
            CommonUtils.openChargeActivity(getActivity(), 0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible triggers a sync; syncPlayStatus checks for itself that the fragment is
        // resumed and visible.
        if (isVisibleToUser) {
            syncPlayStatus();
        }
    }
}

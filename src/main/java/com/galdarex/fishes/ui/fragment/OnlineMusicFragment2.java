/*
 * Lists the background-music items of one category and lets the user pick one, downloading it and
 * converting it to an .mp3 copy when needed. Depending on downloadMode it then opens a cut dialog
 * or stores the choice in UserSettings directly. A tap passes through onItemClick (debounce, URL
 * and storage-permission checks, start or reuse a DownloadTask) into onPlayRequested. That method
 * saves the choice, shows a loading dialog and posts message 1000 to handler after 1000 ms;
 * message 2000 only hides the dialog. Results reach other screens as RxBus "refresh" events or as
 * activity results 1000 and 1001.
 */
package com.galdarex.fishes.ui.fragment;

import app.prefs.ToastUtil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.core.download.DownloadManager;
import com.galdarex.fishes.core.download.DownloadTask;
import com.galdarex.fishes.audio.callback.BooleanCallback;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.BgMusics;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.LoadingDialog;
import com.galdarex.fishes.dialog.MusicCutDialog;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.ui.adapter.MusicListAdapter;
import com.galdarex.fishes.ui.bgmusic.SelectMusicActivity;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;

import java.io.File;
import java.util.ArrayList;

public class OnlineMusicFragment2 extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, DownloadManager.DownloadListener, MusicListAdapter.MusicItemListener {

    View rootView;
    ListView listView;
    BgMusics.ItemsBean category;
    MusicListAdapter musicAdapter;
    TextView noMusicText;
    /**
     * Static, so it is shared by every instance. It is set when the adapter reports a non-manual
     * play request and read by onTaskProgress and onTaskFinished.
     */
    private static BgMusics.ItemsBean.ItemBean pendingItem;
    LoadingDialog loadingDialog;
    int downloadMode; // 0: open the cut dialog; otherwise apply the music directly

    MusicCutDialog musicDialog;

    /**
     * category and downloadMode are stored only in fields, not in the arguments Bundle, so they
     * hold values only on instances built through this method.
     */
    public static OnlineMusicFragment2 newInstance(BgMusics.ItemsBean category, int downloadMode) {
        OnlineMusicFragment2 fragment = new OnlineMusicFragment2();
        fragment.category = category;
        fragment.downloadMode = downloadMode;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_online, null);
        listView = rootView.findViewById(R.id.anchors_list);
        noMusicText = rootView.findViewById(R.id.m_no_music_tv);
        noMusicText.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        prepareItems();
        return rootView;
    }

    /**
     * The first call creates the adapter. Later calls reuse it with the new items and make it the
     * DownloadManager singleton's listener.
     */
    private void bindItems(BgMusics.ItemsBean category) {
        this.category = category;
        if (musicAdapter == null) {
            musicAdapter = new MusicListAdapter(category, getContext(), this, 0);
        } else {
            musicAdapter.setItems(category);
            DownloadManager.getInstance(requireContext()).listener = musicAdapter;
        }
        listView.setAdapter(musicAdapter);
    }

    void prepareItems() {
        if (category != null) {
            // typeid is compared as the string "1".
            if ("1".equals(category.getTypeid())) {
                // The synthetic free row is inserted at index 0 only once per category object.
                // This check stops repeat calls from stacking duplicates. An empty list also gets
                // the free row.
                if (category.getItem().isEmpty() || !category.getItem().get(0).getName().equals("免费音乐")) {
                    // The synthetic row has id "0" and score "0", so parsing its score later gives
                    // price 0. Its url is empty.
                    BgMusics.ItemsBean.ItemBean free = new BgMusics.ItemsBean.ItemBean();
                    free.setId("0");
                    free.setName("免费音乐");
                    free.setScore("0");
                    free.setSize("3.9");
                    free.setUrl("");
                    category.getItem().add(0, free);
                }
            }
        }

        bindItems(category);
    }

    @Override
    public void onPlayRequested(BgMusics.ItemsBean.ItemBean target, boolean manually) {
        // A non-manual request only records the item for the download callbacks; nothing is
        // played.
        if (!manually) {
            pendingItem = target;
            return;
        }
        boolean valid = DownloadManager.isValidUrl(target.getUrl());
        // An existing task is looked up only for a valid URL.
        DownloadTask oldTask = valid ? DownloadManager.getInstance(getActivity()).findTask(target.getUrl(), target.getName()) : null;

        // An item counts as the free row only when its URL is invalid and its name matches the
        // synthetic row's name.
        boolean free = !valid && "免费音乐".equals(target.getName());
        // With no known task and not the free row, the item cannot be played, so a failure toast
        // is shown.
        if (oldTask == null && !free) {
            ToastUtil.showToast(getActivity(), getString(R.string.下载失败));
            return;
        }
        // The choice is saved before decoding starts, so it stays in settings even if conversion
        // later fails.
        UserSettings.getInstance().setBackgroundMusicUrl(target.getUrl());
        UserSettings.getInstance().setBackgroundMusicName(target.getName());
        UserSettings.getInstance().setIsBackgroundMusic(true);

        // One loading dialog is created lazily and reused on later requests.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), getString(R.string.解码中));
        }
        loadingDialog.showDialog();

        // The free row skips download and conversion: a local task points at diamond.mp3 in the
        // music directory and goes to the handler after 1000 ms.
        if (free) {
            DownloadTask task = new DownloadTask();
            task.taskId = target.getId();
            // A non-numeric score makes Integer.parseInt throw NumberFormatException.
            task.price = Integer.parseInt(target.getScore());
            task.filePath = PathConfig.musicDirPath() + "diamond.mp3";
            task.url = target.getUrl();
            task.name = target.getName();
            task.size = target.getSize();
            task.source = DownloadTask.MusicSource.Raw;
            task.delayMs = 1000;

            Message message = new Message();
            message.what = 1000;
            message.obj = task;
            handler.sendMessageDelayed(message, 1000);
            return;
        }

        final DownloadTask task = oldTask;
        FileUtil.deleteFile(PathConfig.tmpMp3Path());
        // filePath is rewritten from the task name. For example, the name "Rain" gives input
        // "<musicDir>Rain", and conversion writes "<musicDir>Rain.mp3" next to it.
        task.filePath = PathConfig.musicDirPath() + task.name;
        File f = new File( task.filePath + ".mp3");

        // Conversion runs only when the .mp3 copy is missing, so an earlier result is reused.
        if (!f.exists()) {
            MediaProcessor.applyFilter(task.filePath, task.filePath+".mp3", new ResultCallback() {

                @Override
                public void onFailed(String taskLog) {
                    // This failure overload posts 2000 to hide the dialog. The two-argument
                    // overload below forwards to CallbackDispatcher instead and does not hide it.
                    handler.sendEmptyMessage(2000);
                }

                @Override
                public void onSuccess(String taskLog) {
                    Message message = new Message();
                    message.what = 1000;
                    message.obj = task;
                    handler.sendMessageDelayed(message, 1000);
                }

                @Override
                public void onFailed(String code, String message) {
                    CallbackDispatcher.notifyFailed(this, code, message);
                }
            });
        }
        else {
            Message message = new Message();
            message.what = 1000;
            message.obj = task;
            handler.sendMessageDelayed(message, 1000);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    // If the fragment is detached, the message is dropped before the dialog is
                    // hidden.
                    if (getActivity() == null) {
                        return;
                    }
                    if (loadingDialog != null) {
                        loadingDialog.hideDialog();
                    }
                    DownloadTask task = (DownloadTask) msg.obj;
                    // In mode 0, settings change again only when the cut dialog fires its
                    // callback.
                    if (downloadMode == 0) {
                            musicDialog = new MusicCutDialog(getActivity());
                            musicDialog.setMusicInfo(task);
                            musicDialog.setBooleanCallback(new BooleanCallback() {
                                @Override
                                public void onToggle(boolean hasAudio) {
                                    UserSettings.getInstance().setIsBackgroundMusic(true);
                                    RxBus.get().post("refresh", new TagMessage("music"));
                                }
                            });
                            musicDialog.show();
                    } else {
                        UserSettings.getInstance().setBackgroundMusicName(task.name);
                        // The stored path has the form "name;filePath", e.g.
                        // "Rain;<musicDir>Rain", where filePath lacks the .mp3 suffix.
                        UserSettings.getInstance().setBackgroundMusicPath(task.name + ";" + task.filePath);
                        UserSettings.getInstance().setIsBackgroundMusic(true);

                        // Subscribers to the "refresh" tag receive a "music" message and can
                        // reload the current selection.
                        RxBus.get().post("refresh", new TagMessage("music"));
                    }
                    break;
                case 2000:
                    if (loadingDialog != null) {
                        loadingDialog.hideDialog();
                    }
                    break;
            }
        }
    };

    /**
     * The position is ignored. The host activity must be a SelectMusicActivity or the cast throws;
     * the adapter's stopPlayback is queued there as a pending action.
     */
    @Override
    public void onPlayPosition(int position) {
        ((SelectMusicActivity) requireActivity()).setPendingAction(musicAdapter::stopPlayback);
    }

    @Override
    public void onTaskWaiting(DownloadTask task) {
    }

    @Override
    public void onTaskProgress(DownloadTask task, float percent) {
        // Progress is posted to the UI thread before the adapter is touched.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only progress for the task matching pendingItem reaches the adapter.
                if (pendingItem != null && task.taskId == pendingItem.getId()) {
                    musicAdapter.onDownloadProgress(task);
                }
            }
        });
    }

    @Override
    public void onTaskInfo(DownloadTask task, int vodaId, String title, String m3u8Url) {

    }

    @Override
    public void onTaskPaused(DownloadTask task) {

    }

    @Override
    public void onTaskFinished(DownloadTask task) {
        // Tasks are matched by URL here. A match stores the name, returns result 1001 and closes
        // the activity.
        if (pendingItem != null && task.url.equals(pendingItem.getUrl())) {
            UserSettings.getInstance().setBackgroundMusicName(pendingItem.getName());
            Intent intent = new Intent();
            getActivity().setResult(1001, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onQueueFull() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // This refresh runs before the debounce check, so a rejected repeat tap still redraws the
        // list.
        musicAdapter.notifyDataSetChanged();
        BgMusics.ItemsBean.ItemBean itemBean = category.getItem().get(position);

        // When CommonUtils.isDoubleClick(1000) returns true, the tap is dropped.
        if (CommonUtils.isDoubleClick(1000)) {
            return;
        }
        boolean valid = DownloadManager.isValidUrl(itemBean.getUrl());
        if (!valid && !"免费音乐".equals(itemBean.getName())) {
            ToastUtil.showToast(getActivity(), getString(R.string.下载失败));
            return;
        }
        // Without MANAGE_EXTERNAL_STORAGE, the permission screen opens with one explanation and
        // the tap ends, so the user must tap again after granting it.
        if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            ArrayList<String> permissionDescriptions = new ArrayList<>();
            permissionDescriptions.add("存储权限用于读取、保存音乐等数据，请同意授予权限!");
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            CommonUtils.startPermissionActivity(getActivity(), permissionDescriptions, permissions);
            return;
        }

        // An invalid URL can only reach here for the free row, which is played directly.
        if (!valid) {
            onPlayRequested(itemBean, true);

        } else {
            DownloadManager manager = DownloadManager.getInstance(this.getContext());

            // An existing finished task is played at once. A new task or an unfinished existing
            // one is passed to startTask.
            DownloadTask task = manager.findTask(itemBean.getUrl(), itemBean.getName());
            if (task == null) {
                task = new DownloadTask();
                task.taskId = itemBean.getId();
                task.price = Integer.parseInt(itemBean.getScore());
                task.filePath = PathConfig.musicDirPath() + itemBean.getName();
                task.url = itemBean.getUrl();
                task.name = itemBean.getName();
                task.size = itemBean.getSize();
            } else if (task.state == DownloadTask.DownloadState.Finished) {
                onPlayRequested(itemBean, true);
                return;
            }
            manager.startTask(task);
        }
    }

    @Override
    public void onItemClicked(BgMusics.ItemsBean.ItemBean itemBean) {
        UserSettings.getInstance().setBackgroundMusicName(itemBean.getName());
        UserSettings.getInstance().setIsBackgroundMusic(true);
        Intent intent = new Intent();
        getActivity().setResult(1001, intent);
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                Intent intent = new Intent();
                getActivity().setResult(1000, intent);
                getActivity().finish();
                break;
            // The no-music text clears the selected name, turns background music off and
            // broadcasts a refresh.
            case R.id.m_no_music_tv:
                UserSettings.getInstance().setBackgroundMusicName("");
                UserSettings.getInstance().setIsBackgroundMusic(false);
                RxBus.get().post("refresh", new TagMessage("music"));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing the dialog and clearing handler messages stops the delayed 1000 and 2000
        // messages from acting after the view is gone.
        if (musicDialog != null) {
            musicDialog.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
    }
}

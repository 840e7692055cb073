/*
 * Shows the sound effects of one category, named by the "type" argument and loaded asynchronously
 * by SoundEffectLoader. Tapping a row checks storage permission and a one-second click guard. It
 * then starts, resumes or completes a download through the DownloadManager singleton, with this
 * fragment registered as its listener. Progress appears as a percentage in the loading overlay. A
 * finished download is posted on the RxBus "refresh" tag as a "sound_effect" message, and the host
 * activity is then closed.
 */
package com.galdarex.fishes.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.ToastUtil;
import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.core.download.DownloadManager;
import com.galdarex.fishes.core.download.DownloadTask;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.bizinterface.model.SoundEffectBean;
import com.galdarex.fishes.ui.adapter.SoundEffectAdapter;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.SoundEffectLoader;

import java.util.ArrayList;
import java.util.List;

public class SoundEffectFragment extends BaseImmersionFragment implements DownloadManager.DownloadListener {
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * The adapter and the load callback share this one list, so it is refilled in place rather
     * than replaced.
     */
    List<SoundEffectBean> sounds = new ArrayList<>();
    SoundEffectAdapter adapter;
    String soundType;

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new SoundEffectAdapter(requireContext());
        adapter.setData(sounds);

        adapter.setOnItemClickListener((parent, itemView, position) -> {
            onItemClicked(parent, itemView, position);
        });

        recyclerView.setAdapter(adapter);
        // The manager holds a single listener, so this fragment receives the callbacks for every
        // task it starts or resumes.
        DownloadManager.getInstance(getActivity()).setListener(this);
    }

    private void loadSounds() {
        Bundle arguments = getArguments();
        soundType = arguments.getString("type");
        // If loading fails, the list keeps whatever it held before, which is empty on first load.
        SoundEffectLoader.getInstance().loadSounds(soundType, new SoundEffectLoader.SoundLoadCallback() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onLoaded(List<SoundEffectBean> list) {
                sounds.clear();
                sounds.addAll(list);
                // The callback can arrive before the adapter is built, hence the null check.
                if (adapter != null) {
                    adapter.setData(sounds);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoadFail() {
            }
        });
    }

    private void onItemClicked(RecyclerView parent, View itemView, int position) {
        SoundEffectBean info = adapter.getItem(position);

        if (!PermissionUtil.hasPermission(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            ArrayList<String> tips = new ArrayList<>();
            tips.add("存储权限用于保存用户下载音效，请同意授予权限!");
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add("android.permission.MANAGE_EXTERNAL_STORAGE");
            CommonUtils.startPermissionActivity(getActivity(), tips, permissions);
            return;
        }
        // Ignore repeated clicks within one second
        if (!CommonUtils.isDoubleClick(1000)) {
            // An existing task is matched by URL plus the space-free name, so tapping the same
            // effect again reuses its task instead of downloading it a second time.
            DownloadTask task = DownloadManager.getInstance(getActivity()).findTask(info.getUrlPath(), info.getRemoveSpacesSoundName());
            if (task == null) {
                task = new DownloadTask();
                task.taskId = "" + info.getId();
                // The file name has spaces removed and lives under the shared music directory.
                task.filePath = PathConfig.musicDirPath() + info.getRemoveSpacesSoundName();
                task.url = info.getUrlPath();
                task.name = info.getRemoveSpacesSoundName();
                task.duration = "" + info.getDuration();
                DownloadManager.getInstance(getActivity()).startTask(task);
            } else {
                switch (task.state) {
                    case Finished:
                        // An already downloaded file goes straight through the completion path,
                        // which posts it and closes the activity without downloading again.
                        onTaskFinished(task);
                        break;
                    default:
                        DownloadManager.getInstance(getActivity()).switchToTask(task);
                        break;
                }
            }
        } else {
            ToastUtil.showToast(getActivity(), getString(R.string.请不要快速点击));
        }

        // This runs on both the debounced and the accepted path, but not when the permission
        // screen was opened.
        adapter.refreshItem(position);
    }

    public static SoundEffectFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        SoundEffectFragment fragment = new SoundEffectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onTaskProgress(DownloadTask task, float speed) {
        // Shows whole percent of bytes received. For example, progress 512 of totalSize 2048 gives
        // 512 * 100 / 2048 = 25, displayed as 25%.
        showLoading(String.format("已下载(%.0f%%)", task.progress * 100.0F / task.totalSize));
    }

    @Override
    public void onTaskInfo(DownloadTask task, int code, String msg, String key) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recycler_view, null);
        initRecyclerView();
        loadSounds();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permission is checked again rather than trusting grantResults, and app data is
        // initialised only once access is present.
        if (CommonUtils.hasPermission(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            CommonUtils.initAppData(getActivity());
        } else {
            ToastUtil.showToast(getActivity(), "本功能需要SD卡写入读取权限");
        }
    }

    @Override
    public void onTaskFinished(DownloadTask task) {
        hideLoading();
        TagMessage msg = new TagMessage("sound_effect");
        msg.setCloudRecord(task);
        RxBus.get().post("refresh", msg);

        // getActivity() is null once the fragment is detached, which can happen if the download
        // finishes after the screen has closed.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onTaskPaused(DownloadTask task) {
    }

    @Override
    public void onTaskWaiting(DownloadTask task) {
    }

    @Override
    public void onQueueFull() {
    }
}

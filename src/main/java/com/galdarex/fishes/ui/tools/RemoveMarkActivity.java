/*
 * Screen that takes a pasted short-video share link, has ModelLoader parse it, downloads the
 * returned video into a per-task temp folder, then lets the user name the file before handing it
 * to ExportActivity. startParse passes a series of gates, creates a DownloadTask and makes it
 * pendingTask. The parse callback, the download callback and a 300-second timeout all post back to
 * the main thread and act only while that same task is still pendingTask. Each step rechecks
 * through checkTaskValid that the account key and the input text are unchanged, and any change,
 * stop or failure goes through cancelPending. A parsed download URL is kept in cachedResult and a
 * finished download in lastTask, so tapping again with the same link and account skips the limit
 * check and parse, or opens the rename dialog directly.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.AudioTimeUtils;
import app.prefs.CacheStore;
import app.prefs.ToastUtil;

import okhttp3.Call;
import okhttp3.HttpUrl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.ClipboardHelper;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.api.request.ModelLoader;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.dialog.VipPayDialog;
import com.galdarex.fishes.ui.exportshare.ExportActivity;

import text.util.chars.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class RemoveMarkActivity extends AudioBaseActivity {
    /**
     * Set to the work folder name of the task whose download last finished.
     */
    String videoFileName;
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;

    @BindView(R.id.tv_copy_url)
    TextView mTvCopyUrl;
    String pendingUrl = "";
    String copiedUrl;
    /**
     * Rename dialog currently open; while it shows, startParse and a second showRenameDialog do
     * nothing.
     */
    private AlertDialog noteDialog;

    /**
     * Network callbacks post here so task state and views are only touched on the main thread;
     * timeouts also run here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VideoDownloader downloader = new VideoDownloader();

    /**
     * Every task created by this activity, never removed, so onDestroy can delete whatever files
     * they left behind.
     */
    private final List<DownloadTask> tasks = new ArrayList<>();

    private boolean started;
    private boolean destroyed;

    private CachedResult cachedResult;
    /**
     * The single in-flight task, null when idle; callbacks compare against it by identity to drop
     * results from cancelled or replaced tasks.
     */
    private DownloadTask pendingTask;
    private DownloadTask lastTask;

    /**
     * Returns silently if the screen is inactive, the account key or input changed, charge
     * availability is lost, or a dialog is already open; the title field starts as a compact
     * timestamp.
     */
    private void showRenameDialog(DownloadTask task) {
        if (!isActive() || !task.userKey.equals(getUserKey()) || !task.shareUrl.equals(getInputUrl())) return;
        if (!ChargeCache.getInstance().checkAvailability()) return;
        if (noteDialog != null && noteDialog.isShowing()) return;

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_note, null);
        EditText title = view.findViewById(R.id.titleId);
        EditText desc = view.findViewById(R.id.descId);
        title.setText(AudioTimeUtils.getCompactTimestamp());
        desc.setText(getString(R.string.app_name) + "-专业配音服务软件");

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
        noteDialog = alertDialog;
        // The local dialog is passed so that dismissing an older dialog cannot clear a newer
        // noteDialog.
        alertDialog.setOnDismissListener(dialog -> onNoteDialogDismissed(alertDialog, dialog));

        view.findViewById(R.id.m_close_iv).setOnClickListener(v -> alertDialog.dismiss());
        view.findViewById(R.id.m_sure_tv).setOnClickListener(v -> onConfirmRename(task, alertDialog, title, desc, v));

        alertDialog.show();
        // The custom view is set after show() so it replaces the content the dialog installs, and
        // the width is 90% of the screen, e.g. 1080 pixels gives 972.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setContentView(view);
            alertDialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private String getInputUrl() {
        return mTvCopyUrl.getText().toString().trim();
    }

    /**
     * Failures for a task that is no longer pending are ignored, so a late callback cannot close
     * the current loading dialog or show a stale toast.
     */
    private void onTaskFailed(DownloadTask task, String message) {
        if (pendingTask != task) return;

        cancelPending();
        if (isActive()) showToast(message);
    }

    /**
     * Files are left alone while the downloader may still write them or after export has taken
     * them; the folder delete only succeeds once both files are gone.
     */
    private static void deleteTaskFiles(DownloadTask task) {
        if (task.downloading || task.exported) return;

        new File(task.workDir, "video.part").delete();
        new File(task.workDir, "video.mp4").delete();
        task.workDir.delete();
    }

    private void showVipDialog() {
        VipPayDialog dialog = new VipPayDialog(this);
        dialog.setData(
                getString(R.string.该功能是会员专享),
                getString(R.string.开通超级会员后),
                1
        );
        dialog.show();
    }

    @OnClick({R.id.m_back_iv, R.id.play_layout, R.id.tv_copy_url})
    public void OnClick(View view) {
        if (view.getId() == R.id.m_back_iv) {
            finish();
        } else if (view.getId() == R.id.play_layout) {
            startParse();
        } else if (view.getId() == R.id.tv_copy_url) {
            ClipboardHelper.getInstance().checkClipboard(this, this::onPasteUrl);
        }
    }

    /**
     * setText also fires the TextWatcher set in initView, which cancels any pending task.
     */
    private void onPasteUrl(String pasteText) {
        if (!isActive()) return;
        if (TextUtils.isEmpty(pasteText)) {
            ToastUtil.showToast(this, "剪贴板没有文本");
            return;
        }
        cachedResult = null;
        copiedUrl = pasteText;
        mTvCopyUrl.setText(pasteText);
    }

    /**
     * Gates run in order: idle and no open dialog, non-empty input that is not the placeholder
     * text, VipGate, login, storage permission, charge availability.
     */
    public void startParse() {
        if (!isActive() || pendingTask != null) return;
        if (noteDialog != null && noteDialog.isShowing()) return;

        String shareUrl = getInputUrl();
        if (shareUrl.isEmpty() || getString(R.string.粘贴复制短视频链接).equals(shareUrl)) {
            showToast(getString(R.string.请先设置视频地址));
            return;
        }

        // A true result from VipGate.runIfAllowed ends this attempt.
        if (VipGate.runIfAllowed(this, this::showVipDialog)) return;

        if (!AccountSession.getInstance().isLoggedIn()) {
            CommonUtils.goToLogin(this);
            return;
        }

        if (!PermissionUtil.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<String> permissions = new ArrayList<>();
            titles.add("存储权限用于保存视频文件，请同意授予权限!");
            permissions.add("android.permission.MANAGE_EXTERNAL_STORAGE");
            CommonUtils.startPermissionActivity(this, titles, permissions);
            return;
        }

        if (!ChargeCache.getInstance().checkAvailability()) {
            showVipDialog();
            return;
        }

        String userKey = getUserKey();
        // The same link and account with a non-empty finished file reopens the rename dialog
        // without parsing or downloading again.
        DownloadTask existingTask = lastTask;
        if (existingTask != null
                && existingTask.shareUrl.equals(shareUrl)
                && existingTask.userKey.equals(userKey)
                && existingTask.videoFile != null
                && existingTask.videoFile.isFile()
                && existingTask.videoFile.length() > 0) {
            showRenameDialog(existingTask);
            return;
        }

        boolean hasParsedUrl = cachedResult != null
                && cachedResult.shareUrl.equals(shareUrl)
                && cachedResult.userKey.equals(userKey);
        if (!hasParsedUrl) {
            // 同一链接已解析过时不再检查次数限制
            if (CommonUtils.checkWatermarkLimit(this, this)) return;
        }

        DownloadTask task = new DownloadTask(shareUrl, userKey);
        pendingTask = task;
        tasks.add(task);
        pendingUrl = shareUrl;
        task.timeoutRunnable = () -> onTaskTimeout(task);
        // 300_000 ms is five minutes; onTaskTimeout only acts if this task is still pending.
        mainHandler.postDelayed(task.timeoutRunnable, 300_000);

        showLoadingDialog(getString(R.string.解析中));
        // Cancelling the loading dialog stops the task through the same path as a failure.
        loadingDialog6.setCancelAction(this::cancelPending);

        // A cached URL for this link and account goes straight to download, with parsed set so a
        // stray parse result is ignored.
        if (hasParsedUrl) {
            task.parsed = true;
            startDownload(task, cachedResult.downloadUrl);
            return;
        }

        try {
            new ModelLoader(getApplicationContext()).fetchUrl(shareUrl, new ParseCallback(this, task));
        } catch (Exception e) {
            onTaskFailed(task, getString(R.string.解析失败));
        }
    }

    private void handleParseResult(DownloadTask task, String body) {
        // parsed guards against a second success callback for the same task.
        if (!checkTaskValid(task) || task.parsed) return;
        task.parsed = true;

        try {
            JSONObject json = new JSONObject(body);
            if (!"200".equals(json.optString("code"))) {
                onTaskFailed(task, getString(R.string.去水印失败));
                return;
            }

            // The RemoveWatermark counter rises once the code is "200", before the URL itself is
            // checked.
            int usedTimes = (int) CacheStore.get(this, "RemoveWatermark", 0);
            CacheStore.put(this, "RemoveWatermark", usedTimes + 1);

            JSONObject data = json.optJSONObject("data");
            String rawUrl = data == null ? null : data.optString("url");
            // A missing data object or an unparseable url yields null and fails the task.
            HttpUrl downloadUrl = rawUrl == null ? null : HttpUrl.parse(rawUrl);
            if (downloadUrl == null) {
                onTaskFailed(task, getString(R.string.去水印失败));
                return;
            }

            cachedResult = new CachedResult(task.shareUrl, task.userKey, downloadUrl.toString());
            startDownload(task, cachedResult.downloadUrl);
        } catch (Exception e) {
            onTaskFailed(task, getString(R.string.去水印失败));
        }
    }

    /**
     * Static with a WeakReference so a pending request does not keep the activity alive; results
     * may arrive on any thread and are posted to mainHandler.
     */
    private static final class ParseCallback implements ResultCallback {
        final WeakReference<RemoveMarkActivity> activityRef;
        final DownloadTask task;

        ParseCallback(RemoveMarkActivity activity, DownloadTask task) {
            this.activityRef = new WeakReference<>(activity);
            this.task = task;
        }

        @Override
        public void onFailed(String code, String msg) {
            // The error code is dropped; both failure forms end in the same message.
            onFailed(msg);
        }

        @Override
        public void onFailed(String msg) {
            RemoveMarkActivity activity = activityRef.get();
            if (activity != null) activity.mainHandler.post(() -> notifyParseFailed(activity));
        }

        @Override
        public void onSuccess(String body) {
            RemoveMarkActivity activity = activityRef.get();
            if (activity != null) activity.mainHandler.post(() -> notifyParseSuccess(activity, body));
        }

        private void notifyParseFailed(RemoveMarkActivity activity) {
            activity.onTaskFailed(task, activity.getString(R.string.解析失败));
        }

        private void notifyParseSuccess(RemoveMarkActivity activity, String body) {
            activity.handleParseResult(task, body);
        }

    }

    /**
     * Stale tasks return false with no side effect; a changed account or input cancels the task
     * silently, and lost charge availability cancels it with a toast.
     */
    private boolean checkTaskValid(DownloadTask task) {
        if (!isActive() || pendingTask != task) return false;
        if (!task.userKey.equals(getUserKey()) || !task.shareUrl.equals(getInputUrl())) {
            cancelPending();
            return false;
        }
        if (!ChargeCache.getInstance().checkAvailability()) {
            cancelPending();
            showToast("会员状态已变化，请重新操作");
            return false;
        }
        return true;
    }

    private boolean isActive() {
        // started is false between onStop and onStart, so work after the screen leaves the
        // foreground is dropped.
        return started && !destroyed && !isFinishing() && !isDestroyed();
    }

    /**
     * Any change in user id, guest id, session id or stored token produces a different key, which
     * invalidates tasks, cachedResult and the rename dialog.
     */
    private String getUserKey() {
        return AccountSession.userId + "\n"
                + AccountSession.getInstance().guestId + "\n"
                + AccountSession.sessionId + "\n"
                + CacheStore.get(this, "access_token", "");
    }

    private void startDownload(DownloadTask task, String downloadUrl) {
        if (!checkTaskValid(task)) return;
        loadingDialog6.setLoadingText("下载中...");
        // Set before the call so cancelPending and onDestroy leave files that the downloader may
        // still be writing.
        task.downloading = true;
        WeakReference<RemoveMarkActivity> activityRef = new WeakReference<>(this);
        try {
            task.download = downloader.download(downloadUrl, task.workDir, (videoFile, error) -> {
                // Cleared on the callback's thread before posting, so the cleanup below can delete
                // the files.
                task.downloading = false;
                RemoveMarkActivity activity = activityRef.get();
                // With the activity gone there is nothing to report, so only the files are
                // removed.
                if (activity == null) {
                    deleteTaskFiles(task);
                    return;
                }
                activity.mainHandler.post(() -> {
                    if (!activity.checkTaskValid(task)) {
                        deleteTaskFiles(task);
                        return;
                    }
                    if (error != null) {
                        activity.onTaskFailed(task, activity.getString(R.string.下载失败));
                        return;
                    }
                    task.videoFile = videoFile;
                    // Clearing pendingTask first makes any later failure or timeout for this task
                    // a no-op.
                    activity.pendingTask = null;
                    activity.cancelTimeout(task);
                    activity.lastTask = task;
                    activity.videoFileName = task.workDir.getName();
                    activity.dismissLoadingDialog();
                    ToastUtil.showToast(activity, activity.getString(R.string.去水印成功));
                    activity.showRenameDialog(task);
                });
            });
        } catch (Exception e) {
            task.downloading = false;
            onTaskFailed(task, getString(R.string.下载失败));
        }
    }

    private void cancelTimeout(DownloadTask task) {
        if (task.timeoutRunnable != null) mainHandler.removeCallbacks(task.timeoutRunnable);
        task.timeoutRunnable = null;
    }

    private void onTaskTimeout(DownloadTask task) {
        onTaskFailed(task, "处理超时，请重试");
    }

    private void onNoteDialogDismissed(AlertDialog alertDialog, DialogInterface dialog) {
        if (noteDialog == alertDialog) noteDialog = null;
    }

    /**
     * pendingTask is cleared before cancelling so callbacks raised by the cancel see a stale task;
     * the loading dialog is dismissed even when nothing was pending.
     */
    private void cancelPending() {
        DownloadTask task = pendingTask;
        pendingTask = null;
        if (task != null) {
            cancelTimeout(task);
            if (task.download != null) task.download.cancel();
            // A still-downloading task keeps its files here; its download callback deletes them
            // when checkTaskValid then fails.
            deleteTaskFiles(task);
        }
        dismissLoadingDialog();
    }

    /**
     * Repeats the account, input and charge checks because they can change while the dialog is
     * open; an empty or already used name keeps the dialog open.
     */
    private void onConfirmRename(DownloadTask task, AlertDialog alertDialog, EditText title, EditText desc, View view) {
        if (!isActive() || !task.userKey.equals(getUserKey()) || !task.shareUrl.equals(getInputUrl())) {
            alertDialog.dismiss();
            showToast("输入或账号已变化，请重新操作");
            return;
        }
        if (!ChargeCache.getInstance().checkAvailability()) {
            alertDialog.dismiss();
            showVipDialog();
            return;
        }
        if (task.videoFile == null || !task.videoFile.isFile() || task.videoFile.length() == 0) {
            alertDialog.dismiss();
            showToast("视频文件不存在，请重试");
            return;
        }
        // 清理文件名并去掉所有空白
        String fileNameStr = StringUtil.stripSymbols(title.getText().toString()).replaceAll("\\s", "");
        if (fileNameStr.isEmpty()) {
            showToast("请输入文件名");
            return;
        }
        // A name is refused if an .mp4 with it already exists in either the tools folder or the
        // app folder.
        if (new File(PathConfig.externalToolsDirPath(), fileNameStr + ".mp4").exists()
                || new File(PathConfig.externalAppDirPath(), fileNameStr + ".mp4").exists()) {
            showToast("文件名已存在，请换个名称");
            return;
        }
        TrackInfo trackInfo = new TrackInfo();
        trackInfo.isMp3Purchased = true;
        trackInfo.isMp4Purchased = true;
        trackInfo.choiceMusic = "去水印";
        // The downloaded file path is passed in checkStatus, and the cleaned name in delAd and,
        // with .mp4 appended, in anchorCollection.
        trackInfo.checkStatus = task.videoFile.getPath();
        trackInfo.delAd = fileNameStr;
        trackInfo.mixFileName = desc.getText().toString();
        trackInfo.anchorCollection = fileNameStr + ".mp4";
        trackInfo.fileFormat = "mp4";
        trackInfo.voiceId = "去水印";
        // Marked before starting export so later cleanup keeps the file ExportActivity will read.
        task.exported = true;
        ExportActivity.startForTtsData(this, "tools_video", trackInfo);
        alertDialog.dismiss();
    }

    /**
     * Each task gets its own work folder under the temp directory named with a random UUID, so
     * tasks never share files.
     */
    private static final class DownloadTask {
        final String shareUrl;
        final String userKey;
        final File workDir;
        Call download;
        File videoFile;
        Runnable timeoutRunnable;
        /**
         * Volatile because the download callback writes it off the main thread while the main
         * thread reads it.
         */
        volatile boolean downloading;
        boolean parsed;
        boolean exported;

        DownloadTask(String shareUrl, String userKey) {
            this.shareUrl = shareUrl;
            this.userKey = userKey;
            this.workDir = new File(PathConfig.tmpDirPath(), "watermark-" + UUID.randomUUID());
        }
    }

    /**
     * Download URL from a successful parse, reused only for the same link and account key.
     */
    private static final class CachedResult {
        final String shareUrl;
        final String userKey;
        final String downloadUrl;

        CachedResult(String shareUrl, String userKey, String downloadUrl) {
            this.shareUrl = shareUrl;
            this.userKey = userKey;
            this.downloadUrl = downloadUrl;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remove_watermark;
    }

    @Override
    protected void initView() {
        mTitleTv.setText(R.string.短视频去水印);
        CommonUtils.setStatusBarPadding(this, mRootLl);
        // 输入框内容变化时清除缓存结果并停止当前任务
        mTvCopyUrl.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                cachedResult = null;
                cancelPending();
            }
            @Override public void afterTextChanged(android.text.Editable s) {}
        });
    }

    @Override
    protected void onDestroy() {
        // Set first so callbacks posted later fail isActive; then every task's files are deleted
        // unless still downloading or exported.
        destroyed = true;
        cancelPending();
        if (noteDialog != null) noteDialog.dismiss();
        for (DownloadTask task : tasks) deleteTaskFiles(task);
        super.onDestroy();
    }

    @Override
    protected boolean shouldClearCacheOnDestroy() {
        return false;
    }

    @Override
    protected void onStop() {
        // Leaving the screen cancels work and closes the rename dialog; the user must tap again on
        // return.
        started = false;
        cancelPending();
        if (noteDialog != null) noteDialog.dismiss();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }
}

/*
 * Lets the user pick one video, shows its MD5 and plays it, then on confirm copies the file into
 * app storage while hashing both source and copy, and passes the copy to the export screen. Each
 * pick or confirm becomes an Md5Task that runs on its own background thread and reports back
 * through the main-thread handler. A result is accepted only if its task is still processingTask
 * and its session key and source path still match the current state. processingTask, doneTask,
 * confirmDialog and pendingKey are shared state that cancelProcessing, onStop and onDestroy reset.
 * Temporary outputs are deleted by cleanupTask unless a worker or the export screen still uses
 * them.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.ChannelConfig;
import app.prefs.StringUtil;
import app.prefs.NameSanitizer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.my.widget.GradientView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.dialog.DeprecatedDialog;
import com.galdarex.fishes.ui.exportshare.ExportActivity;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.ElapsedTimerHandler;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.LiliIlll.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AudioMd5Activity extends AudioBaseActivity implements ElapsedTimerHandler.TickListener {
    private static final int REQ_PICK_VIDEO = 66;
    /**
     * 5 * 60 * 1000 = 300000 ms; if a worker has not reported back by then, onTaskTimeout cancels
     * it.
     */
    private static final long TASK_TIMEOUT_MS = 5 * 60 * 1000L;

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_md5_tv)
    TextView mMd5Tv;
    @BindView(R.id.seekbar)
    SeekBar mSeekBar;
    @BindView(R.id.play_img)
    ImageView mPlayImg;
    @BindView(R.id.tv_position)
    TextView mCurrentTimeTv;
    @BindView(R.id.tv_duration)
    TextView mEndTimeTv;
    @BindView(R.id.videoView)
    VideoView videoView;
    @BindView(R.id.tv_old_md5)
    TextView mTvOldMD5;
    @BindView(R.id.tv_new_md5)
    TextView mTvNewMD5;
    @BindView(R.id.confirm)
    GradientView confirm;

    private ElapsedTimerHandler playbackController;
    private AlertDialog confirmDialog;
    private boolean started;
    private boolean destroyed;
    /**
     * The one task whose result will be accepted; while it is non-null, play and confirm taps are
     * ignored.
     */
    private Md5Task processingTask;
    /**
     * Last successful confirm task, so a repeated confirm on the same video can reopen the dialog
     * without copying again; cleared when a new video is picked.
     */
    private Md5Task doneTask;
    /**
     * Session key captured when the picker opens; onActivityResult consumes it and drops the pick
     * if the account changed in between.
     */
    private String pendingKey;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every task started by this activity, so onActivityResult can clear each exporting flag and
     * onDestroy can clean each one up.
     */
    private final List<Md5Task> tasks = new ArrayList<>();


    @OnClick({R.id.m_back_iv, R.id.add_video, R.id.confirm, R.id.m_md5_tv, R.id.play_img})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.add_video:
                // Without the permission, the permission screen opens with an explanation and this
                // tap ends; the user must tap again after granting.
                if (!PermissionUtil.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                    ArrayList<String> message = new ArrayList<>();
                    ArrayList<String> permission = new ArrayList<>();
                    message.add("存储权限用于获取视频文件，以便用户选择，请同意授予权限!");
                    permission.add("android.permission.MANAGE_EXTERNAL_STORAGE");
                    CommonUtils.startPermissionActivity(this, message, permission);
                    return;
                }
                pickVideo();
                break;
            case R.id.confirm:
                onConfirmClicked();
                break;
            case R.id.m_md5_tv:
                startActivity(new Intent(this, Md5IntroActivity.class));
                break;
            case R.id.play_img:
                // Playback is blocked while a worker runs or before any video has been accepted.
                if (!isUiActive() || processingTask != null || selectedPath == null) return;
                if (videoView.isPlaying()) {
                    pausePlayback();
                } else {
                    videoView.start();
                    playbackController.start(0);
                    mPlayImg.setImageResource(R.drawable.play_white);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void initView() {
        mTitleTv.setText(R.string.MD5修改);
        CommonUtils.setStatusBarPadding(this, mRootLl);
        // The timer is given this activity as its listener, so onTick updates the position text
        // and seek bar while playback runs.
        playbackController = new ElapsedTimerHandler(this);
        videoView.setOnCompletionListener(this::onVideoCompletion);
        videoView.setOnPreparedListener(this::onVideoPrepared);
        videoView.setOnErrorListener(this::onVideoError);

        SpannableString spanPath = new SpannableString(getString(R.string.什么是MD5));
        // The underline covers the whole string, from 0 to its length.
        spanPath.setSpan(new UnderlineSpan(), 0, spanPath.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mMd5Tv.setText(spanPath);

        mTvOldMD5.setText(R.string.视频旧MD5);
        mTvNewMD5.setText(R.string.视频新MD5);
    }

    private void pickVideo() {
        // Any running task is cancelled first, so its late result cannot overwrite the new
        // selection.
        cancelProcessing();
        pausePlayback();
        dismissDialog();
        // Stored so the picker's result can be checked against the account that was active when
        // the picker opened.
        pendingKey = buildSessionKey();
        Intent intent = new Intent(this, PickerActivity.class);
        intent.putExtra("select_mode", 102);
        intent.putExtra("max_select_count", 1);
        startActivityForResult(intent, REQ_PICK_VIDEO);
    }

    private void onConfirmClicked() {
        // Repeated taps are ignored while a task runs or the name dialog is showing.
        if (!isUiActive() || processingTask != null || (confirmDialog != null && confirmDialog.isShowing())) {
            return;
        }
        // The selected file must still exist and be non-empty; a deleted or truncated file only
        // produces a toast.
        if (selectedPath == null || !new File(selectedPath).isFile() || new File(selectedPath).length() == 0) {
            showToast(getString(R.string.audio_extract_select_video));
            return;
        }

        // When requireVip returns true the click stops here, before the login and availability
        // checks.
        if (VipGate.requireVip(this)) return;
        if (!AccountSession.getInstance().isLoggedIn()) {
            CommonUtils.goToLogin(this);
            return;
        }
        if (!ChargeCache.getInstance().checkAvailability()) {
            new DeprecatedDialog(this).show();
            return;
        }
        // Reuse the last result when it belongs to the same video and session and its output still exists.
        Md5Task finished = doneTask;
        if (finished != null && finished.sourcePath.equals(selectedPath)
                && finished.sessionKey.equals(buildSessionKey()) && finished.outputFile.isFile()) {
            showNoteDialog(finished);
            return;
        }
        pausePlayback();
        // fromPicker is false, so the worker copies the file; the output goes to
        // filesDir/video-md5/<random UUID>/video.mp4.
        startProcessing(new Md5Task(selectedPath, buildSessionKey(), false,
                new File(getFilesDir(), "video-md5")));
    }

    private void startProcessing(Md5Task task) {
        // Set before the thread starts, so the posted result can be matched to this task by
        // identity.
        processingTask = task;
        tasks.add(task);
        confirm.setClickable(false);
        showLoadingDialog(task.fromPicker ? "读取视频中..." : getString(R.string.处理中));
        // Cancelling the loading dialog cancels the task the same way the timeout or onStop does.
        loadingDialog6.setCancelAction(this::cancelProcessing);
        task.timeoutTask = () -> onTaskTimeout(task);
        // cancelTimeout removes this runnable when the task finishes or is cancelled.
        mainHandler.postDelayed(task.timeoutTask, TASK_TIMEOUT_MS);
        // computeMd5 is static and only holds a weak reference, so the worker does not keep a
        // destroyed activity alive.
        WeakReference<AudioMd5Activity> ref = new WeakReference<>(this);
        Handler handler = mainHandler;
        // Set before start, so cleanupTask called from any path leaves the files alone until the
        // worker's finally block clears it.
        task.running = true;
        task.worker = new Thread(() -> computeMd5(task, ref, handler), "video-md5-file");
        task.worker.start();
    }

    private void showNoteDialog(Md5Task task) {
        // Re-checked because this can run after the worker finishes, when the account, the
        // selection or the availability may have changed.
        if (!isUiActive() || !task.sessionKey.equals(buildSessionKey())
                || !task.sourcePath.equals(selectedPath)
                || !ChargeCache.getInstance().checkAvailability()) {
            return;
        }
        View diaLayout = LayoutInflater.from(this).inflate(R.layout.dialog_note, null);
        EditText title = diaLayout.findViewById(R.id.titleId);
        EditText desc = diaLayout.findViewById(R.id.descId);
        title.setText(FileUtil.getBaseName(task.sourcePath) + getString(R.string.MD5修改));
        desc.setText(getString(R.string.app_name) + "-专业配音服务软件");
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
        confirmDialog = dialog;
        // The reference is cleared only if it still points at this dialog, so a newer dialog's
        // reference survives an older one closing.
        dialog.setOnDismissListener(dialogInterface -> onDialogDismissed(dialog, dialogInterface));

        diaLayout.findViewById(R.id.m_close_iv).setOnClickListener(v -> dialog.dismiss());
        diaLayout.findViewById(R.id.m_sure_tv).setOnClickListener(v ->
                exportVideo(task, dialog, title, desc, v));
        dialog.show();
        // The layout is installed after show() and sized to 90% of screen width, e.g. 1080 px wide
        // gives 972 px.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setContentView(diaLayout);
            dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void exportVideo(Md5Task task, AlertDialog dialog, EditText title, EditText desc, View view) {
        // The same staleness checks run again at tap time, since the dialog may have stayed open
        // while state changed.
        if (!isUiActive() || !task.sessionKey.equals(buildSessionKey())
                || !task.sourcePath.equals(selectedPath)) {
            dialog.dismiss();
            return;
        }
        if (!ChargeCache.getInstance().checkAvailability()) {
            dialog.dismiss();
            new DeprecatedDialog(this).show();
            return;
        }
        if (!task.outputFile.isFile() || task.outputFile.length() == 0) {
            dialog.dismiss();
            showToast("视频文件不存在，请重试");
            return;
        }
        // Every whitespace character is removed after sanitizing, so a title like "a b" becomes
        // "ab" if sanitize keeps both letters.
        String fileName = NameSanitizer.sanitize(title.getText().toString()).replaceAll("\\s", "");
        if (fileName.isEmpty()) {
            showToast("请输入文件名");
            return;
        }
        // A name already used as an .mp4 in either directory is rejected, and the dialog stays
        // open so the user can edit it.
        if (new File(PathConfig.externalToolsDirPath(), fileName + ".mp4").exists()
                || new File(PathConfig.externalAppDirPath(), fileName + ".mp4").exists()) {
            showToast("文件名已存在，请换个名称");
            return;
        }
        // The output path goes in checkStatus, the file name in delAd and, with ".mp4", in
        // anchorCollection, and the description in mixFileName.
        TrackInfo trackInfo = new TrackInfo();
        trackInfo.isMp3Purchased = true;
        trackInfo.isMp4Purchased = true;
        trackInfo.choiceMusic = getString(R.string.MD5修改);
        trackInfo.checkStatus = task.outputFile.getPath();
        trackInfo.delAd = fileName;
        trackInfo.mixFileName = desc.getText().toString();
        trackInfo.anchorCollection = fileName + ".mp4";
        trackInfo.fileFormat = "mp4";
        trackInfo.voiceId = getString(R.string.MD5修改);

        try {
            // Keeps the output file from being cleaned up while the export screen uses it.
            task.exporting = true;
            startActivityForResult(new Intent(this, ExportActivity.class)
                    .putExtra("from", "tools_video")
                    .putExtra("key_tts_data", trackInfo), 1000);
            dialog.dismiss();
        } catch (Exception ignored) {
            // If the export screen could not be opened, the output becomes deletable again.
            task.exporting = false;
            showToast("打开导出失败，请重试");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is the export screen started in exportVideo.
        if (requestCode == 1000) {
            // The export screen has closed, so its output may be cleaned up again.
            for (Md5Task task : tasks) task.exporting = false;
            return;
        }
        if (requestCode != REQ_PICK_VIDEO) return;
        // The key is consumed once, so a second result cannot reuse it.
        String selectedKey = pendingKey;
        pendingKey = null;
        // The result is ignored unless it carries the expected result code and data, and the
        // account is still the one that opened the picker.
        if (resultCode != 19901026 || data == null || selectedKey == null
                || !selectedKey.equals(buildSessionKey())) {
            return;
        }
        ArrayList<Media> mArrayList = data.getParcelableArrayListExtra("select_result");
        if (mArrayList == null || mArrayList.isEmpty() || mArrayList.get(0) == null
                || mArrayList.get(0).path == null) {
            return;
        }
        File file = new File(mArrayList.get(0).path);
        if (!file.isFile() || file.length() == 0) {
            showToast(getString(R.string.视频文件出错));
            return;
        }
        cancelProcessing();
        dismissDialog();
        pausePlayback();
        // fromPicker is true, so the worker only hashes the source; an output path is assigned but
        // never written.
        startProcessing(new Md5Task(file.getPath(), buildSessionKey(), true,
                new File(getFilesDir(), "video-md5")));
    }

    // Runs on the worker thread; the result is handed back to the activity on the main thread.
    private static void computeMd5(Md5Task task, WeakReference<AudioMd5Activity> ref, Handler handler) {
        Exception error = null;
        try {
            // The source is checked first, so a file that is not a playable video fails before any
            // hashing or copying.
            validateVideo(new File(task.sourcePath));
            if (task.fromPicker) {
                // The lambda lets the hashing see cancelProcessing's flag while it runs.
                task.oldMd5 = FileCopier.computeMd5(new File(task.sourcePath), () -> task.cancelled);
            } else {
                // The directory name is a fresh UUID, so it normally does not exist yet; a false
                // result aborts the task as an error.
                if (!task.outputDir.mkdirs()) throw new IOException("Cannot create output");
                FileCopier.CopyResult result = FileCopier.copyWithDigests(
                        new File(task.sourcePath), task.outputFile, () -> task.cancelled);
                // The copy must also pass as a playable video before its digest is reported.
                validateVideo(task.outputFile);
                task.oldMd5 = result.sourceMd5;
                task.newMd5 = result.copyMd5;
            }
        } catch (Exception e) {
            error = e;
        } finally {
            // Cleared in finally whether the work succeeded or failed, so cleanupTask can delete
            // the output afterward.
            task.running = false;
        }
        // A cancelled task or a collected activity is cleaned up here on the worker thread and
        // never reaches onTaskFinished.
        if (task.cancelled || ref.get() == null) {
            cleanupTask(task);
            return;
        }
        Exception finalError = error;
        // The activity may be collected between the check above and this runnable, so it is
        // checked again on the main thread.
        handler.post(() -> {
            AudioMd5Activity activity = ref.get();
            if (activity == null) {
                cleanupTask(task);
                return;
            }
            activity.onTaskFinished(task, finalError);
        });
    }

    private static void validateVideo(File file) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            // Needs has-video "yes" and a positive duration; a duration of "0" throws, and a
            // missing one makes parseLong throw, which the catch below rewraps.
            if (!"yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))
                    || Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) <= 0) {
                throw new IOException("Invalid video");
            }
        } catch (RuntimeException e) {
            throw new IOException("Invalid video", e);
        } finally {
            // A failure while releasing is swallowed so it does not replace the validation
            // outcome.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void onTaskFinished(Md5Task task, Exception error) {
        // A task that was replaced or cancelled is only cleaned up.
        if (processingTask != task) {
            cleanupTask(task);
            return;
        }
        if (!isUiActive() || !task.sessionKey.equals(buildSessionKey())
                || (!task.fromPicker && !task.sourcePath.equals(selectedPath))) {
            cancelProcessing();
            return;
        }
        // Availability is rechecked only for confirm tasks.
        if (!task.fromPicker && !ChargeCache.getInstance().checkAvailability()) {
            cancelProcessing();
            new DeprecatedDialog(this).show();
            return;
        }
        if (error != null) {
            cancelProcessing();
            showToast("视频处理失败，请重新选择或重试");
            return;
        }
        // Cleared before the UI updates, so showNoteDialog and the play button see no task
        // running.
        processingTask = null;
        cancelTimeout(task);
        confirm.setClickable(true);
        dismissLoadingDialog();
        mTvOldMD5.setText(getString(R.string.视频旧MD5) + task.oldMd5);
        if (task.fromPicker) {
            // A newly picked video invalidates any earlier confirm result.
            doneTask = null;
            selectedPath = task.sourcePath;
            statusText = null;
            mTvNewMD5.setText(R.string.视频新MD5);
            videoView.setVideoPath(selectedPath);
            findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
            ViewGroup addVideo = findViewById(R.id.add_video);
            addVideo.setVisibility(View.VISIBLE);
            // 48 dp in pixels, e.g. density 3.0 gives 144 px.
            addVideo.getLayoutParams().height = (int) (48 * getResources().getDisplayMetrics().density);
            addVideo.requestLayout();
            TextView addText = (TextView) addVideo.getChildAt(0);
            addText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            addText.setText("重新选择视频");
        } else {
            // doneTask lets a later confirm on the same video reopen the dialog; statusText holds
            // the output path.
            doneTask = task;
            statusText = task.outputFile.getPath();
            mTvNewMD5.setText(getString(R.string.视频新MD5) + task.newMd5);
            showNoteDialog(task);
        }
    }

    private void onTaskTimeout(Md5Task task) {
        // A timeout for a task that already finished or was replaced does nothing.
        if (processingTask == task) {
            cancelProcessing();
            showToast("处理超时，请重试");
        }
    }

    /**
     * With no task running it only re-enables confirm and hides the loading dialog, so pickVideo,
     * onStop and onDestroy call it unconditionally.
     */
    private void cancelProcessing() {
        Md5Task task = processingTask;
        processingTask = null;
        if (task != null) {
            // The flag feeds the worker's cancellation check, and the interrupt can end blocking
            // calls; cleanupTask returns early while running, and the worker then deletes the
            // output itself because cancelled is set.
            task.cancelled = true;
            cancelTimeout(task);
            if (task.worker != null) {
                task.worker.interrupt();
            }
            cleanupTask(task);
        }
        if (confirm != null) confirm.setClickable(true);
        dismissLoadingDialog();
    }

    private void cancelTimeout(Md5Task task) {
        if (task.timeoutTask != null) mainHandler.removeCallbacks(task.timeoutTask);
        task.timeoutTask = null;
    }

    private void dismissDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    private void onDialogDismissed(AlertDialog dialog, DialogInterface dialogInterface) {
        if (confirmDialog == dialog) {
            confirmDialog = null;
        }
    }

    private void pausePlayback() {
        if (videoView != null) {
            videoView.pause();
        }
        if (playbackController != null) {
            playbackController.stop();
        }
        if (mPlayImg != null) {
            mPlayImg.setImageResource(R.drawable.pause_white);
        }
    }

    // Identifies the signed-in account; results started under another account are discarded.
    private String buildSessionKey() {
        // Fields are joined with newlines and a missing token reads as "", so a change in any
        // field makes older tasks and picks stale.
        return AccountSession.userId + "\n" + AccountSession.getInstance().guestId + "\n"
                + AccountSession.sessionId + "\n" + ChannelConfig.getValue(this,
                "access_token", "");
    }

    private boolean isUiActive() {
        // True only between onStart and onStop and before destruction starts.
        return started && !destroyed && !isFinishing() && !isDestroyed();
    }

    @Override
    public void onTick(long durationMs) {
        // A duration of zero or less stops playback, which also keeps the progress division below
        // from dividing by zero.
        if (!isUiActive() || videoView.getDuration() <= 0) {
            pausePlayback();
            return;
        }
        mCurrentTimeTv.setText(StringUtil.formatMinutesSeconds(videoView.getCurrentPosition()));
        // Progress runs 0 to 100, e.g. position 15000 ms of 60000 ms gives 25.
        mSeekBar.setProgress((int) (videoView.getCurrentPosition() * 100.0 / videoView.getDuration()));
    }

    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        if (!isUiActive()) return;
        mEndTimeTv.setText(StringUtil.formatMinutesSeconds(mediaPlayer.getDuration()));
        videoView.seekTo(1);
    }

    private void onVideoCompletion(MediaPlayer mediaPlayer) {
        pausePlayback();
    }

    private boolean onVideoError(MediaPlayer mediaPlayer, int i, int i1) {
        pausePlayback();
        if (isUiActive()) {
            showToast(getString(R.string.视频文件出错));
        }
        // Returning true marks the error as handled, so the player does not go on to call the
        // completion listener.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Set first, so callbacks arriving during teardown see the UI as inactive.
        destroyed = true;
        cancelProcessing();
        dismissDialog();
        pausePlayback();
        if (videoView != null) videoView.stopPlayback();
        // Tasks still running or exporting keep their files.
        for (Md5Task task : tasks) cleanupTask(task);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        started = false;
        // Any running task is cancelled as soon as the screen stops being visible, including when
        // another activity covers it.
        cancelProcessing();
        dismissDialog();
        pausePlayback();
        super.onStop();
    }

    @Override
    protected boolean shouldClearCacheOnDestroy() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_md5;
    }

    // Deletes the temporary output unless the worker or the export screen still uses it.
    private static void cleanupTask(Md5Task task) {
        if (task.running || task.exporting) return;
        // The .part file goes first, then the output, then the directory, which is removed only if
        // it is then empty; deleting missing files just returns false, so repeated calls do no
        // harm.
        new File(task.outputFile.getPath() + ".part").delete();
        task.outputFile.delete();
        task.outputDir.delete();
    }

    /**
     * running and cancelled are volatile because one thread writes them and another reads them.
     */
    private static final class Md5Task {
        final String sourcePath;
        final String sessionKey;
        final boolean fromPicker;
        final File outputDir;
        final File outputFile;
        Thread worker;
        volatile boolean running;
        volatile boolean cancelled;
        boolean exporting;
        String oldMd5;
        String newMd5;
        Runnable timeoutTask;

        Md5Task(String sourcePath, String sessionKey, boolean fromPicker, File root) {
            this.sourcePath = sourcePath;
            this.sessionKey = sessionKey;
            this.fromPicker = fromPicker;
            // Each task gets its own random directory, so a cancelled task's leftovers never
            // collide with a newer task's output.
            outputDir = new File(root, UUID.randomUUID().toString());
            outputFile = new File(outputDir, "video.mp4");
        }
    }
}

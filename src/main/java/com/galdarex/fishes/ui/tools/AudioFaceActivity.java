/*
 * Lets the user pick an image through a choice dialog and an external crop screen, then decodes
 * it, draws text, sequence numbers and three colors onto it, and either previews the resulting
 * slices or saves them to the album. Heavy work runs on one background thread per CoverJob, and
 * results come back through the main-thread Handler; only the job held in currentJob may update
 * the screen. Each job and crop carries a session key, so a result from a different account
 * session is dropped. Edits, a new pick, onStop and onDestroy cancel the running job, and
 * releaseJob frees its bitmap, album entries and work files once its thread has ended.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.ChannelConfig;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.my.widget.GradientView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.common.colorpicker.ColorPickerListener;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.dialog.ColorPickerDialog;
import com.galdarex.fishes.dialog.FaceChoiceDialog;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.ui.main.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AudioFaceActivity extends BaseActivity {
    /**
     * Job kinds: MODE_LOAD decodes the cropped file into sourceBitmap, MODE_PREVIEW writes slices
     * for PreviewActivity, and MODE_SAVE writes slices and also hands them to the album saver.
     */
    private static final int MODE_LOAD = 0;
    private static final int MODE_PREVIEW = 1;
    private static final int MODE_SAVE = 2;

    @BindView(R.id.m_pic_iv)
    ImageView mPicIv;
    @BindView(R.id.m_remove_tv)
    GradientView mRemoveTv;
    @BindView(R.id.m_sequ_tv)
    GradientView mSequTv;
    @BindView(R.id.m_choice_ll)
    LinearLayout mChoiceLl;
    @BindView(R.id.m_set_ll)
    LinearLayout mSetLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_left_et)
    EditText mLeftEt;
    @BindView(R.id.m_right_et)
    EditText mRightEt;

    private FaceChoiceDialog pickerDialog;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every submitted job, so onDestroy can release those still holding bitmaps, album entries or
     * work files.
     */
    private final List<CoverJob> jobs = new ArrayList<>();
    private File cacheDir;
    private ColorPickerDialog colorDialog;
    /**
     * Crop awaiting its result, holding the output file, the picker index and the session key at
     * launch so onActivityResult can reject a stale result.
     */
    private CropRequest pendingCrop;
    /**
     * The only job whose result is applied; cleared before cancellation so a late callback sees a
     * mismatch.
     */
    private CoverJob currentJob;
    /**
     * Together with isFinishing and isDestroyed these gate isActive; started is true between
     * onStart and onStop, and finishedFlag is set in onDestroy.
     */
    private boolean started;
    private boolean finishedFlag;
    private Bitmap sourceBitmap;
    String sourcePath;
    /**
     * Zero-based picker index of the loaded image, 0 to 2, or -1 before any load; callers pass
     * lastIndex + 1.
     */
    int lastIndex = -1;
    Bitmap resultBitmap;
    int colorMiddle = Color.WHITE;
    int colorRight = Color.WHITE;
    int colorLeft = Color.WHITE;
    boolean removeSequence;
    boolean sequenceAscending = true;
    /**
     * Which color the picker edits: 1 is the middle, 2 the right, any other value the left.
     */
    int colorTarget;

    ArrayList<String> previewPaths = new ArrayList<>();

    /**
     * Color changes are applied live and the preview is redrawn at once, so selection and cancel
     * need no further action.
     */
    private final ColorPickerListener colorListener = new ColorPickerListener() {
        @Override
        public void onColorChanged(ColorPickerDialog d, int color) {
            if (!isActive()) {
                return;
            }
            if (colorTarget == 1) {
                colorMiddle = color;
            } else if (colorTarget == 2) {
                colorRight = color;
            } else {
                colorLeft = color;
            }
            refreshPreview();
        }

        @Override
        public void onColorSelected(ColorPickerDialog d, int color) {
        }

        @Override
        public void onCancel(ColorPickerDialog d) {
        }
    };


    /**
     * Back works in any state; every other button is ignored unless the activity is active, and
     * the color, remove and order buttons also need a decoded image, with hasSourceImage showing a
     * toast otherwise.
     */
    @OnClick({R.id.m_back_iv, R.id.m_choice_ll, R.id.m_color_tv, R.id.m_right_color_tv,
            R.id.m_left_color_tv, R.id.m_remove_tv, R.id.m_sequ_tv, R.id.m_left_use_tv,
            R.id.m_right_use_tv, R.id.m_change_tv, R.id.m_preview_tv, R.id.m_save_tv})
    public void OnClick(View v) {
        if (v.getId() == R.id.m_back_iv) {
            finish();
            return;
        }
        if (!isActive()) {
            return;
        }

        switch (v.getId()) {
            case R.id.m_choice_ll:
            case R.id.m_change_tv:
                pickImage();
                break;
            case R.id.m_color_tv:
                if (!hasSourceImage()) {
                    return;
                }
                showColorPicker(1);
                break;
            case R.id.m_right_color_tv:
                if (!hasSourceImage()) {
                    return;
                }
                showColorPicker(2);
                break;
            case R.id.m_left_color_tv:
                if (!hasSourceImage()) {
                    return;
                }
                showColorPicker(3);
                break;
            case R.id.m_remove_tv:
                if (!hasSourceImage()) {
                    return;
                }
                // Flips the flag, relabels the button to match and redraws.
                removeSequence = !removeSequence;
                mRemoveTv.setText(getString(removeSequence ? R.string.添加序号 : R.string.移除序号));
                refreshPreview();
                break;
            case R.id.m_sequ_tv:
                if (!hasSourceImage()) {
                    return;
                }
                sequenceAscending = !sequenceAscending;
                mSequTv.setText(getString(sequenceAscending ? R.string.正序序号 : R.string.反序序号));
                refreshPreview();
                break;
            // These only redraw, picking up the current text of both fields.
            case R.id.m_left_use_tv:
            case R.id.m_right_use_tv:
                refreshPreview();
                break;
            case R.id.m_preview_tv:
                startTask(MODE_PREVIEW);
                break;
            case R.id.m_save_tv:
                startTask(MODE_SAVE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        mTitleTv.setText(R.string.三联封面);
        CommonUtils.setStatusBarPadding(this, findViewById(R.id.m_root_ll));
        // A random subfolder per activity instance keeps crop files of separate instances apart;
        // onDestroy deletes it.
        cacheDir = new File(new File(getCacheDir(), "cover-tools"), UUID.randomUUID().toString());
        // Typing only cancels a running job; the cover is not redrawn until a use button calls
        // refreshPreview.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                cancelCurrentJob();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }
        };
        mRightEt.addTextChangedListener(textWatcher);
        mLeftEt.addTextChangedListener(textWatcher);
    }

    private void pickImage() {
        // Picking needs the all-files storage permission; without it the permission screen opens
        // and nothing else happens.
        if (!PermissionUtil.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            ArrayList<String> messages = new ArrayList<>();
            ArrayList<String> permissions = new ArrayList<>();
            messages.add("存储权限用于从相册选择图片，请同意授予权限!");
            permissions.add("android.permission.MANAGE_EXTERNAL_STORAGE");
            CommonUtils.startPermissionActivity(this, messages, permissions);
            return;
        }
        // A new pick abandons any running job, and a picker already on screen is not opened twice.
        cancelCurrentJob();
        Dialog dialog = pickerDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        (pickerDialog = new FaceChoiceDialog(this)).setCallback(index -> launchCropper(index));
        pickerDialog.show();
    }

    private void startTask(int mode) {
        // Runs only when no job is in flight and an image is loaded; guest auto-login and a
        // missing login each stop it, and saving also needs the storage permission.
        if (currentJob == null && hasSourceImage()) {
            if (GuestLoginManager.getInstance().autoGuestLogin(this)) {
                return;
            }
            if (!AccountSession.getInstance().isLoggedIn()) {
                CommonUtils.goToLogin(this);
                return;
            }
            if (mode == MODE_SAVE && !PermissionUtil.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                ArrayList<String> messages = new ArrayList<>();
                ArrayList<String> permissions = new ArrayList<>();
                messages.add("存储权限用于保存封面图片，请同意授予权限!");
                permissions.add("android.permission.MANAGE_EXTERNAL_STORAGE");
                CommonUtils.startPermissionActivity(this, messages, permissions);
                return;
            }
            try {
                // The worker thread recycles its bitmap, so it gets its own copy of the rendered cover.
                Bitmap bitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
                if (bitmap == null) {
                    throw new IllegalStateException();
                }
                // lastIndex + 1 restores the one-based index the load job used, and the key
                // records the session so isJobValid can drop the job if it changes.
                submitJob(new CoverJob(getApplicationContext(), mode, lastIndex + 1, buildCacheKey(this), sourcePath,
                        bitmap));
            } catch (RuntimeException | OutOfMemoryError e) {
                // Reached when the copy fails, including when resultBitmap is null, or when memory
                // runs out.
                showToast("无法读取图片，请重试");
            }
        }
    }

    private void showColorPicker(int target) {
        // Set before showing so colorListener routes changes; an earlier dialog is dismissed so
        // only one is open.
        colorTarget = target;
        if (colorDialog != null) {
            colorDialog.getDialog().dismiss();
        }
        colorDialog = new ColorPickerDialog(this, getResources().getColor(R.color.colorPrimary),
                false, colorListener).showDialog();
    }

    private void refreshPreview() {
        // Redraws the cover from sourceBitmap with the current text, colors and sequence options.
        if (!hasSourceImage()) {
            return;
        }
        // A running job was built from the old render, so it is cancelled first.
        cancelCurrentJob();
        try {
            Bitmap bitmap = CoverSnapshotUtil.drawWatermark(sourceBitmap, lastIndex + 1, mLeftEt.getText().toString(),
                    mRightEt.getText().toString(), colorLeft, colorRight, colorMiddle, !removeSequence,
                    sequenceAscending, getResources().getDisplayMetrics().density);
            Bitmap old = resultBitmap;
            resultBitmap = bitmap;
            mPicIv.setImageBitmap(bitmap);
            // The old result is recycled only after the view shows the new one, and never when it
            // is sourceBitmap itself.
            if (old != null && old != sourceBitmap && !old.isRecycled()) {
                old.recycle();
            }
        } catch (RuntimeException | OutOfMemoryError e) {
            showToast("图片处理失败，请重试");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code used by launchCropper is handled; the result code must match the
        // same value.
        if (requestCode != 1008) {
            return;
        }
        // Cleared before the checks so each crop result is consumed once.
        CropRequest request = pendingCrop;
        pendingCrop = null;
        if (request == null) {
            return;
        }
        // A cancelled crop or one started under another session deletes its file and loads
        // nothing.
        if (resultCode != 1008 || !request.key.equals(buildCacheKey(this))) {
            request.file.delete();
            return;
        }
        // An empty or missing file is rejected before a thread is spent decoding it.
        if (!request.file.isFile() || request.file.length() == 0) {
            request.file.delete();
            showToast("图片无效，请重新选择");
            return;
        }
        cancelCurrentJob();
        // request.index is 0 to 2 and the job carries index + 1; picking 2 gives job index 3,
        // which onJobFinished turns back into lastIndex 2.
        submitJob(new CoverJob(getApplicationContext(), MODE_LOAD, request.index + 1, request.key,
                request.file.getPath(), null));
    }


    @Override
    protected void onDestroy() {
        // Set first so callbacks arriving during teardown see the activity as inactive. Running
        // jobs return early from releaseJob and are released by their worker when it ends.
        finishedFlag = true;
        cancelCurrentJob();
        for (CoverJob job : jobs) {
            releaseJob(job);
        }
        CoverSnapshotUtil.deleteSnapshotDir(this, cacheDir);
        // The view is cleared before recycling so it never draws a recycled bitmap.
        mPicIv.setImageDrawable(null);
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        // started goes false first so isActive rejects clicks and color changes until onStart.
        started = false;
        cancelCurrentJob();
        if (pickerDialog != null) {
            pickerDialog.dismiss();
        }
        if (colorDialog != null) {
            colorDialog.getDialog().dismiss();
        }
        super.onStop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_face;
    }

    private void launchCropper(int index) {
        // Called from the choice dialog with a layout index of 0 to 2; other indexes are ignored.
        if (!isActive() || !(index >= 0 && index <= 2)) {
            return;
        }
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            showToast("无法创建图片缓存，请重试");
            return;
        }
        // Only one crop may be pending, so the earlier crop file is deleted.
        if (pendingCrop != null) {
            pendingCrop.file.delete();
        }
        pendingCrop = new CropRequest(new File(cacheDir, "crop-" + UUID.randomUUID() + ".jpg"),
                index, buildCacheKey(this));
        // GridMath.gridSize takes the one-based index, and its two values go to the cropper as
        // xaxis and yaxis; image_name is the file onActivityResult later checks and decodes.
        int[] parts = GridMath.gridSize(index + 1);
        Intent intent = new Intent(this, PictureSelectorActivity.class);
        intent.putExtra("xaxis", parts[0]);
        intent.putExtra("yaxis", parts[1]);
        intent.putExtra("image_name", pendingCrop.file.getPath());

        startActivityForResult(intent, 1008);
        pickerDialog.dismiss();
    }

    /**
     * Shows a toast when false, so callers just return.
     */
    private boolean hasSourceImage() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            return true;
        }
        showToast(getString(R.string.选择图片));
        return false;
    }

    private boolean isActive() {
        return started && !finishedFlag && !isFinishing() && !isDestroyed();
    }

    private static boolean isJobValid(CoverJob job) {
        // A job stays valid while not cancelled and while the session key matches; load jobs need
        // no login, preview and save need a logged-in session.
        return !job.cancelled && job.key.equals(buildCacheKey(job.context))
                && (job.mode == MODE_LOAD || AccountSession.getInstance().isLoggedIn());
    }

    // Identifies the current account session; results from another session are discarded.
    static String buildCacheKey(Context context) {
        // Joins user id, guest id, session id and the stored access token with newlines, so a
        // change in any of them gives a different key.
        return AccountSession.userId + "\n"
                + AccountSession.getInstance().guestId + "\n"
                + AccountSession.sessionId + "\n"
                + ChannelConfig.getString(context, "access_token", "");
    }

    private void submitJob(CoverJob job) {
        // currentJob is set before the thread starts so an immediate cancel or result finds it.
        currentJob = job;
        jobs.add(job);
        int jobMode = job.mode;
        showLoadingDialog(jobMode == MODE_LOAD ? "读取图片中..." : jobMode == MODE_SAVE ? "保存封面中..." : "生成预览中...");
        // Cancelling the loading dialog cancels the job.
        loadingDialog.setCancelAction(this::cancelCurrentJob);
        job.timeoutTask = () -> onJobTimeout(job);
        // Timeout of 300,000 ms, five minutes, after which onJobTimeout cancels the job if it is
        // still current.
        mainHandler.postDelayed(job.timeoutTask, 300_000);
        // The worker holds only a weak reference, so a running thread does not keep a destroyed
        // activity reachable.
        WeakReference<AudioFaceActivity> ref = new WeakReference<>(this);
        Handler handler = mainHandler;
        // Set before start so releaseJob cannot free the bitmap while the thread uses it.
        job.running = true;
        job.thread = new Thread(() -> runJob(job, ref, handler), "cover-image-task");
        job.thread.start();
    }

    /**
     * Runs on the worker thread. Load decodes the source file; preview and save slice job.bitmap
     * into workFile, and save also passes the slices and coverUris to AlbumSaver.
     */
    private static void runJob(CoverJob job, WeakReference<AudioFaceActivity> ref, Handler handler) {
        Throwable error = null;
        try {
            if (job.mode == MODE_LOAD) {
                job.bitmap = CoverSnapshotUtil.decodeSampledBitmap(new File(job.sourcePath));
            } else {
                // The slicer gets a check that is true once the job turns invalid, while the album
                // saver gets the opposite check.
                java.util.ArrayList<String> paths = CoverSnapshotUtil.saveSnapshotSlices(job.bitmap, job.index,
                        job.workFile, () -> !isJobValid(job));
                job.previewPaths = paths;
                if (job.mode == MODE_SAVE) {
                    AlbumSaver.saveImagesToAlbum(job.context, paths, job.coverUris, () -> isJobValid(job));
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            error = e;
        } finally {
            // Preview and save own their copied bitmap and recycle it even on failure; a decoded
            // load bitmap is kept for onJobFinished.
            if (job.mode != MODE_LOAD && job.bitmap != null) {
                job.bitmap.recycle();
                job.bitmap = null;
            }
            // Cleared before any release so releaseJob no longer skips the job.
            job.running = false;
        }
        // A cancelled job or a collected activity is cleaned up here on the worker thread, as no
        // callback will apply it.
        if (job.cancelled || ref.get() == null) {
            releaseJob(job);
            return;
        }
        Throwable finalError = error;
        // Results are applied on the main thread, where the activity may already be gone.
        handler.post(() -> {
            AudioFaceActivity activity = ref.get();
            if (activity == null) {
                releaseJob(job);
                return;
            }
            activity.onJobFinished(job, finalError);
        });
    }

    private void onJobFinished(CoverJob job, Throwable error) {
        // Results from a replaced job are only cleaned up.
        if (currentJob != job) {
            releaseJob(job);
            return;
        }
        // An inactive screen, a changed session or an error cancels instead of applying.
        if (!isActive() || !isJobValid(job)) {
            cancelCurrentJob();
            return;
        }
        if (error != null) {
            cancelCurrentJob();
            showToast("图片处理失败，请重试");
            return;
        }
        // Cleared first so the refreshPreview below does not cancel this job as if it were still
        // running.
        currentJob = null;
        cancelTimeout(job);
        dismissLoadingDialog();
        if (job.mode == MODE_LOAD) {
            Bitmap old = sourceBitmap;
            sourceBitmap = job.bitmap;
            // Ownership moves to sourceBitmap, so releaseJob will not recycle it.
            job.bitmap = null;
            // Back to the zero-based picker index.
            lastIndex = job.index - 1;
            sourcePath = job.sourcePath;
            mChoiceLl.setVisibility(View.GONE);
            mSetLl.setVisibility(View.VISIBLE);
            refreshPreview();
            if (old != null && !old.isRecycled()) {
                old.recycle();
            }
        } else if (job.mode == MODE_PREVIEW) {
            previewPaths = new ArrayList<>(job.previewPaths);
            try {
                // Marks the slices as handed over so a later releaseJob keeps workFile;
                // PreviewActivity receives its path as cover_owner.
                job.previewOpened = true;
                startActivity(new Intent(this, PreviewActivity.class)
                        .putStringArrayListExtra("previews", previewPaths)
                        .putExtra("cover_owner", job.workFile.getPath())
                        .putExtra("cover_session", job.key));
            } catch (Exception ignored) {
                job.previewOpened = false;
                releaseJob(job);
                showToast("打开预览失败，请重试");
            }
        } else {
            // saved stops releaseJob from deleting the album entries just written.
            job.saved = true;
            releaseJob(job);
            showToast(getString(R.string.保存成功_请到相册查看));
        }
    }

    private void cancelCurrentJob() {
        // currentJob is cleared before release so a pending result sees a mismatch; the interrupt
        // is only a request, and a job still running is released by its worker instead.
        CoverJob job = currentJob;
        currentJob = null;
        if (job != null) {
            job.cancelled = true;
            cancelTimeout(job);
            Thread cancelledThread = job.thread;
            if (cancelledThread != null) {
                cancelledThread.interrupt();
            }
            releaseJob(job);
        }
        dismissLoadingDialog();
    }

    private void onJobTimeout(CoverJob job) {
        // Jobs that already finished or were replaced are ignored.
        if (currentJob == job) {
            cancelCurrentJob();
            showToast("处理超时，请重试");
        }
    }

    private void cancelTimeout(CoverJob job) {
        if (job.timeoutTask != null) {
            mainHandler.removeCallbacks(job.timeoutTask);
        }
        job.timeoutTask = null;
    }

    private static void releaseJob(CoverJob job) {
        // May run on the main thread or a worker; it does nothing while the worker still runs.
        if (job.running) {
            return;
        }
        if (job.bitmap != null) {
            job.bitmap.recycle();
            job.bitmap = null;
        }
        if (!job.saved && !job.coverUris.isEmpty()) {
            // Album entries from an unsaved job are deleted on a separate thread so the caller is
            // not blocked.
            new Thread(() -> AlbumSaver.deleteUris(job.context, job.coverUris), "cover-album-rollback").start();
        }
        // Slices handed to PreviewActivity stay on disk.
        if (!job.previewOpened) {
            CoverSnapshotUtil.deleteSnapshotDir(job.context, job.workFile);
        }
    }

    /**
     * Ties a crop output file to the picker index and the session key at launch.
     */
    private static final class CropRequest {
        final File file;
        final int index;
        final String key;

        CropRequest(File file, int index, String key) {
            this.file = file;
            this.index = index;
            this.key = key;
        }
    }

    /**
     * State shared by the main thread and the worker; running and cancelled are volatile because
     * the two threads read and write them.
     */
    private static final class CoverJob {
        final Context context;
        final int mode;
        final int index;
        final String key;
        final String sourcePath;
        Bitmap bitmap;
        java.util.ArrayList<String> previewPaths;
        final java.util.ArrayList<android.net.Uri> coverUris = new java.util.ArrayList<>();
        final java.io.File workFile;
        Thread thread;
        Runnable timeoutTask;
        volatile boolean running;
        volatile boolean cancelled;
        boolean previewOpened;
        boolean saved;

        CoverJob(Context context, int mode, int index, String key, String sourcePath, Bitmap bitmap) {
            this.context = context;
            this.mode = mode;
            this.index = index;
            this.key = key;
            this.sourcePath = sourcePath;
            this.bitmap = bitmap;
            // Load jobs have no work directory; preview and save jobs get a random folder under
            // cover-previews or cover-jobs.
            this.workFile = mode == MODE_LOAD ? null
                    : new java.io.File(new java.io.File(context.getCacheDir(),
                    mode == MODE_PREVIEW ? "cover-previews" : "cover-jobs"),
                    java.util.UUID.randomUUID().toString());
        }
    }
}

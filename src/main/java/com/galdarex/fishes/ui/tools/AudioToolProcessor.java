/*
 * Runs audio tool jobs for one activity, one task at a time. startProcessing checks the inputs and
 * opens a task with its own work directory. For some commands it first copies the inputs there on
 * a background thread. It then renders each "silence:" entry to a clip and runs the requested
 * command; premium jobs also get a PCM decode before the path reaches the caller. Every step goes
 * through runProcessor, whose completion is posted to the main looper and checked in
 * onProcessResult against the task's request counter and isTaskValid. A task that has gone stale
 * stops at its next step, and cleanupTask frees the token and deletes its files.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.CacheStore;
import audio.wav.WavAudioUtils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.demon.fmodsound.FmodSound;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.dialog.DeprecatedDialog;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.util.CryptoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AudioToolProcessor {

    private final AudioBaseActivity activity;
    /**
     * Step results and input-copy outcomes are posted here, so task state and the activity are
     * touched on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the token of the running task; once a task's token is no longer current, that task
     * fails isTaskValid at its next step.
     */
    private final TokenLock taskManager = new TokenLock();
    /**
     * Tasks whose work directory has not been deleted yet; release walks this list to remove
     * finished results still on disk.
     */
    private final List<ProcessTask> tasks = new ArrayList<>();
    /**
     * Task whose loading dialog is shown; cleanupTask releases the token only while the task is
     * still this one.
     */
    private ProcessTask currentTask;
    /**
     * Runs each command and can be replaced; the FMOD preview handle is only appended while it is
     * still defaultProcessor.
     */
    public OperationRunner processor;

    public AudioToolProcessor(AudioBaseActivity activity) {
        this.processor = defaultProcessor;
        this.activity = activity;
    }

    /**
     * Maps a command name to one media call and reduces its outcome to a boolean; listener-based
     * calls count result code 0 as success. The meaning of inputPath depends on the command, e.g.
     * mix reads six entries and parses the last two as ints.
     */
    private static void runOperation(String format, String[] inputPath, String outputPath, int cutSeconds, int logLevel, SuccessCallback callback) {
        MediaProcessor.ProgressListener listener = new MediaProcessor.ProgressListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(int code, String message) {
                callback.onComplete(code == 0);
            }
        };

        switch (format) {
            case "decode":
                MediaProcessor.extractPcm(inputPath[0], outputPath, listener);
                return;
            case "fmod": {
                // FMOD saves from all instances run one after another on the shared single thread;
                // the finally block reports exactly once, even when parsing or the native call
                // throws.
                singleThreadExecutor.execute(() -> {
                    boolean success = false;
                    try {
                        // inputPath[2] is the preview handle that runProcessor appends, so the
                        // command list must hold the path and an integer before it.
                        int resultCode = FmodSound.INSTANCE.saveOwned(inputPath[0], Integer.parseInt(inputPath[1]), outputPath, Long.parseLong(inputPath[2]));
                        success = resultCode == 0;
                    } catch (RuntimeException | LinkageError ignored) {
                    } finally {
                        callback.onComplete(success);
                    }
                });
                return;
            }
            case "mix": {// 混音
                MediaProcessor.burnSubtitles(inputPath[0], inputPath[1], inputPath[2], inputPath[3],
                        Integer.parseInt(inputPath[4]), Integer.parseInt(inputPath[5]), outputPath, listener);
                return;
            }
            case "silence": {
                // The entry is in milliseconds, so "500" is passed on as "0.5".
                MediaProcessor.compressVideo(String.valueOf(Double.parseDouble(inputPath[0]) / 1000), outputPath, listener);
                return;
            }
            case "concat": // 拼接
                MediaProcessor.executeWithMode(TextUtils.join("|", inputPath), outputPath, new com.galdarex.fishes.audio.callback.ResultCallback() {
                    @Override
                    public void onSuccess(String uri) {
                        callback.onComplete(TextUtils.isEmpty(uri));
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        callback.onComplete(false);
                    }

                    @Override
                    public void onFailed(String message, String detail) {
                        CallbackDispatcher.notifyFailed(this, message, detail);
                    }
                });
                return;
            case "extract": // 裁剪
                MediaProcessor.trimAudioRange(inputPath[0], outputPath, cutSeconds, logLevel, listener);
                return;
            case "cut":
                MediaProcessor.cutAudio(inputPath[0], outputPath, cutSeconds, logLevel, listener);
                return;
            case "format":
                MediaProcessor.convertFormat(inputPath[0], outputPath, listener);
                return;
            case "volume":
                MediaProcessor.adjustVolume(inputPath[0], outputPath, inputPath[1], listener);
                return;
            // Unknown command names fail at once without touching any file.
            default:
                callback.onComplete(false);
        }
    }

    private static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Static and shared by all instances, which lets runProcessor compare processor against it to
     * tell whether the built-in runner is in use.
     */
    private static final OperationRunner defaultProcessor = (format, inputPath, outputPath, cutSeconds, logLevel, callback) -> runOperation(format, inputPath, outputPath, cutSeconds, logLevel, callback);

    /**
     * Final step: stops if the task went stale; otherwise it frees the token and dialog before the
     * premium recheck, so a refusal does not leave the UI locked.
     */
    private void runTaskStep(final ProcessTask task, final String result) {
        if (!isTaskValid(task)) {
            cleanupTask(task);
            return;
        }
        taskManager.release(task.taskId);
        currentTask = null;
        activity.dismissLoadingDialog();
        task.finished = true;
        // Availability is checked again because it may have changed while the job ran; on refusal
        // persistent is still false, so cleanupTask deletes the result.
        if (task.premium && !ChargeCache.getInstance().checkAvailability()) {
            new DeprecatedDialog(activity).show();
            cleanupTask(task);
            return;
        }
        // Premium results are kept out of cleanup; other finished tasks stay in the list with
        // their files until release removes them.
        task.persistent = task.premium;
        task.callback.onResult(result);
    }

    public interface ResultCallback {
        /**
         * @param path 输出地址
         */
        void onResult(String path);
    }

    /**
     * Only reflects what the operation reported; onProcessResult still checks the output file
     * separately.
     */
    public interface SuccessCallback {
        void onComplete(boolean success);
    }

    /**
     * The callback may fire from any thread, because postCallback moves it to the main looper.
     */
    public interface OperationRunner {
        void run(String format, String[] inputPaths, String outputPath, int cutSeconds, int logLevel, SuccessCallback callback);
    }

    /**
     * Per-job state. The session fields are snapshots compared by isTaskValid, and requestId
     * counts issued steps so that late replies can be told apart.
     */
    private final class ProcessTask {
        final AccountSession config;
        final String[] extraArgs;
        final long taskId;
        final boolean premium;
        final ResultCallback callback;
        final File workDir;
        final String typeKey;
        final String modelKey;
        final String formatKey;
        final String accessToken;
        int requestId;
        boolean finished;
        boolean persistent;
        long previewHandle;

        ProcessTask(long taskId, boolean premium, ResultCallback callback, String[] extraArgs) {
            this.config = AccountSession.getInstance();
            this.typeKey = AccountSession.userId;
            this.modelKey = config.guestId;
            this.formatKey = AccountSession.sessionId;
            this.accessToken = CacheStore.get(activity, "access_token", "");
            this.extraArgs = extraArgs;
            this.taskId = taskId;
            this.premium = premium;
            this.callback = callback;
            // A random subfolder under the app files dir, so tasks do not share files;
            // startProcessing must create it before any step runs.
            this.workDir = new File(activity.getFilesDir(), "audio-tools/" + UUID.randomUUID());
        }
    }

    /**
     * Replaces the silence marker with the generated clip path and resumes the scan just after it,
     * so earlier entries are not revisited.
     */
    private void onSilenceGenerated(List<String> inputs, int index, String generated, ProcessTask task, String commandName, String outputExtension, int durationMs, int trimStartMs) {
        inputs.set(index, generated);
        processFrom(task, commandName, inputs, outputExtension, durationMs, trimStartMs, index + 1);
    }

    /**
     * Failure path for input copying: shows the read error only while the task is still current,
     * but always cleans up.
     */
    private void onInputsPrepared(final ProcessTask task) {
        if (isTaskValid(task)) {
            activity.showToast("读取音频失败，请重新选择");
            activity.dismissLoadingDialog();
        }
        cleanupTask(task);
    }

    /**
     * Recursive delete confined to root. Canonical paths stop a symlink or ".." entry from leading
     * outside, and any error just leaves the rest in place.
     */
    private void deleteDirectory(File root, File current) {
        try {
            String rootPath = root.getCanonicalPath();
            String currentPath = current.getCanonicalPath();
            if (!currentPath.equals(rootPath) && !currentPath.startsWith(rootPath + File.separator)) {
                return;
            }
            File[] children = current.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDirectory(root, child);
                }
            }
            // Children go first because a directory must be empty before delete succeeds.
            current.delete();
        } catch (Exception ignored) {
        }
    }

    /**
     * Marks the task done. Files and the list entry go only for non-persistent tasks, and the
     * token and dialog are released only if it is still the current task, so cleaning an old task
     * does not disturb a newer one.
     */
    private void cleanupTask(ProcessTask task) {
        task.finished = true;
        if (!task.persistent) {
            deleteDirectory(task.workDir, task.workDir);
            tasks.remove(task);
        }
        if (currentTask == task) {
            taskManager.release(task.taskId);
            currentTask = null;
            activity.dismissLoadingDialog();
        }
    }

    /**
     * outputExtension only affects the file name of the format command.
     */
    public void process(String commandName, List<String> audioPaths, String outputExtension, int durationMs, int trimStartMs, boolean premium, ResultCallback callback) {
        startProcessing(commandName, audioPaths, outputExtension, durationMs, trimStartMs, premium, callback, new String[0]);
    }

    /**
     * Invalidating the token makes any later callback of the running task fail isTaskValid and
     * clean up its files; the FMOD preview is cancelled directly because its save may still be
     * running on the executor.
     */
    public void cancel() {
        ProcessTask task = currentTask;
        if (task != null && task.previewHandle != 0) {
            FmodSound.INSTANCE.cancelPreview(task.previewHandle);
        }
        taskManager.invalidate();
        currentTask = null;
        activity.isPaused = false;
        activity.dismissLoadingDialog();
    }

    public void processWithArgs(String commandName, List<String> audioPaths, String[] extraArgs, int durationMs, int trimStartMs, boolean premium, ResultCallback callback) {
        // Copies extraArgs so later changes by the caller do not reach the task; a non-empty array
        // also sends the job through input copying.
        startProcessing(commandName, audioPaths, "mp3", durationMs, trimStartMs, premium, callback, extraArgs.clone());
    }

    public void release() {
        cancel();

        // Runs after cancel; the list is copied because cleanupTask removes entries while it is
        // walked.
        for (ProcessTask task : new ArrayList<>(tasks)) {
            if (!task.persistent && task.finished) {
                cleanupTask(task);
            }
        }
    }

    /**
     * Runs on the audio-tool-input thread and rewrites inputs in place with copies in the work
     * dir, named by position; silence markers are left for processFrom.
     */
    private void convertInputs(List<String> inputs, ProcessTask task, String commandName, String outputExtension, int durationMs, int trimStartMs) {
        try {
            byte[] buffer = new byte[65536];
            for (int i = 0; i < inputs.size(); i++) {
                if (inputs.get(i).startsWith("silence:")) {
                    continue;
                }
                File target = new File(task.workDir, "input-" + i + ".audio");
                if (inputs.get(i).endsWith(".pcm")) {
                    // Raw .pcm input is wrapped as WAV at 16000 Hz, mono, 16-bit.
                    WavAudioUtils.convertRawToWav(inputs.get(i), target.getPath(), 16000, 1, 16);
                } else if (inputs.get(i).endsWith(".mykj")) {
                    CryptoUtil.writeBase64ToFile(inputs.get(i), target.getPath());
                } else {
                    try (FileInputStream inputStream = new FileInputStream(inputs.get(i));
                         FileOutputStream outputStream = new FileOutputStream(target)) {
                        int read;
                        while ((read = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, read);
                        }
                    }
                }
                // Any missing or empty copy aborts the whole batch through the catch below.
                if (!target.isFile() || target.length() == 0) {
                    throw new IOException("Empty audio input");
                }
                inputs.set(i, target.getPath());
            }
            mainHandler.post(() -> restartFromBeginning(task, commandName, inputs, outputExtension, durationMs, trimStartMs));
        } catch (Exception ignored) {
            mainHandler.post(() -> onInputsPrepared(task));
        }
    }

    /**
     * Besides the token and activity state, compares the session snapshot with the live session,
     * so a logout or account switch mid-job stops the task.
     */
    private boolean isTaskValid(final ProcessTask task) {
        return taskManager.isCurrent(task.taskId) && !activity.isFinishing() && !activity.isDestroyed()
                && task.config == AccountSession.getInstance()
                && Objects.equals(task.typeKey, AccountSession.userId)
                && Objects.equals(task.modelKey, task.config.guestId)
                && Objects.equals(task.formatKey, AccountSession.sessionId)
                && Objects.equals(task.accessToken, CacheStore.get(activity, "access_token", ""));
    }

    private void decodeIfNeeded(ProcessTask task, String commandName, String path) {
        // Premium jobs other than format get an extra decode to result.pcm, and the caller
        // receives the PCM path instead of the command output.
        if (task.premium && !"format".equals(commandName)) {
            String output = new File(task.workDir, "result.pcm").getPath();
            runProcessor(task, "decode", new String[]{path}, output, 0, 0, () -> onDecodeDone(task, output));
            return;
        }
        runTaskStep(task, path);
    }

    private void onDecodeDone(ProcessTask task, String result) {
        runTaskStep(task, result);
    }

    /**
     * Starts one step and routes its completion through postCallback; a synchronous exception is
     * handled like a failed step.
     */
    private void runProcessor(final ProcessTask task, String commandName, String[] args, final String output, int durationMs, int trimStartMs, Runnable success) {
        // Each step gets a new number, which its completion carries back so onProcessResult can
        // drop replies from earlier steps.
        int requestId = ++task.requestId;
        try {
            String[] effectiveArgs = args;
            // Appends the claimed preview handle as the last argument, e.g. [clip.wav, 3] becomes
            // [clip.wav, 3, handle], so cancel can stop this save.
            if ("fmod".equals(commandName) && processor == defaultProcessor) {
                task.previewHandle = IdGenerator.next();
                FmodSound.INSTANCE.claimPreview(task.previewHandle);
                effectiveArgs = Arrays.copyOf(args, args.length + 1);
                effectiveArgs[effectiveArgs.length - 1] = String.valueOf(task.previewHandle);
            }
            processor.run(commandName, effectiveArgs.clone(), output, durationMs, trimStartMs,
                    ok -> postCallback(requestId, task, output, success, ok));
        } catch (Exception ignored) {
            if (isTaskValid(task)) {
                taskManager.release(task.taskId);
                currentTask = null;
                activity.dismissLoadingDialog();
                activity.showToast("音频处理失败，请重试");
            }
            cleanupTask(task);
        }
    }

    /**
     * Example: runProcessor sets requestId to 3; the first reply with 3 passes and bumps it to 4,
     * so a repeated reply with 3 is ignored.
     */
    private void onProcessResult(int requestId, ProcessTask task, boolean success, String output, Runnable next) {
        // 忽略过期或重复的回调
        if (requestId != task.requestId) {
            return;
        }
        task.requestId++;
        if (!isTaskValid(task)) {
            cleanupTask(task);
            return;
        }
        // Success also needs a non-empty output file, so a runner that reports true without
        // writing still fails.
        if (!success || !new File(output).isFile() || new File(output).length() == 0) {
            taskManager.release(task.taskId);
            currentTask = null;
            activity.dismissLoadingDialog();
            activity.showToast("音频处理失败，请重试");
            cleanupTask(task);
            return;
        }
        next.run();
    }

    private void postCallback(int requestId, ProcessTask task, String output, Runnable success, boolean ok) {
        mainHandler.post(() -> onProcessResult(requestId, task, ok, output, success));
    }

    /**
     * Scans from index for the first silence marker. Each marker is rendered in its own step and
     * the scan resumes after it, so clips are made one at a time before the main command runs.
     */
    private void processFrom(ProcessTask task, String commandName, List<String> inputs, String outputExtension, int durationMs, int trimStartMs, int index) {
        if (!isTaskValid(task)) {
            cleanupTask(task);
            return;
        }
        for (int i = index; i < inputs.size(); i++) {
            String input = inputs.get(i);
            if (input.startsWith("silence:")) {
                String output = new File(task.workDir, "silence-" + i + ".mp3").getPath();
                String path = output;
                int silenceIndex = i;
                // Passes the text after the 8-character "silence:" prefix, e.g. "500" from
                // "silence:500".
                runProcessor(task, "silence", new String[]{input.substring(8)}, output, 0, 0,
                        () -> onSilenceGenerated(inputs, silenceIndex, path, task, commandName, outputExtension, durationMs, trimStartMs));
                return;
            }
        }
        // Output name: format uses the requested extension, fmod writes WAV and every other
        // command writes MP3.
        String output = new File(task.workDir, "result." + ("format".equals(commandName) ? outputExtension : "fmod".equals(commandName) ? "wav" : "mp3")).getPath();
        List<String> commands = new ArrayList<>(inputs);
        // Extra arguments follow the inputs, so runners read them by position after the audio
        // paths.
        Collections.addAll(commands, task.extraArgs);
        runProcessor(task, commandName, commands.toArray(new String[0]), output, durationMs, trimStartMs, () -> decodeIfNeeded(task, commandName, output));
    }

    private void restartFromBeginning(ProcessTask task, String commandName, List<String> inputs, String outputExtension, int durationMs, int trimStartMs) {
        processFrom(task, commandName, inputs, outputExtension, durationMs, trimStartMs, 0);
    }

    /**
     * Validates the request and opens a task. Every early return happens before a token is taken,
     * except a failed mkdirs, which releases it.
     */
    private void startProcessing(String commandName, List<String> audioPaths, String outputExtension, int durationMs, int trimStartMs, boolean premium, ResultCallback callback, String[] extraArgs) {
        // Returns without feedback while the lock is held.
        if (activity.isFinishing() || activity.isDestroyed() || taskManager.isHeld()) {
            return;
        }
        if (audioPaths.isEmpty()) {
            activity.showToast("请先添加音频文件");
            return;
        }
        final List<String> inputs = new ArrayList<>(audioPaths);
        // A silence marker needs a positive integer such as "silence:500"; "silence:0" or bad text
        // falls through to the file check and is rejected unless such a file exists.
        for (String path : inputs) {
            if (path != null && path.startsWith("silence:")) {
                try {
                    if (Integer.parseInt(path.substring("silence:".length())) > 0) {
                        continue;
                    }
                } catch (Exception ignored) {
                }
            }
            if (TextUtils.isEmpty(path) || !new File(path).isFile() || new File(path).length() == 0) {
                activity.showToast("请选择有效的音频文件");
                return;
            }
        }
        if (("cut".equals(commandName) || "extract".equals(commandName)) && (durationMs < 0 || trimStartMs <= durationMs)) {
            activity.showToast("请选择有效的裁剪范围");
            return;
        }
        final boolean locked = premium;
        // Premium availability is checked here before any work and again in runTaskStep.
        if (locked && !ChargeCache.getInstance().checkAvailability()) {
            new DeprecatedDialog(activity).show();
            return;
        }
        ProcessTask task = new ProcessTask(taskManager.acquire(), premium, callback, extraArgs);
        if (!task.workDir.mkdirs()) {
            taskManager.release(task.taskId);
            activity.showToast("无法创建临时文件，请重试");
            return;
        }
        currentTask = task;
        tasks.add(task);
        activity.showLoadingDialog("处理中...");
        // concat, extract and jobs with extra arguments first copy their inputs into the work dir
        // on a background thread; other commands read the caller's paths directly.
        if ("concat".equals(commandName) || extraArgs.length > 0 || "extract".equals(commandName)) {
            new Thread(() -> convertInputs(inputs, task, commandName, outputExtension, durationMs, trimStartMs), "audio-tool-input").start();
        } else {
            processFrom(task, commandName, inputs, outputExtension, durationMs, trimStartMs, 0);
        }

    }
}

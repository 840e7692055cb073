/*
 * Keeps one process-wide set of download tasks, split into waiting and finished lists held by
 * TaskQueue and persisted after most changes, and runs them through FileDownloader instances. At
 * most MAX_CONCURRENT tasks download at once: scheduleNext posts a message to a main-looper
 * handler, which starts the first waiting task marked Waiting when a slot is free. activeTasks
 * lets pause, resume and cancel reach a task's downloader, and tasksByUrl lets downloader
 * callbacks, which get only a URL, find their task and move it between Downloading, Paused,
 * Waiting and Finished. Each change is reported to the one registered DownloadListener.
 */
package com.galdarex.fishes.core.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galdarex.fishes.api.session.AccountSession;

import com.galdarex.fishes.util.FileUtil;
import text.util.chars.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {

    /**
     * Maximum number of tasks downloading at the same time.
     */
    public static final int MAX_CONCURRENT = 1;
    private static DownloadManager instance;
    /**
     * Runs on the main thread whichever thread called scheduleNext, and each message starts at
     * most one task.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (getRunningCount() >= MAX_CONCURRENT) {
                return;
            }
            ArrayList<DownloadTask> waitingTasks = getWaitingTasks();
            for (int i = 0; i < waitingTasks.size(); i++) {
                DownloadTask task = waitingTasks.get(i);
                // Tasks stored by addTask are Paused and are skipped here; only Waiting ones are
                // picked, the first in list order.
                if (task.state == DownloadTask.DownloadState.Waiting) {
                    startTask(task);
                    break;
                }
            }
        }
    };
    private Context context;
    /**
     * Keyed by taskId; an entry lets startTask resume the existing downloader instead of building
     * another, and lets pauseTask and cancelTask reach it.
     */
    private Map<String, FileDownloader> activeTasks = new HashMap<>();
    /**
     * Keyed by task URL; every callback looks its task up here and returns without effect when the
     * URL is absent.
     */
    private Map<String, DownloadTask> tasksByUrl = new HashMap<>();
    public DownloadListener listener;
    private TaskQueue taskQueue;
    /**
     * The saved queue is loaded before any caller can read the lists.
     */
    private DownloadManager(Context context) {
        this.context = context;
        this.taskQueue = new TaskQueue();
        taskQueue.load();
    }

    public static boolean isValidUrl(String url) {
        return !(StringUtil.isBlank(url) || StringUtil.isEmptyText(url.trim()));
    }

    /**
     * Only the first call's context is kept; later calls get the same instance whatever context
     * they pass.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public void addWaitingTask(DownloadTask task) {
        taskQueue.add(task);
    }

    public void removeTask(DownloadTask task) {
        taskQueue.remove(task);
    }

    public ArrayList<DownloadTask> getWaitingTasks() {
        return taskQueue.getWaitingTasks();
    }

    public int getWaitingCount() {
        return taskQueue.getWaitingCount();
    }

    public ArrayList<DownloadTask> getFinishedTasks() {
        return taskQueue.getFinishedTasks();
    }

    /**
     * Waiting tasks are searched first and a URL match is returned as is. A finished match counts
     * only with a non-blank filePath; it takes the given extra, and when its fileType is mp3 the
     * file is checked at filePath, or with .mp3 appended if the path lacks that ending. A missing
     * mp3 file drops the task and yields null, while other finished tasks are returned without a
     * disk check.
     */
    public DownloadTask findTask(String url, String extra) {
        if (!isValidUrl(url)) {
            return null;
        }

        DownloadTask task;
        for(int i = 0; i < getWaitingCount(); ++i) {
            task = getWaitingTasks().get(i);
            if (url.equals(task.url)) {
                return task;
            }
        }

        for(int i = 0; i < getFinishedCount(); ++i) {
            task = getFinishedTasks().get(i);
            if (url.equals(task.url) && !StringUtil.isBlank(task.filePath)) {
                task.extra = extra;
                if ("mp3".equals(task.fileType)) {
                    File file;
                    if (task.filePath.endsWith("mp3")) {
                        file = new File(task.filePath);
                    } else {
                        file = new File(task.filePath+".mp3");
                    }
                    if(file.exists()) {
                        task.state = DownloadTask.DownloadState.Finished;
                        return task;
                    } else {
                        dropTask(task);
                        return null;
                    }

                }
                return task;
            }
        }

        return null;
    }

    public void removeActiveTask(String taskId) {
        if (activeTasks == null) {
            return;
        }
        activeTasks.remove(taskId);
    }

    public ArrayList<DownloadTask> getAllTasks() {
        return taskQueue.getAllTasks();
    }

    /**
     * Posting instead of starting directly means the next task starts on a later main-thread turn,
     * after the caller has returned.
     */
    public void scheduleNext() {
        handler.sendEmptyMessage(0);
    }

    /**
     * Duplicates match on taskId plus source, first among waiting then among finished tasks. A new
     * task is stored as Paused and not scheduled, so the handler will not start it until its state
     * becomes Waiting or startTask is called.
     */
    public DownloadResult addTask(DownloadTask task) {
        for(int i = 0; i < getWaitingCount(); ++i) {
            DownloadTask waitingTask = getWaitingTasks().get(i);
            if (waitingTask.taskId.equals(task.taskId) && waitingTask.source == task.source) {
                return DownloadResult.TaskAlreadyExist;
            }
        }

        for(int i = 0; i < getFinishedCount(); ++i) {
            DownloadTask finishedTask = getFinishedTasks().get(i);
            if(finishedTask.taskId.equals(task.taskId) && finishedTask.source == task.source) {
                return DownloadResult.TaskAlreadyDownloaded;
            }
        }

        task.state = DownloadTask.DownloadState.Paused;
        this.taskQueue.waitingTasks.add(task);
        taskQueue.persist();
        return DownloadResult.DownloadSuccess;
    }

    /**
     * Returns Failure for a null task or invalid URL, and with onQueueFull when the running count
     * already reaches MAX_CONCURRENT; otherwise the task is marked Downloading before its
     * downloader is resumed or built.
     */
    public DownloadResult startTask(final DownloadTask task) {
        if (task == null || !isValidUrl(task.url)) {
            return DownloadResult.Failure;
        }
        boolean canStart = getRunningCount() < MAX_CONCURRENT;
        if (canStart) {
            task.state = DownloadTask.DownloadState.Downloading;
            if(listener != null) {
                listener.onTaskProgress(task, 0.0F);
            }

            FileDownloader activeTask = activeTasks.get(task.taskId);
            if(activeTask != null) {
                activeTask.start();
                return DownloadResult.DownloadSuccess;
            }

            // Reached only when a new downloader is built, so resuming an existing one leaves
            // filePath unchanged; e.g. an mp3 URL with filePath /x/song becomes /x/song.mp3.
            if(task.url.endsWith("mp3")) {
                task.filePath += ".mp3";
            }
            activeTask = new FileDownloader(task.url, task.filePath, this.context, new FileDownloader.Callback() {
                @Override
                public void onComplete(String url) {
                    // The task is saved as Finished, a musicIds match sets its price to 0, and it
                    // is removed from the queue and from activeTasks before persisting, so
                    // scheduling and the listener run after the queue is stored.
                    final DownloadTask task = tasksByUrl.get(url);
                    if(task == null) {
                        return;
                    }
                    if(url.endsWith("mp3")) {
                        task.fileType = "mp3";
                    }
                    task.state = DownloadTask.DownloadState.Finished;

                    saveTask(task);
                    for (int i=0;i< AccountSession.getInstance().musicIds.size();i++){
                        if (AccountSession.getInstance().musicIds.get(i).equals(task.taskId)){
                            task.price =0;
                        }
                    }
                    removeTask(task);
                    removeActiveTask(task.taskId);
                    taskQueue.persist();
                    scheduleNext();
                    if (listener != null) {
                        listener.onTaskFinished(task);
                    }
                }

                @Override
                public void onInfo(String url, int totalSize, String content) {
                    final DownloadTask task = tasksByUrl.get(url);
                    if(task == null) {
                        return;
                    }
                    // fileType takes the reported content value here; onComplete later sets it to
                    // mp3 for URLs ending in mp3, which findTask relies on.
                    task.totalSize = totalSize;
                    task.url = url;
                    task.fileType = content;
                    if (listener != null) {
                        listener.onTaskProgress(task, 0.0F);
                        listener.onTaskInfo(task, totalSize, url, content);
                    }
                }

                @Override
                public void onPaused(String url) {
                    final DownloadTask task = tasksByUrl.get(url);
                    if(task == null) {
                        return;
                    }

                    // Marked Paused so the handler will not pick it again, while scheduleNext
                    // gives another Waiting task a chance to start.
                    task.state = DownloadTask.DownloadState.Paused;
                    scheduleNext();
                    if (listener != null) {
                        listener.onTaskProgress(task, 0.0F);
                        listener.onTaskPaused(task);
                    }
                }

                @Override
                public void onProgress(String url, float percent) {
                    final DownloadTask task = tasksByUrl.get(url);
                    if(task == null) {
                        return;
                    }
                    task.progress = percent;
                    if (listener != null) {
                        listener.onTaskProgress(task, percent);
                    }
                }

                @Override
                public void onFailed(String url) {
                    final DownloadTask task = tasksByUrl.get(url);
                    if(task == null) {
                        return;
                    }

                    // A failure sets Waiting, not Paused, so the handler may pick it again; if it
                    // is the first Waiting task in the list it is retried on the next scheduling
                    // turn.
                    task.state = DownloadTask.DownloadState.Waiting;
                    scheduleNext();
                    if (listener != null) {
                        listener.onTaskProgress(task, 0.0F);
                        listener.onTaskWaiting(task);
                    }
                }
            });
            tasksByUrl.put(task.url, task);
            activeTasks.put(task.taskId, activeTask);
            activeTask.start();
            return DownloadResult.DownloadSuccess;

        } else {
            if(listener != null) {
                listener.onQueueFull();
            }

            return DownloadResult.Failure;
        }
    }

    public void refresh() {
        taskQueue.persist();
    }

    public ArrayList<DownloadTask> getPendingTasks() {
        return taskQueue.getPendingTasks();
    }

    /**
     * Same duplicate checks as addTask, except that a finished Local-source duplicate has its
     * extra and filePath replaced and persisted, still returning TaskAlreadyDownloaded. A new task
     * goes straight into the finished list as Finished, with no download.
     */
    public DownloadResult addFinishedTask(DownloadTask task) {
        for(int i = 0; i < getWaitingCount(); ++i) {
            DownloadTask waitingTask = getWaitingTasks().get(i);
            if(waitingTask.taskId.equals(task.taskId) && waitingTask.source == task.source) {
                return DownloadResult.TaskAlreadyExist;
            }
        }

        for(int i = 0; i < getFinishedCount(); ++i) {
            DownloadTask finishedTask = getFinishedTasks().get(i);
            if(finishedTask.taskId.equals(task.taskId) && finishedTask.source == task.source) {
                if(task.source == DownloadTask.MusicSource.Local) {
                    finishedTask.extra = task.extra;
                    finishedTask.filePath = task.filePath;
                    taskQueue.persist();
                }

                return DownloadResult.TaskAlreadyDownloaded;
            }
        }

        task.state = DownloadTask.DownloadState.Finished;
        this.taskQueue.finishedTasks.add(task);
        taskQueue.persist();
        return DownloadResult.DownloadSuccess;
    }

    public int getRunningCount() {
        return taskQueue.getRunningCount();
    }

    public void saveTask(DownloadTask task) {
        this.taskQueue.saveTask(task);
    }

    public void dropTask(DownloadTask task) {
        this.taskQueue.dropTask(task);
    }

    // Pauses every other waiting task and starts the given one.
    public DownloadResult switchToTask(DownloadTask task) {
        // Each other waiting task is reported through onTaskFinished after being paused, not
        // through onTaskPaused.
        ArrayList<DownloadTask> waitingTasks = getWaitingTasks();

        DownloadTask waitingTask ;
        for(int i = 0; i < getWaitingCount(); ++i) {
            waitingTask = waitingTasks.get(i);
            if(!waitingTask.taskId.equals(task.taskId) || waitingTask.source != task.source) {
                pauseTask(waitingTask);
                if(listener != null) {
                    listener.onTaskFinished(waitingTask);
                }
            }
        }

        ArrayList<DownloadTask> finishedTasks = getFinishedTasks();

        DownloadTask finishedTask;
        for(int i = 0; i < getFinishedCount(); ++i) {
            finishedTask = finishedTasks.get(i);
            // An already finished task marks the given object Finished, hands the listener the
            // stored entry, and starts nothing.
            if(finishedTask.taskId.equals(task.taskId) && finishedTask.source == task.source) {
                task.state = DownloadTask.DownloadState.Finished;
                if(listener != null) {
                    listener.onTaskFinished(finishedTask);
                }
                return DownloadResult.TaskAlreadyDownloaded;
            }
        }

        // The outcome of startTask is not passed on; DownloadSuccess is returned once the task is
        // added to the queue.
        startTask(task);
        this.taskQueue.add(task);
        return DownloadResult.DownloadSuccess;
    }


    /**
     * Unlike addTask, the task keeps its current state and scheduleNext is called, so a task
     * already marked Waiting can be started by the handler.
     */
    public DownloadResult queueTask(DownloadTask task) {
        for(int i = 0; i < getWaitingCount(); ++i) {
            DownloadTask waitingTask = getWaitingTasks().get(i);
            if(waitingTask.taskId.equals(task.taskId) && waitingTask.source == task.source) {
                return DownloadResult.TaskAlreadyExist;
            }
        }

        for(int i = 0; i < getFinishedCount(); ++i) {
            DownloadTask finishedTask = getFinishedTasks().get(i);
            if(finishedTask.taskId.equals(task.taskId) && finishedTask.source == task.source) {
                return DownloadResult.TaskAlreadyDownloaded;
            }
        }

        this.taskQueue.waitingTasks.add(task);
        taskQueue.persist();
        scheduleNext();
        if(listener != null) {
            listener.onTaskProgress(task, 0.0F);
        }

        return DownloadResult.DownloadSuccess;
    }
    /**
     * The state changes at once; when a downloader exists it is asked to pause, and if it then
     * calls onPaused that callback schedules the next task.
     */
    public DownloadResult pauseTask( DownloadTask task) {

        task.state = DownloadTask.DownloadState.Paused;
        if(listener != null) {
            listener.onTaskProgress(task, 0.0F);
        }
        FileDownloader activeTask = activeTasks.get(task.taskId);
        if(activeTask != null) {
            activeTask.pause();
        }

        return DownloadResult.DownloadSuccess;
    }


    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public int getFinishedCount() {
        return taskQueue.getFinishedCount();
    }

    /**
     * Returns the first task whose tag equals taskTag, searching waiting tasks before finished
     * ones, or null when none matches.
     */
    public DownloadTask findTaskByTag(String taskTag) {
        for(int i = 0; i < getWaitingCount(); ++i) {
            DownloadTask task = getWaitingTasks().get(i);
            if (task.tag != null && task.tag.equals(taskTag)) {
                return task;
            }
        }

        for(int i = 0; i < getFinishedCount(); ++i) {
            DownloadTask task = getFinishedTasks().get(i);
            if (task.tag != null && taskTag.equals(task.tag)) {
                return task;
            }
        }

        return null;
    }


    /**
     * A finished task is dropped from the queue and its file deleted. Any other task has its
     * downloader paused and told to delete the data for its URL, loses its activeTasks entry, is
     * saved, has its file deleted, and the next task is scheduled. Both paths report progress 0
     * and return DownloadSuccess.
     */
    public DownloadResult cancelTask(DownloadTask t) {
        DownloadTask task = t;
        if(task.state == DownloadTask.DownloadState.Finished) {
            dropTask(task);
            FileUtil.deleteFile(task.filePath);
            this.taskQueue.persist();
            if(listener != null) {
                listener.onTaskProgress(task, 0.0F);
            }

            return DownloadResult.DownloadSuccess;
        } else {
            if(activeTasks != null) {
                FileDownloader activeTask = activeTasks.get(task.taskId);
                if(activeTask != null) {
                    activeTask.pause();
                    activeTask.delete(task.url);
                }
            }

            removeActiveTask(task.taskId);
            saveTask(task);
            FileUtil.deleteFile(task.filePath);
            if(listener != null) {
                listener.onTaskProgress(task, 0.0F);
            }
            taskQueue.persist();
            scheduleNext();
            return DownloadResult.DownloadSuccess;
        }
    }

    /**
     * Duplicates come back as TaskAlreadyExist when found among waiting tasks and
     * TaskAlreadyDownloaded when found among finished ones.
     */
    public enum DownloadResult {
        DownloadSuccess,
        TaskAlreadyExist,
        TaskAlreadyDownloaded,
        TaskNotExists,
        Failure
    }

    /**
     * onTaskProgress with 0 also accompanies starts, info, pauses, failures, queueing and cancels,
     * beside the specific callback.
     */
    public interface DownloadListener {
        void onTaskWaiting(DownloadTask downloadTask);

        void onTaskInfo(DownloadTask downloadTask, int totalSize, String fileName, String fileType);

        void onTaskProgress(DownloadTask downloadTask, float f);

        void onQueueFull();

        void onTaskPaused(DownloadTask downloadTask);

        void onTaskFinished(DownloadTask downloadTask);
    }

}

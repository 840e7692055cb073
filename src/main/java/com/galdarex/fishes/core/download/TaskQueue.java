/*
 * Keeps DownloadTask objects in two lists and mirrors both into one Java-serialized file. Every
 * changing method edits the lists under the object's lock and then calls persist, which rewrites
 * the whole file. load reads the file back in the same order persist wrote it, so it has to run
 * before the first change; otherwise that change's persist replaces the saved lists with the
 * in-memory ones. Lookups go through indexOf, so a task object read back from the file still
 * matches by taskId and source.
 */
package com.galdarex.fishes.core.download;

import com.galdarex.fishes.util.PathConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * DownloadManager's two task lists, kept in a file in the conf directory: the waiting list holds
 * every task not finished yet (waiting, downloading, paused or failed), the finished list the
 * downloaded ones. A task is identified by taskId plus source, as in DownloadManager.
 */
public class TaskQueue {
    /**
     * Replaced wholesale by load; the getters hand out this very list, not a copy.
     */
    ArrayList<DownloadTask> waitingTasks = new ArrayList<>();
    ArrayList<DownloadTask> finishedTasks = new ArrayList<>();

    /**
     * Plain concatenation: no separator is added between the conf dir path and the file name.
     */
    private static String queueFilePath() {
        return PathConfig.internalConfDirPath() + "download_tasks.data";
    }

    /**
     * Linear search returning the first match or -1. A task whose taskId is null matches only the
     * identical object, and source is compared with ==.
     */
    private static int indexOf(ArrayList<DownloadTask> tasks, DownloadTask task) {
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask t = tasks.get(i);
            if (t == task || (t.taskId != null && t.taskId.equals(task.taskId) && t.source == task.source)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the lists saved by persist(). A task that was downloading when the process ended is
     * paused, since no downloader runs for it any more.
     */
    @SuppressWarnings("unchecked")
    public synchronized void load() {
        File file = new File(queueFilePath());
        // A missing file leaves both lists as they are, e.g. empty on first start.
        if (!file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Reads must follow persist's write order: waiting list first, then finished. If the
            // second read fails, waitingTasks has already been replaced while finishedTasks keeps
            // its old contents.
            waitingTasks = (ArrayList<DownloadTask>) in.readObject();
            finishedTasks = (ArrayList<DownloadTask>) in.readObject();
            for (DownloadTask task : waitingTasks) {
                if (task.state == DownloadTask.DownloadState.Downloading) {
                    task.state = DownloadTask.DownloadState.Paused;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void persist() {
        File file = new File(queueFilePath());
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Rewrites the file from scratch with both lists; an I/O failure is only printed, and the
        // lists in memory stay changed either way.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(waitingTasks);
            out.writeObject(finishedTasks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void add(DownloadTask task) {
        // A task already present by indexOf is ignored and nothing is written.
        if (indexOf(waitingTasks, task) < 0) {
            waitingTasks.add(task);
            persist();
        }
    }

    public synchronized void remove(DownloadTask task) {
        // Only the waiting list is searched, so a finished task is left in place.
        int index = indexOf(waitingTasks, task);
        if (index >= 0) {
            waitingTasks.remove(index);
            persist();
        }
    }

    /**
     * Records the task under its state: a finished task moves to the finished list, any other
     * stays (or is put back) in the waiting list.
     */
    public synchronized void saveTask(DownloadTask task) {
        if (task.state == DownloadTask.DownloadState.Finished) {
            int index = indexOf(waitingTasks, task);
            if (index >= 0) {
                waitingTasks.remove(index);
            }
            // Replacing rather than appending keeps one entry per task when a finished task is
            // saved again.
            index = indexOf(finishedTasks, task);
            if (index >= 0) {
                finishedTasks.set(index, task);
            } else {
                finishedTasks.add(task);
            }
        } else {
            // A task not yet listed is appended, so saveTask also serves as add; the finished list
            // is not touched in this branch.
            int index = indexOf(waitingTasks, task);
            if (index >= 0) {
                waitingTasks.set(index, task);
            } else {
                waitingTasks.add(task);
            }
        }
        persist();
    }

    /**
     * Forgets the task in both lists.
     */
    public synchronized void dropTask(DownloadTask task) {
        int index = indexOf(waitingTasks, task);
        if (index >= 0) {
            waitingTasks.remove(index);
        }
        index = indexOf(finishedTasks, task);
        if (index >= 0) {
            finishedTasks.remove(index);
        }
        // Written even when the task was in neither list.
        persist();
    }

    public ArrayList<DownloadTask> getWaitingTasks() {
        return waitingTasks;
    }

    public int getWaitingCount() {
        return waitingTasks.size();
    }

    public ArrayList<DownloadTask> getFinishedTasks() {
        return finishedTasks;
    }

    public int getFinishedCount() {
        return finishedTasks.size();
    }

    /**
     * A copy of the tasks not finished yet.
     */
    public synchronized ArrayList<DownloadTask> getPendingTasks() {
        // Only the list is copied; the task objects are shared with the queue.
        return new ArrayList<>(waitingTasks);
    }

    public synchronized ArrayList<DownloadTask> getAllTasks() {
        // Waiting tasks come first, then finished ones.
        ArrayList<DownloadTask> all = new ArrayList<>(waitingTasks);
        all.addAll(finishedTasks);
        return all;
    }

    public synchronized int getRunningCount() {
        int count = 0;
        // Only the waiting list is counted; right after load the count is 0, since load turns
        // Downloading tasks into Paused.
        for (DownloadTask task : waitingTasks) {
            if (task.state == DownloadTask.DownloadState.Downloading) {
                count++;
            }
        }
        return count;
    }
}

/*
 * Tracks one upload job: which files are still pending, whether it has been started, and a status
 * line. onFileUploaded removes each finished file, keeps the latest non-empty message as detail,
 * and reports whether nothing is pending. describe joins baseStatus with that detail.
 */
package com.galdarex.fishes.ui.usercenter;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

final class UploadTracker {
    final String title;
    final String url;
    final String label;
    private final String baseStatus;
    /**
     * Because this is a HashSet, a File passed twice is tracked once and needs only one upload
     * report.
     */
    private final Set<File> pendingFiles = new HashSet<>();
    private boolean started;
    private String detail;

    UploadTracker(String title, String baseStatus, String url, String label, File[] images) {
        this.title = title;
        this.baseStatus = baseStatus;
        this.url = url;
        this.label = label;
        // Null images leave the set empty, so isComplete is true at once.
        if (images != null) {
            pendingFiles.addAll(Arrays.asList(images));
        }
    }

    boolean isComplete() {
        return pendingFiles.isEmpty();
    }

    /**
     * Only the first call returns true.
     */
    boolean tryStart() {
        if (started) {
            return false;
        }
        started = true;
        return true;
    }

    String describe() {
        // Base "Uploading" with detail "2 of 3" gives "Uploading | 2 of 3".
        return detail == null ? baseStatus : baseStatus + " | " + detail;
    }

    boolean onFileUploaded(File file, String message) {
        if (started || !pendingFiles.remove(file)) {
            return false;
        }
        if (message != null && !message.isEmpty()) {
            detail = message;
        }
        return isComplete();
    }
}

/*
 * Caches each category's anchor list in its own JSON file named by a numeric id, tagged with a
 * shared version kept in version.json in the same directory. A category file is returned only when
 * its version equals the current version. Raising the version through updateVersion therefore
 * makes every older category file read as absent without deleting it. The version only grows: it
 * is the maximum of memory, disk and any requested value, and it is re-read from disk under the
 * static lock on each query. Writes go to a temp file that is then renamed into place.
 */
package com.galdarex.fishes.bl.tts;

import com.google.gson.Gson;

import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

/** 分类资源本地缓存；先写临时文件再重命名。 */
public final class AnchorCategoryCache {
    private static final Object LOCK = new Object();
    private static final class Entry { int schema, version; List<AnchorDetail> anchors; }
    private final File directory;
    /**
     * In-memory copy of the version. updateVersion merges it with the disk value, so it never
     * decreases during an instance's life.
     */
    private int version;

    public AnchorCategoryCache(File directory) {
        this.directory = directory;
        version = readVersion();
    }

    private File categoryFile(String id) {
        // Only all-digit ids map to a file, e.g. "12" gives 12.json. null, "" or "a/b" give null,
        // which get treats as a miss and put as a refusal.
        return id == null || !id.matches("[0-9]+") ? null : new File(directory, id + ".json");
    }

    private int readVersion() {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(directory, "version.json")), "UTF-8")) {
            Integer value = new Gson().fromJson(reader, Integer.class);
            // A missing, unreadable or negative stored version reads as 0.
            return value == null ? 0 : Math.max(0, value);
        } catch (IOException | RuntimeException ignored) {
            return 0;
        }
    }

    private boolean valid(List<AnchorDetail> anchors) {
        if (anchors == null) return false;
        // An empty list is valid here, unlike in the catalog cache, so a category with no anchors
        // can be cached.
        for (AnchorDetail detail : anchors) if (detail == null || detail.getAnchor() == null
                || detail.getAnchor().getId() == null || detail.getAnchor().getName() == null
                || detail.getSample() == null) return false;
        return true;
    }

    private boolean write(File target, Object value) {
        File tmp = new File(directory, target.getName() + ".tmp");
        try {
            if (!directory.isDirectory() && !directory.mkdirs()) return false;
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8")) {
                new Gson().toJson(value, writer);
            }
            if (tmp.renameTo(target)) return true;
            // File.renameTo is platform-dependent and may fail when the target exists, so the
            // target is deleted and the rename retried.
            if (target.isFile() && target.delete() && tmp.renameTo(target)) return true;
            return false;
        } catch (IOException | RuntimeException ignored) {
            return false;
        } finally {
            if (tmp.exists()) tmp.delete();
        }
    }

    public List<AnchorDetail> get(String id) {
        synchronized (LOCK) {
            File file = categoryFile(id);
            if (file == null) return null;
            try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                Entry entry = new Gson().fromJson(reader, Entry.class);
                // getVersion re-reads version.json, so a version raised by another instance also
                // invalidates this entry.
                return entry != null && entry.schema == 1 && entry.version == getVersion() && valid(entry.anchors)
                        ? entry.anchors : null;
            } catch (IOException | RuntimeException ignored) {
                return null;
            }
        }
    }

    public int getVersion() {
        synchronized (LOCK) {
            // Passing 0 never raises the version on its own; it only pulls in a higher stored
            // value.
            updateVersion(0);
            return version;
        }
    }

    public boolean put(String id, List<AnchorDetail> anchors, int requestVersion) {
        synchronized (LOCK) {
            File file = categoryFile(id);
            // requestVersion must equal the current version, so a response fetched before a
            // version bump is not stored under the new version.
            if (file == null || requestVersion != getVersion() || !valid(anchors)) return false;
            Entry entry = new Entry();
            entry.schema = 1;
            entry.version = requestVersion;
            entry.anchors = anchors;
            return write(file, entry);
        }
    }

    public void updateVersion(int value) {
        synchronized (LOCK) {
            int stored = readVersion();
            version = Math.max(version, Math.max(stored, value));
            // Writes only when memory is ahead of disk. If the write fails, the raised value stays
            // in memory only.
            if (version > stored) write(new File(directory, "version.json"), version);
        }
    }
}

/*
 * Stores the whole anchor catalog as one JSON file: the type list, the anchor list and a version.
 * get reads the file back with Gson and returns it only when it passes a completeness check. put
 * writes a temporary sibling file and renames it over the target. It refuses data that fails the
 * check or is older than what is on disk. One static lock serializes reads and writes across all
 * instances. get is called from inside put while that lock is held, which works because Java
 * monitors are reentrant.
 */
package com.galdarex.fishes.bl.tts;

import com.google.gson.Gson;

import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;
import com.galdarex.fishes.bl.bizinterface.model.AnchorTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

/** 主播库的整包本地缓存；只允许版本整体替换，不做局部合并。 */
public final class AnchorCatalogCache {

    private static final Object LOCK = new Object();
    public static final class Entry {
        /**
         * Format marker: valid accepts only 1 and put always writes 1, so a file in any other
         * layout reads as absent.
         */
        int schema;
        public int version;
        public AnchorTypes types;
        public List<AnchorDetail> anchors;
    }
    private final File file;

    public AnchorCatalogCache(File file) {
        this.file = file;
    }

    /**
     * Rejects the whole entry if any type item or anchor lacks a required field, so a partly
     * filled catalog is never returned.
     */
    private boolean valid(Entry e) {
        if (e == null || e.schema != 1 || e.types == null || e.types.getItems() == null
                || e.types.getItems().isEmpty() || e.anchors == null || e.anchors.isEmpty()) {
            return false;
        }
        for (AnchorTypes.ItemsBean item : e.types.getItems()) {
            if (item == null || item.getId() == null || item.getType() == null || item.getName() == null) return false;
        }
        for (AnchorDetail d : e.anchors) {
            if (d == null || d.getAnchor() == null || d.getAnchor().getId() == null
                    || d.getAnchor().getName() == null || d.getSample() == null) return false;
        }
        return true;
    }

    public Entry get(int requiredVersion) {
        synchronized (LOCK) {
            try (Reader r = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                Entry e = new Gson().fromJson(r, Entry.class);
                // A missing file, a parse error, an invalid entry or a version below
                // requiredVersion all give null, e.g. stored 5 with required 6 returns null.
                return valid(e) && e.version >= requiredVersion ? e : null;
            } catch (IOException | RuntimeException ignore) {
            }
            return null;
        }
    }

    public boolean put(int version, AnchorTypes types, List<AnchorDetail> anchors) {
        synchronized (LOCK) {
            Entry n = new Entry();
            n.schema = 1;
            n.version = version;
            n.types = types;
            n.anchors = anchors;
            // get(0) returns any valid stored entry. An equal version may overwrite it, and only a
            // strictly newer stored version blocks the put.
            Entry old = get(0);
            if (!valid(n) || (old != null && old.version > version)) return false;
            File dir = file.getParentFile(), tmp = new File(dir, file.getName() + ".tmp");
            try {
                if (!dir.isDirectory() && !dir.mkdirs()) return false;
                try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8")) {
                    new Gson().toJson(n, w);
                }
                // The rename leaves the old file intact if writing fails partway, and the finally
                // block removes any leftover temp file.
                return tmp.renameTo(file);
            } catch (IOException | RuntimeException ignore) {
            } finally {
                if (tmp.exists()) tmp.delete();
            }
            return false;
        }
    }
}

/*
 * Empties a directory recursively and keeps the directory itself. A root that does not exist is a
 * no-op, and a root that is not a directory or cannot be listed throws IOException. Entries are
 * deleted depth-first, children before their parent. Each entry is first checked to have a
 * canonical path under the canonical root and not to be reached through a symbolic link or other
 * alias. Any failed check stops the clear with IOException, and deletions already made stay done.
 */
package com.galdarex.fishes.ui.usercenter;

import java.io.File;
import java.io.IOException;

final class PrivateCacheCleaner {

    static void clearDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        // The root is resolved first, so later prefix checks compare canonical paths on both
        // sides.
        File safeDirectory = directory.getCanonicalFile();
        if (!safeDirectory.isDirectory()) {
            throw new IOException("Private cache path is not a directory");
        }
        File[] files = safeDirectory.listFiles();
        if (files == null) {
            throw new IOException("Cannot read private cache");
        }
        for (File file : files) {
            deleteWithin(file, safeDirectory);
        }
    }

    private static void deleteWithin(File file, File root) throws IOException {
        // The trailing separator stops a sibling such as /cache2 from matching the root /cache.
        String rootPath = root.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(rootPath)) {
            throw new IOException("Private cache entry escapes its directory");
        }
        // For a symbolic link the absolute and canonical paths differ. Rejecting it keeps the
        // recursion from following the link into other directories.
        if (!file.getAbsoluteFile().equals(file.getCanonicalFile())) {
            throw new IOException("Private cache contains an alias");
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                throw new IOException("Cannot read private cache entry");
            }
            for (File child : children) {
                deleteWithin(child, root);
            }
        }
        // A false result from delete counts as success if the entry is already gone.
        if (!file.delete() && file.exists()) {
            throw new IOException("Cannot remove private cache entry");
        }
    }
}

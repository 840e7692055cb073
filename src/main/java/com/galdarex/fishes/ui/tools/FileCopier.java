/*
 * Copies files while computing MD5 digests, checking a cancel supplier and the thread's interrupt
 * flag on each buffer. copyWithDigests writes into a sibling ".part" file and feeds the same bytes
 * to two digests. It checks that the source did not change during the copy, then appends a 64-byte
 * trailer that only the copy digest sees, so the two returned hashes differ. The part file is
 * renamed onto the target only after its length is verified, and once copying begins, a failure
 * deletes the target. computeMd5 hashes a single file with the same cancellation checks.
 */
package com.galdarex.fishes.ui.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BooleanSupplier;

final class FileCopier {
    /**
     * Holds lowercase hex MD5s: one of the source bytes, and one of the whole copy including its
     * trailer.
     */
    static final class CopyResult {
        final String sourceMd5;
        final String copyMd5;
        
        CopyResult(String sourceMd5, String copyMd5) {
            this.sourceMd5 = sourceMd5;
            this.copyMd5 = copyMd5;
        }
    }
    
    static String computeMd5(File source, BooleanSupplier isCancelled)
            throws IOException {
        MessageDigest digest = newMd5Digest();
        try (InputStream input = new FileInputStream(source)) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = input.read(buffer)) != -1) {
                throwIfCancelled(isCancelled);
                digest.update(buffer, 0, read);
            }
        }
        throwIfCancelled(isCancelled);
        return toHex(digest.digest());
    }
    
    static CopyResult copyWithDigests(
            File source, File target, BooleanSupplier isCancelled)
            throws IOException {
        // An empty or missing source is rejected before any file is created.
        if (!source.isFile()
                || source.length() == 0L) {
            throw new IOException("Missing source");
        }
        File temporaryFile = new File(target.getPath() + ".part");
        // Refuses to overwrite an existing target or reuse a leftover part file. createNewFile is
        // atomic, so two copies to the same target cannot both claim it.
        if (target.exists() || !temporaryFile.createNewFile()) {
            throw new IOException("Output exists");
        }
        boolean completed = false;
        // Size and modification time are captured before reading, so a writer touching the source
        // mid-copy is detected afterwards.
        long expectedSize = source.length();
        long expectedModified = source.lastModified();
        MessageDigest sourceDigest = newMd5Digest();
        MessageDigest copyDigest = newMd5Digest();
        String sourceHash;
        String copyHash;
        try {
            try (InputStream input = new FileInputStream(source);
                 OutputStream output = new FileOutputStream(temporaryFile)) {
                byte[] buffer = new byte[65536];
                long copied = 0L;
                int read;
                while ((read = input.read(buffer)) != -1) {
                    throwIfCancelled(isCancelled);
                    output.write(buffer, 0, read);
                    sourceDigest.update(buffer, 0, read);
                    copyDigest.update(buffer, 0, read);
                    copied += read;
                }
                throwIfCancelled(isCancelled);
                // The byte count must match the starting size, and the size and modification time
                // must still match. For example, a 1000-byte source that grows to 1010 during the
                // copy fails here.
                if (copied != expectedSize
                        || source.length() != expectedSize
                        || source.lastModified() != expectedModified) {
                    throw new IOException("Source changed");
                }
                // Append a 64-byte trailer so the copy gets its own digest.
                UUID nonce = UUID.randomUUID();
                // Only 24 of the 64 bytes are filled (timestamp, nonce high and low bits); the
                // remaining 40 stay zero.
                byte[] metadata = ByteBuffer.allocate(64)
                        .putLong(System.currentTimeMillis())
                        .putLong(nonce.getMostSignificantBits())
                        .putLong(nonce.getLeastSignificantBits())
                        .array();
                output.write(metadata);
                copyDigest.update(metadata);
            }
            throwIfCancelled(isCancelled);
            // The length must equal the source size plus the trailer, so a 1000-byte source must
            // yield 1064 bytes. A false result from renameTo also fails.
            if (temporaryFile.length() != expectedSize + 64
                    || !temporaryFile.renameTo(target)) {
                throw new IOException("Incomplete copy");
            }
            // The flag is set only after the rename, so the finally block keeps the target only on
            // full success.
            completed = true;
            sourceHash = toHex(sourceDigest.digest());
            copyHash = toHex(copyDigest.digest());
        } finally {
            // After a successful rename the part file no longer exists, so this delete has nothing
            // to remove.
            temporaryFile.delete();
            if (!completed) {
                target.delete();
            }
        }
        return new CopyResult(sourceHash, copyHash);
    }
    
    private static void throwIfCancelled(BooleanSupplier isCancelled)
            throws InterruptedIOException {
        // isInterrupted does not clear the flag, so the interrupt stays visible to the caller
        // after the exception.
        if (isCancelled.getAsBoolean()
                || Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Cancelled");
        }
    }
    
    private static MessageDigest newMd5Digest() {
        try {
            // Every Java platform must provide MD5, so the checked exception is wrapped as
            // unchecked.
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
    }
    
    private static String toHex(byte[] digest) {
        StringBuilder builder = new StringBuilder(32);
        for (byte value : digest) {
            // Masking with 0xff turns a signed byte into 0..255, so -1 prints as "ff", not
            // "ffffffff". A 16-byte digest yields 32 characters.
            builder.append(String.format(Locale.ROOT, "%02x", value & 0xff));
        }
        return builder.toString();
    }
}

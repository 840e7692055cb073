/*
 * Parses the RIFF chunk list of WAV segments to find their sample data, and stitches that data
 * from several segments into one raw PCM file. findData is the shared parser: both the length
 * query and the concatenation seek to its offset and trust its clipped length. Concatenation
 * writes a sibling .part file, syncs it and then swaps it in, polling a cancel flag before each 64
 * KiB block; deleteRecursively clears a file or directory tree.
 */
package com.galdarex.fishes.ui.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * File helpers of RecordActivity for its WAV segments (as AudioRecorder writes them: 16 kHz mono
 * 16-bit PCM in a RIFF/WAVE file).
 */
final class WavRecordings {

    private WavRecordings() {
    }

    /**
     * Bytes of sample data in the segment: the size of its "data" chunk, limited to what the file
     * really holds.
     */
    static long getWavDataLength(File wav) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            // Index 1 of {offset, length}; at 16 kHz mono 16-bit, 32000 bytes is one second.
            return findData(in)[1];
        }
    }

    /**
     * Joins the sample data of the segments, in order, into one headerless PCM file. The data is
     * written to a ".part" file that replaces target only when complete; a cancel (checked between
     * blocks) or an error removes it and throws.
     */
    static void concatenate(List<File> segments, File target, BooleanSupplier cancelled) throws IOException {
        if (segments.isEmpty()) {
            throw new IOException("没有可保存的录音");
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // Writing beside the target keeps an existing target intact until the new data is
        // complete.
        File part = new File(target.getPath() + ".part");
        boolean done = false;
        try (FileOutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[65536];
            for (File segment : segments) {
                try (RandomAccessFile in = new RandomAccessFile(segment, "r")) {
                    long[] data = findData(in);
                    // Seeks past the header and any earlier chunks, so only sample bytes are
                    // copied.
                    in.seek(data[0]);
                    long left = data[1];
                    while (left > 0) {
                        if (cancelled.getAsBoolean()) {
                            throw new IOException("已取消保存");
                        }
                        // Never asks for more than what is left of the chunk, so chunks after the
                        // data are not copied.
                        int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                        // A file shorter than expected ends this segment early instead of failing.
                        if (read < 0) {
                            break;
                        }
                        out.write(buffer, 0, read);
                        left -= read;
                    }
                }
            }
            // Forces the bytes to disk before the rename makes them the target.
            out.getFD().sync();
            done = true;
        } finally {
            if (!done) {
                part.delete();
            }
        }
        // The old target is deleted first, so the rename never has to overwrite it; if either step
        // fails, the finished .part is dropped too.
        if (target.exists() && !target.delete()) {
            part.delete();
            throw new IOException("Cannot replace " + target);
        }
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("Cannot write " + target);
        }
    }

    static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Null for a plain file or an unreadable directory, so then only the entry itself is
        // deleted; failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Returns {offset, length} of the "data" chunk; the length is cut to the end of the file.
     */
    private static long[] findData(RandomAccessFile in) throws IOException {
        byte[] id = new byte[4];
        in.seek(0);
        in.readFully(id);
        if (!"RIFF".equals(new String(id, "US-ASCII"))) {
            throw new IOException("Not a WAV file");
        }
        // Skips the RIFF size field and the four-byte form type that follow the RIFF id.
        in.seek(12);
        while (in.getFilePointer() + 8 <= in.length()) {
            in.readFully(id);
            // Chunk sizes are little-endian and unsigned, while readInt is big-endian and signed;
            // for example, the bytes 10 00 00 00 give 16.
            long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            long start = in.getFilePointer();
            if ("data".equals(new String(id, "US-ASCII"))) {
                // Clipping handles a header size larger than what was written; a header claiming
                // 100000 bytes with only 32000 left gives 32000.
                return new long[]{start, Math.min(size, in.length() - start)};
            }
            // Chunks are padded to an even size.
            in.seek(start + size + (size & 1));
        }
        throw new IOException("No audio data");
    }
}

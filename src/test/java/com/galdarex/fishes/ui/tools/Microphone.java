/*
 * Makes Robolectric's AudioRecord shadow hear a raw PCM file. hear installs a source provider that
 * gives each recorder its own source, created on its first read and kept in a weak, synchronized
 * map. All three read forms go through read, which reopens the file, copies from that source's own
 * offset and adds the bytes to one shared counter. Tests call hear before a recorder starts and
 * off after each test, and they compare heard with the file length to know the whole file was
 * delivered.
 */
package com.galdarex.fishes.ui.tools;

import android.media.AudioRecord;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The phone's microphone under Robolectric (its AudioRecord shadow): each recorder opened hears the 16-bit PCM
 * of a file; once the file is used up it waits, as a silent room does not exist here, until the recorder is
 * stopped; each recorder reads the file from its start. {@link #heard()} counts the bytes handed out.
 */
final class Microphone {
    /**
     * Shared by every recorder's source and reset only by hear, so it totals the bytes since the
     * latest hear.
     */
    private static final AtomicLong heard = new AtomicLong();

    private Microphone() {
    }

    /** From now on the microphone hears this file of 16 kHz mono 16-bit PCM (no header). */
    static void hear(File pcm) {
        heard.set(0);
        // Weak keys let a dropped recorder's source go with it, and the map is synchronized
        // because recorders may be read on different threads.
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = Collections.synchronizedMap(new WeakHashMap<>());
        // computeIfAbsent keeps one source per recorder, so its offset carries across reads; a new
        // recorder starts from byte 0.
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            long at;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return read(ByteBuffer.wrap(data, offset, size), size, record);
            }

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // A read of size shorts is served as size * 2 bytes and the byte count is halved
                // back: 160 shorts ask for 320 bytes, and 320 bytes give 160 shorts.
                ByteBuffer bytes = ByteBuffer.allocate(size * 2);
                int n = read(bytes, size * 2, record) / 2;
                // flip makes the buffer's bytes readable from the start before they are converted
                // to shorts.
                bytes.flip();
                // Little-endian matches the s16le files that ffmpeg writes for speech and the
                // recorder tests.
                bytes.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(data, offset, Math.max(n, 0));
                return n;
            }

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                return read(buffer, size, record);
            }

            private int read(ByteBuffer into, int size, AudioRecord from) {
                // The file is reopened on every read and then seeks to this source's offset.
                try (RandomAccessFile in = new RandomAccessFile(pcm, "r")) {
                    if (at < in.length()) {
                        // size & ~1 rounds down to an even byte count so no 16-bit sample is split
                        // (321 asks for 320), and the chunk never runs past the end (100 bytes
                        // left gives 100); a size of 1 yields an empty chunk and returns 0 at
                        // once.
                        byte[] chunk = new byte[(int) Math.min(size & ~1, in.length() - at)];
                        in.seek(at);
                        in.readFully(chunk);
                        at += chunk.length;
                        heard.addAndGet(chunk.length);
                        into.put(chunk);
                        return chunk.length;
                    }
                } catch (IOException e) {
                    // The source's read methods declare no IOException, so read errors surface
                    // unchecked.
                    throw new IllegalStateException(e);
                }
                // Once the file is used up, the read blocks by polling every 10 ms until the
                // recorder leaves the recording state, then reports 0 bytes; an interrupt returns
                // 0 at once.
                while (from.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                }
                return 0;
            }
        }));
    }

    /** The speech of text (espeak-ng) as 16 kHz PCM for the microphone. */
    static File speech(String text) throws Exception {
        File pcm = File.createTempFile("speech", ".pcm");
        // Converted to raw s16le, 16 kHz, mono, the format hear expects.
        ToolJobs.run("ffmpeg", "-loglevel", "error", "-y", "-i", ToolJobs.speech(text).getPath(),
                "-f", "s16le", "-ar", "16000", "-ac", "1", pcm.getPath());
        return pcm;
    }

    /** Bytes the recorders have read so far. */
    static long heard() {
        return heard.get();
    }

    static void off() {
        // Removes the installed source so later recorders do not read this test's file.
        ShadowAudioRecord.clearSource();
    }
}

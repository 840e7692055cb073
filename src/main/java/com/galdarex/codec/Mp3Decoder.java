/*
 * Wraps one native decoder handle, created in the constructor, and passes it to MP3PullDecoder for
 * stream registration, start, stop and progress. release frees the handle once and then zeroes it.
 */
package com.galdarex.codec;

import java.io.InputStream;
import java.io.OutputStream;

public class Mp3Decoder {
    /**
     * Zero marks the handle as released; release sets it to zero and checks for zero.
     */
    private long nativeHandle;

    public Mp3Decoder() {
        this.nativeHandle = MP3PullDecoder.initDecoder();
    }

    public int decode(byte[] buf, int start, byte[] out, boolean clearState) {
        return 0;
    }

    public boolean registerOutput(OutputStream stream) {
        return MP3PullDecoder.registerOutputStream(this.nativeHandle, stream);
    }

    public boolean registerInput(InputStream stream) {
        return MP3PullDecoder.registerInputStream(this.nativeHandle, stream);
    }

    public int start() {
        return MP3PullDecoder.startDecode(this.nativeHandle);
    }

    public void stop() {
        MP3PullDecoder.stopDecode(this.nativeHandle);
    }

    public long getProgress() {
        return MP3PullDecoder.getDecodeProgress(this.nativeHandle);
    }

    public void release() {
        if(this.nativeHandle != 0L) {
            // The second check under the lock means two threads racing into release free the
            // handle only once, while the unlocked check skips locking when the handle is already
            // zero.
            synchronized(this) {
                if(this.nativeHandle != 0L) {
                    MP3PullDecoder.unInitDecoder(this.nativeHandle);
                    this.nativeHandle = 0L;
                }
            }
        }

    }

    public int skip(int startTime) {
        return 0;
    }

    public long getTotalSize() {
        return -1L;
    }

    public int getInputBufferSize() {
        return 2048;
    }
}

/*
 * Carries one buffer of 16-bit PCM samples and its count of valid samples; the array is stored by
 * reference, so a chunk sees any later writes to it.
 */
package com.galdarex.fishes.business.rxbus;

public class PcmChunk {
    private short[] samples;
    private int length;

    public PcmChunk(short[] samples, int length) {
        this.samples = samples;
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public short[] getSamples() {
        return samples;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setSamples(short[] samples) {
        this.samples = samples;
    }
}

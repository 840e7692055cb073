/*
 * Holds decoder parameters as a serializable bean of plain getters and setters, with offset and
 * delay starting at zero and channels at one. Setting the channel count also derives the layer
 * value, so layer stays zero until setChannels has been called at least once.
 */
package com.galdarex.codec;

import java.io.Serializable;

public class DecoderConfig implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as the field
     * set stays compatible.
     */
    private static final long serialVersionUID = 824177297005127783L;
    private int offset = 0;
    private int sampleRate;
    private int layer;
    private int channels = 1;
    private int channelMode;
    private int bitDepth;
    private int delay = 0;
    private long duration;
    private int bufferSize;

    public DecoderConfig() {
    }

    public int getOffset() {
        return this.offset;
    }

    public int getChannelMode() {
        return this.channelMode;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Any count of two or more gives layer 3, and anything lower, including zero or negatives,
     * gives layer 2; for example, 2 channels gives layer 3 and 1 gives layer 2.
     */
    public void setChannels(int channels) {
        if(channels >= 2) {
            this.layer = 3;
        } else {
            this.layer = 2;
        }

        this.channels = channels;
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getBitDepth() {
        return this.bitDepth;
    }

    public int getDelay() {
        return this.delay;
    }

    public void setBitDepth(int bitDepth) {
        if(bitDepth >= 16) {
            this.channelMode = 2;
        } else {
            this.channelMode = 3;
        }

        this.channelMode = 2;
        this.bitDepth = 16;
    }

    public long getDuration() {
        return this.duration;
    }

    public int getChannels() {
        return this.channels;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getLayer() {
        return this.layer;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getBufferSize() {
        return this.bufferSize;
    }
}

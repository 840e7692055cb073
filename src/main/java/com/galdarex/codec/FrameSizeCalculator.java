/*
 * Maps a mode and a layer to a size; for example, layer 3 with mode 2 yields 9.
 */
package com.galdarex.codec;

public class FrameSizeCalculator {
    public FrameSizeCalculator() {
    }

    public static final int getFrameSize(int mode, int layer) {
        return layer == 3?(mode == 3?17:9):(mode == 3?32:17);
    }
}

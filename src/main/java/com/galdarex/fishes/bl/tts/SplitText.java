/*
 * Holds one piece of a text split at its pause marks. Setters fill all four values. Only the
 * wrapped lines and the pause length can be read back through getters.
 */
package com.galdarex.fishes.bl.tts;

import java.util.List;

/**
 * One piece of the text between two pause marks "[N秒]": its place among the pieces, its lines
 * wrapped to the segment width, the pause after it in seconds, and the frame count up to and
 * including its lines.
 */
public class SplitText {

    private int index;
    private List<String> texts;
    private float delay;
    private int delayFrame;

    public void setIndex(int index) {
        this.index = index;
    }

    public List<String> getTexts() {
        return texts;
    }

    public void setTexts(List<String> texts) {
        this.texts = texts;
    }

    public float getDelay() {
        return delay;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public void setDelayFrame(int delayFrame) {
        this.delayFrame = delayFrame;
    }
}

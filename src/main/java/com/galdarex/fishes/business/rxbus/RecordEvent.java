/*
 * Command read by RecordService's "record" subscriber: action picks START, START_WITH_VALUE or
 * STOP, and value is read only for START_WITH_VALUE, as the file index.
 */
package com.galdarex.fishes.business.rxbus;

public class RecordEvent {
    /**
     * RecordService ignores any other action value.
     */
    public static final int START = 1;
    public static final int START_WITH_VALUE = 2;
    public static final int STOP = 3;

    /**
     * {@link #START}
     * {@link #START_WITH_VALUE}
     * {@link #STOP}
     */
    private int action;

    private int value;

    public RecordEvent(int action, int value) {
        this.action = action;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getAction() {
        return action;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setAction(int action) {
        this.action = action;
    }
}

/*
 * Supplies default lead-in and tail steps, turns fractional times into whole seconds and packs the
 * screen's values into a TtsSettings snapshot. The step helpers return 0 when the text already
 * carries a time, so scaledWithBase adds no default on top of it. createSettings resets everything
 * tied to background music when none is active; only the volume-lowering flag is copied either
 * way.
 */
package com.galdarex.fishes.ui.tts;

/**
 * Builds the loop / spacing / background-music settings of the TTS settings screens and the
 * default step values their +/- rows start from. All times are whole seconds.
 */
public final class TtsSettingsFactory {

    /* 有背景音乐时，配音开始前先播放的背景音乐秒数 */
    private static final int DEFAULT_TEXT_DELAY = 2;
    /* 配音结束后背景音乐延续的秒数 */
    private static final int DEFAULT_BGM_CONTINUE = 3;

    private TtsSettingsFactory() {
    }

    /**
     * One snapshot of the screen's settings. The field names follow the saved columns:
     * loopInterval is the delay before the speech, textOffset the gap between two loops,
     * bgmLoopTimes the music tail after the speech, bgmDecrease "loop the text to the end of the
     * music" and bgmMoreSwitch "lower the music while the speech plays".
     */
    public static class TtsSettings {
        /**
         * How many times the text is spoken; createSettings forces 1 without background music.
         */
        public int loopTimes;
        public int loopInterval;
        public int textOffset;
        public int bgmLoopTimes;
        public boolean bgmDecrease;
        public boolean bgmMoreSwitch;
        public float musicVolume;
    }

    /**
     * Default delay before the speech. An explicit start time from the text replaces the step, so
     * the step is 0 then.
     */
    public static int getFallbackStep(float startTime) {
        // Example: a start of 1.5 gives 0, and 0 gives 2; a negative start also gives 2.
        return startTime > 0 ? 0 : DEFAULT_TEXT_DELAY;
    }

    /**
     * Default music tail after the speech. An explicit end time from the text replaces the step,
     * so the step is 0 then.
     */
    public static int getAltStep(float endTime) {
        // Example: an end time of 4 gives 0, and no end time (0) gives 3.
        return endTime > 0 ? 0 : DEFAULT_BGM_CONTINUE;
    }

    /**
     * Seconds of silence for an explicit time plus the step chosen on screen. Times between 0 and
     * 1 second count as 1, longer ones are cut to whole seconds. Example: (0.4, 2) -> 3.
     */
    public static int scaledWithBase(float time, int step) {
        // Example: (2.7, 0) gives 2 and (0, 3) gives 3; negative times are cast toward zero, so
        // -0.5 gives 0 before the step is added.
        int base = time > 0 && time < 1 ? 1 : (int) time;
        return base + step;
    }

    /**
     * Without background music there is nothing to loop against, lead in or continue: one pass,
     * no delay, gap or tail, no looping to the music's end and no music volume.
     */
    public static TtsSettings createSettings(boolean bgmActive, int loopTimes, int textDelay, int textInterval,
                                             int bgmDuration, boolean playToEnd, boolean decreaseVolume, float bgmVolume) {
        TtsSettings settings = new TtsSettings();
        // Set before the branch, so it is kept even without background music.
        settings.bgmMoreSwitch = decreaseVolume;
        if (bgmActive) {
            settings.loopTimes = loopTimes;
            settings.loopInterval = textDelay;
            settings.textOffset = textInterval;
            settings.bgmLoopTimes = bgmDuration;
            // The parameters cross over: playToEnd goes to bgmDecrease and decreaseVolume to
            // bgmMoreSwitch, matching the column meanings listed on TtsSettings.
            settings.bgmDecrease = playToEnd;
            settings.musicVolume = bgmVolume;
        } else {
            settings.loopTimes = 1;
            settings.loopInterval = 0;
            settings.textOffset = 0;
            settings.bgmLoopTimes = 0;
            settings.bgmDecrease = false;
            settings.musicVolume = 0;
        }
        return settings;
    }
}

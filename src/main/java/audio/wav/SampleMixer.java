/*
 * mix scales and sums two sample blocks element by element, and toBytes turns the result into
 * bytes through PcmUtil.
 */
package audio.wav;

import app.prefs.PcmUtil;

/**
 * Mixes blocks of 16-bit samples for WavAudioUtils.mixFiles: the background is scaled to the
 * foreground's measured level times the volume factor, added to the foreground and clamped to the
 * PcmUtil short limits.
 */
final class SampleMixer {

    private SampleMixer() {
    }

    static short[] mix(short[] background, float backgroundLevel, short[] foreground, float foregroundLevel,
                       float volume, int count) {
        // Example: foreground level 2000, background level 4000 and volume 0.5 give gain
        // 2000/4000*0.5 = 0.25. A background level of 0 or below gives gain 0, so only the
        // foreground is kept.
        float backgroundGain = backgroundLevel > 0 ? foregroundLevel / backgroundLevel * volume : 0f;
        short[] mixed = new short[count];
        for (int i = 0; i < count; i++) {
            // Summing in int lets a value past the short range be clamped instead of wrapping.
            // count must not exceed the length of either input.
            int sample = foreground[i] + Math.round(background[i] * backgroundGain);
            if (sample > PcmUtil.MAX_SHORT) {
                sample = PcmUtil.MAX_SHORT;
            } else if (sample < PcmUtil.MIN_SHORT) {
                sample = PcmUtil.MIN_SHORT;
            }
            mixed[i] = (short) sample;
        }
        return mixed;
    }

    static byte[] toBytes(short[] samples) {
        // The output holds two bytes per sample.
        return PcmUtil.shortsToBytes(samples, samples.length, new byte[samples.length * 2]);
    }
}

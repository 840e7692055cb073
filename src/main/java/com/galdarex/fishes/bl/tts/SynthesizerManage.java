/*
 * Keeps one lazily made synthesizer for the whole process. Every screen gets the same engine
 * through instance, which also re-targets it at the calling screen's context. current lets code
 * read the engine without creating it. Both methods are synchronized, so two screens asking at
 * once still make only one engine.
 */
package com.galdarex.fishes.bl.tts;

import android.content.Context;

/**
 * Holds the one synthesizer the app runs: the backend engine (WebSynthesizer), made on first use
 * and shared by every screen that synthesizes. Each screen hands in its own context and sets
 * itself as the listener before it starts a run.
 */
public class SynthesizerManage {

    private static BaseSynthesizer mSynthesizer;

    private SynthesizerManage() {
    }

    /**
     * Returns the shared synthesizer, making it on the first call; later calls point it at the
     * given context.
     */
    public static synchronized BaseSynthesizer instance(Context context) {
        if (mSynthesizer == null) {
            mSynthesizer = new WebSynthesizer(context);
        } else {
            // The engine outlives any one screen, so each request swaps in the caller's context
            // instead of keeping the one it was built with.
            mSynthesizer.setContext(context);
        }
        return mSynthesizer;
    }

    /**
     * The synthesizer made so far, or null when no screen has asked for one yet.
     */
    public static synchronized BaseSynthesizer current() {
        return mSynthesizer;
    }
}

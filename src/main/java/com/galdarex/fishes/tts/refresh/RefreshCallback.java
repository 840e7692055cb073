/*
 * Subclasses receive one refresh result string through onRefresh.
 */
package com.galdarex.fishes.tts.refresh;

public abstract class RefreshCallback {
    public abstract void onRefresh(String result);
}

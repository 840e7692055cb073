/*
 * Callback that receives the new selected state as one boolean.
 */
package com.galdarex.fishes.audio.callback;

public interface BooleanCallback {
    void onToggle(boolean selected);
}

/*
 * Listener with update and result hooks, each receiving a path string.
 */
package com.galdarex.fishes.audio.callback;

public interface StringListener {
    void onUpdate(String path);

    void onResult(String path);
}

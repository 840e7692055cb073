/*
 * Callback that delivers an index, a list of strings and a file path together.
 */
package com.galdarex.fishes.audio.callback;

import java.util.List;

public interface ListResultCallback {
    void onListResult(int index, List<String> items, String filePath);
}

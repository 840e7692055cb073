/*
 * Facade that builds one ExtractTask from the activity and callback and forwards extract, cancel
 * and link requests to it.
 */
package com.galdarex.fishes.LiliIlll;

import android.app.Activity;

import com.galdarex.fishes.audio.callback.IndexedMessageCallback;

public class ExtractService {
    IndexedMessageCallback listener;
    ExtractTask extractor;

    /**
     * ExtractTask passes this to the callback for poll code 200306 and also uses 5 for messages
     * answered at once.
     */
    public static final int STATUS_NO_POINTS = 5;

    public ExtractService(Activity activity, IndexedMessageCallback listener) {
        this.listener = listener;
        this.extractor = new ExtractTask(activity, listener);
    }

    /**
     * Its body is empty, so the debug lines ExtractTask sends here are dropped.
     */
    public static void noop(String message) {
    }

    public void extract(String content, boolean isAudio) {
        this.extractor.extract(content, isAudio);
    }

    public void cancel() {
        this.extractor.cancel();
    }

    public void startLinkTrans(String link) {
        this.extractor.startLinkTrans(link);
    }

}

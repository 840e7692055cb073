/*
 * Lazily creates one shared instance that keeps the Context passed to the first getInstance call;
 * later calls ignore their argument. refreshSamples does nothing unless MyApplication.isDebug is
 * set, and then asks SamplesManager to refresh with "text" before making sure AnchorManager's
 * instance exists.
 */
package com.galdarex.fishes.tts.refresh;

import android.content.Context;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.bl.tts.SamplesManager;

public class SampleRefresher {

    private static SampleRefresher instance;

    private Context context;

    private SampleRefresher(Context context) {
        this.context = context;
    }

    public static SampleRefresher getInstance(final Context context) {
        if (instance == null) {
            synchronized (SampleRefresher.class) {
                if (instance == null) {
                    instance = new SampleRefresher(context);
                }
            }
        }
        return instance;
    }

    /**
     * 刷新声音样本.
     */
    public void refreshSamples() {
        if (MyApplication.isDebug) {
            SamplesManager.instance().onRefresh("text");
            // 确保主播管理器已创建
            AnchorManager.instance();
        }
    }
}

/*
 * Offers a static bindCallback that takes a share callback and a track; its body does nothing.
 */
package com.galdarex.fishes.ui.exportshare;

import com.galdarex.fishes.api.session.TrackInfo;

public final class ShareCallbacks {

    public static void bindCallback(ShareController.ShareCallback cb, TrackInfo work) {
    }

}

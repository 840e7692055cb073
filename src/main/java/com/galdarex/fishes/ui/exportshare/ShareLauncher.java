/*
 * Offers a static bindService that takes a share service; its body does nothing.
 */
package com.galdarex.fishes.ui.exportshare;

public final class ShareLauncher {

    public static void bindService(ShareController.ShareService service) {
    }
}

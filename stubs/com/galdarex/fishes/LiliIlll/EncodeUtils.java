/*
 * Stand-in for EncodeUtils, the entry of an app-hardening (packer) SDK that MyApplication hooks into
 * attachBaseContext and init(); the packer is outside code that no registry serves. Nothing is packed
 * here, so both calls only record that they ran.
 */
package com.galdarex.fishes.LiliIlll;

import android.content.Context;

public final class EncodeUtils {
    private static boolean attached;
    private static Context context;

    private EncodeUtils() {
    }

    public static void attach() {
        attached = true;
    }

    public static void init(Context appContext) {
        context = appContext;
    }
}

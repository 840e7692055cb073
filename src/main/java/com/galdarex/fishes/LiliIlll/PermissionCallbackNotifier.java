/*
 * Static methods mirroring the three PermissionCallback events (denial with a forever flag, grant
 * with an all flag, and a numeric choice), each taking the callback as its first argument.
 */
package com.galdarex.fishes.LiliIlll;

/**
 * Empty hooks taking a PermissionUtil.PermissionCallback; none of them does anything.
 */
public final class PermissionCallbackNotifier {

    public static void notifyDenied(PermissionUtil.PermissionCallback callback,
                                    java.util.List denied,
                                    boolean forever) {
    }

    public static void notifyGranted(PermissionUtil.PermissionCallback callback,
                                     java.util.List granted,
                                     boolean all) {
    }

    /**
     * Within PermissionUtil, onChoice receives 1 when settings open and 2 when the rationale
     * dialog is cancelled.
     */
    public static void notifyChoice(PermissionUtil.PermissionCallback callback, int choiceId) {
    }

}

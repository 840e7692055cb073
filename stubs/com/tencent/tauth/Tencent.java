/* Stand-in for com.tencent.tauth.Tencent (QQ connect SDK, a sign-in service that can't be had here): keeps the permission-consent flag. */
package com.tencent.tauth;

public class Tencent {
    private static boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}

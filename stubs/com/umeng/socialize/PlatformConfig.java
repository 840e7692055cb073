/* Stand-in for com.umeng.socialize.PlatformConfig (Umeng analytics/share SDK, a service that can't be had here): the platform keys, kept. */
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinAppId;
    static String qqAppId;
    static String wxFileProvider;
    static String qqFileProvider;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }

    public static void setWXFileProvider(String authority) {
        wxFileProvider = authority;
    }

    public static void setQQZone(String appId, String appKey) {
        qqAppId = appId;
    }

    public static void setQQFileProvider(String authority) {
        qqFileProvider = authority;
    }
}

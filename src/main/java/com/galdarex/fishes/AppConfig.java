package com.galdarex.fishes;

/**
 * Build-time constants; the id and secret fields hold placeholders that must be filled in for
 * release.
 */
public final class AppConfig {
    public static final String configString = "2GKmQ/p5LU0e6wZvwgYOxRcNKE30ZnYYZeryjQI/w7ytjr1hcUkt/MC8MBw+xTRHtYWboOJyNc7aRerwOAN70ihn69VuN71we0nkqJIlCtG1L+66JFXUvGafwmVAX6y3lUn9IV/D5Zr6C0hoTaUoI0wXC2tUVW5jEMTXcnxfS2KvYu+SRgd+A2lXbMKkI0S6k0QEL4QfprfOkDMhBlF5bxIcWQgUsmTYvvP3G1dRBmPrtnwc2oomUIivQLdyFd2TQkh9vVjW+f9CcsNn/fPsNUF0Hi81lq0+7iBH7IiL2T1OXCWFmAm+zQ==";
    public static final String versionName = "1.0.33";
    public static final String numericAppId = "YOUR_APP_ID";
    public static final String appSecret = "YOUR_SECRET_KEY";
    public static final String PACKAGE_NAME = "com.galdarex.fishes";
    public static final int versionCode = 33;
    public static final boolean DEBUG = false;
    /**
     * Identifies the distribution channel of this build.
     */
    public static final String channel = "huawei";
    public static final String BUILD_TYPE = "release";
    public static final String secretId = "YOUR_SECRET_ID";
    /**
     * The subscription (auto-renew) agreement page linked from the member purchase screen.
     */
    public static final String autoCostAgreementUrl = "http://www.app-docs.example/newapp/default/#/pages/agreement/autocost?app=配音鱼&type=py";

    /**
     * Run-time state, set while the app runs: the channel name read at start (sent as "df"),
     * whether the user has agreed to the privacy terms, the cached ad tracker id, the server
     * time offset from HomeActivity's daily notice, and the cached Android id.
     */
    public static String sessionValue;
    public static boolean enableFlag;
    public static String currentToken;
    public static long cacheTimestamp;
    public static String androidId;

    public static String getAndroidId() {
        return com.galdarex.fishes.util.CommonUtils.getAndroidId();
    }
}

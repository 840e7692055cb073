package app.config;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.my.qmc2";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}

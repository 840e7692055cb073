package com.galdarex.codec;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.galdarex.codec";
    public static final String BUILD_TYPE = "release";
}

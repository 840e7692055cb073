/*
 * Fixed server path prefixes; getPath returns each one as a string that starts with a slash and
 * has no trailing slash.
 */
package com.galdarex.fishes.share;

public enum ShareApiPath {
    BASE_API("/biz/base/api"),
    RESOURCE_API("/resource/api"),
    BASE("/biz/base"),
    PRODUCT("/biz/product"),
    BASE_PAY("/biz/pay/api"),
    RIGHTS("/biz/rights");

    private final String path;

    ShareApiPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

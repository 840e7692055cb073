/*
 * Holds string constants compared against remote config values.
 */
package com.galdarex.fishes.common.util;

/**
 * Names shared between the app and its remote config.
 */
public final class Constants {
    /**
     * Private, so the class is never instantiated; it only carries constants.
     */
    private Constants() {
    }

    /**
     * Entry of the remote "customerServiceList" that turns on the online customer service
     * (CommonUtils.openCustomerService) next to the WeChat service QR code.
     */
    public static final String CUSTOMER_SERVICE = "unicorn";
}

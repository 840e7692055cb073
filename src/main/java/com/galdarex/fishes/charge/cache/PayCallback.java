/*
 * Notified by CoinHelper.payCoins when it redirects to a top-up and after coins are spent.
 */
package com.galdarex.fishes.charge.cache;

public interface PayCallback {
    void onPayStart();
    void onPaySuccess();
}

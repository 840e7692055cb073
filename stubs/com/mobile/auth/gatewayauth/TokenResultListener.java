/* Stand-in for com.mobile.auth.gatewayauth.TokenResultListener (carrier one-tap sign-in SDK, a service that can't be had). */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}

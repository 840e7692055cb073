/* Stand-in for com.mobile.auth.gatewayauth.AuthUIControlClickListener (carrier one-tap sign-in SDK, a service that can't be had). */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}

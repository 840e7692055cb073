/*
 * Builds a string key from a sequence counter plus the current account fields and the stored
 * access token. nextRequestKey bumps the counter first, so its keys differ even when the account
 * is unchanged. buildRequestKey reads the current count without changing it.
 */
package com.galdarex.fishes.login;

import android.content.Context;

import app.prefs.CacheStore;
import com.galdarex.fishes.api.session.AccountSession;

import java.util.concurrent.atomic.AtomicLong;

public final class RequestKeys {

    private static final AtomicLong sequence = new AtomicLong();

    private RequestKeys() {
    }

    public static String buildRequestKey(Context context) {
        AccountSession userInfoStore = AccountSession.getInstance();
        StringBuilder builder = new StringBuilder();
        builder.append(sequence.get()).append(':');
        // Each part is written as length:value
        for (String part : new String[]{
                AccountSession.userId,
                AccountSession.sessionId,
                userInfoStore.guestId,
                Boolean.toString(userInfoStore.isUserApiLogin),
                userInfoStore.authType,
                userInfoStore.authName,
                userInfoStore.authUnionid,
                String.valueOf(CacheStore.get(context, "access_token", ""))
        }) {
            String value = part == null ? "" : part;
            // The length prefix keeps parts apart. For example, user "ab" with session "" gives
            // "2:ab0:" and cannot match user "a" with session "b", which gives "1:a1:b".
            builder.append(value.length()).append(':').append(value);
        }
        return builder.toString();
    }

    public static String nextRequestKey(Context context) {
        sequence.incrementAndGet();
        return buildRequestKey(context);
    }
}

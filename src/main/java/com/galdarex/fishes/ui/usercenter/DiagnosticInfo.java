/*
 * Builds a diagnostic string with one value per line: AccountSession's static userId and
 * sessionId, then the singleton's guestId and isUserApiLogin, and last the value that CacheStore
 * holds under "access_token".
 */
package com.galdarex.fishes.ui.usercenter;

import app.prefs.CacheStore;

import android.content.Context;

import com.galdarex.fishes.api.session.AccountSession;

/**
 * 拼接诊断用的登录信息，每项一行.
 */
final class DiagnosticInfo{
    static String getDiagnosticText(Context context) {
        AccountSession store = AccountSession.getInstance();
        String diagnosticText = AccountSession.userId + "\n" +
                AccountSession.sessionId + "\n" +
                store.guestId + "\n" +
                store.isUserApiLogin;
        String envCachedUuid = CacheStore.get(context,"access_token", "");
        diagnosticText += "\n" + envCachedUuid;
        return diagnosticText;
    }
}

/* Stand-in for com.unicom.online.account.shield.ResultListener (China Unicom one-tap sign-in SDK, a sign-in service that can't be had here): the listener slot callers keep. */
package com.unicom.online.account.shield;

public interface ResultListener {
}

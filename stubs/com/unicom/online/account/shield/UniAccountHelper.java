/* Stand-in for com.unicom.online.account.shield.UniAccountHelper (China Unicom one-tap sign-in SDK, a sign-in service that can't be had here): only its language setting is used. */
package com.unicom.online.account.shield;

public class UniAccountHelper {
    public enum Language {
        SIMPLECHINESE, ENGLISH
    }
}

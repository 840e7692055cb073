/* Stand-in for com.umeng.commonsdk.stateless.UMSLEnvelopeBuild (Umeng analytics/share SDK, a service that can't be had here): holds the application context UMConfigure was given. */
package com.umeng.commonsdk.stateless;

import android.content.Context;

public class UMSLEnvelopeBuild {
    public static Context mContext;
}

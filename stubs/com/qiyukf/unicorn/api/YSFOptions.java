/* Stand-in for com.qiyukf.unicorn.api.YSFOptions (NetEase Qiyu customer-service SDK, a service that can't be had here). */
package com.qiyukf.unicorn.api;

import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.event.SDKEvents;

public class YSFOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public SDKEvents sdkEvents;
}

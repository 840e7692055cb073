/* Stand-in for com.qiyukf.nimlib.sdk.StatusBarNotificationConfig (NetEase Qiyu customer-service SDK, a service that can't be had here): notification settings (defaults). */
package com.qiyukf.nimlib.sdk;

public class StatusBarNotificationConfig {
}

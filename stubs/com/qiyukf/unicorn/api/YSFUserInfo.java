/* Stand-in for com.qiyukf.unicorn.api.YSFUserInfo (NetEase Qiyu customer-service SDK, a service that can't be had here). */
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String authToken;
    public String data;
}

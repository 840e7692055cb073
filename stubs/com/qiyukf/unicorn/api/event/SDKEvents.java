/* Stand-in for com.qiyukf.unicorn.api.event.SDKEvents (NetEase Qiyu customer-service SDK, a service that can't be had here). */
package com.qiyukf.unicorn.api.event;

public class SDKEvents {
    public EventProcessFactory eventProcessFactory;
}

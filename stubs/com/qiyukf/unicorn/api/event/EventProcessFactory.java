/* Stand-in for com.qiyukf.unicorn.api.event.EventProcessFactory (NetEase Qiyu customer-service SDK, a service that can't be had here). */
package com.qiyukf.unicorn.api.event;

public interface EventProcessFactory {
    UnicornEventBase eventOf(int eventType);
}

/* Stand-in for com.qiyukf.unicorn.api.event.UnicornEventBase (NetEase Qiyu customer-service SDK, a service that can't be had here): a handler of one SDK event type. */
package com.qiyukf.unicorn.api.event;

public interface UnicornEventBase {
}

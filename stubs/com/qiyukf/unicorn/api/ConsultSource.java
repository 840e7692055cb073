/* Stand-in for com.qiyukf.unicorn.api.ConsultSource (NetEase Qiyu customer-service SDK, a service that can't be had here): where a consultation was opened from. */
package com.qiyukf.unicorn.api;

public class ConsultSource {
    public final String sourceUrl;
    public final String sourceTitle;
    public final String custom;

    public ConsultSource(String sourceUrl, String sourceTitle, String custom) {
        this.sourceUrl = sourceUrl;
        this.sourceTitle = sourceTitle;
        this.custom = custom;
    }
}

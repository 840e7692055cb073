/*
 * Validates a feedback report and builds its form fields. The constructor normalizes and checks
 * the input, throwing IllegalArgumentException with a user-facing message at the first problem. It
 * then fills an insertion-ordered map, and toMap hands out a copy so callers cannot change the
 * stored fields.
 */
package com.galdarex.fishes.ui.usercenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FeedbackPayload {
    public static final List<String> REPORT_REASONS = Collections.unmodifiableList(Arrays.asList(
            "重复扣款", "支付成功会员未到账", "设备登录限制冲突",
            "购买了会员但功能无法使用", "发票开具问题", "其他问题"));

    /**
     * The LinkedHashMap keeps fields in insertion order: title, type, advice, contact, url.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();

    public FeedbackPayload(String category, String description, String contact, List<String> uploadedUrls) {
        // Null and whitespace-only text both normalize to empty and so fail the checks below. The
        // description is checked before the contact.
        String normalizedDescription = description == null ? "" : description.trim();
        String normalizedContact = contact == null ? "" : contact.trim();
        if (normalizedDescription.isEmpty()) {
            throw new IllegalArgumentException("请填写投诉原因以便我们核实情况!");
        }
        if (normalizedContact.isEmpty()) {
            throw new IllegalArgumentException("请留下您的联系方式!");
        }
        // An unknown or null category falls back to the last entry of REPORT_REASONS rather than
        // being rejected.
        String reason = REPORT_REASONS.contains(category) ? category : "其他问题";
        // uploadedUrls must not be null, since the ArrayList copy throws NullPointerException on
        // it. Three URLs pass and four are rejected.
        List<String> attachments = new ArrayList<>(uploadedUrls);
        if (attachments.size() > 3) {
            throw new IllegalArgumentException("最多上传三张图片");
        }
        for (String url : attachments) {
            if (url == null || url.trim().isEmpty()) {
                throw new IllegalArgumentException("图片尚未上传完成");
            }
        }

        fields.put("title", "意见反馈");
        fields.put("type", "举报");
        // The reason goes in brackets on its own line before the description: reason R and text
        // "slow" give 【R】\nslow.
        fields.put("advice", "【" + reason + "】\n" + normalizedDescription);
        fields.put("contact", normalizedContact);
        // URLs are joined with CRLF and no trailing separator: a and b give "a\r\nb", and no URLs
        // give an empty string.
        StringBuilder joined = new StringBuilder();
        for (String url : attachments) {
            if (joined.length() > 0) {
                joined.append("\r\n");
            }
            joined.append(url);
        }
        fields.put("url", joined.toString());
    }

    public Map<String, String> toMap() {
        return new LinkedHashMap<>(fields);
    }
}

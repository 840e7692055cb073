/*
 * Turns the member_service_content string into text where four keywords become clickable, drawn in
 * the theme color with no underline. Three keywords open HelpActivity with a title and address.
 * The fourth shows an EquityDialog that closes on an outside touch.
 */
package com.galdarex.fishes.LiliIlll;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.dialog.EquityDialog;
import com.galdarex.fishes.ui.usercenter.HelpActivity;

/**
 * 隐私政策 / 用户协议 / 消费者保护 / 会员权益 可点击跳转工具
 */
public final class PolicyLinkHelper {

    /**
     * This address is opened with its title when the consumer-protection keyword is tapped.
     */
    private static final String consumerLawUrl =
            "https://www.samr.gov.cn/zfjcj/tzgg/art/2023/art_615af9ed6bcd4974bf853dd2e02bc663.html";

    private PolicyLinkHelper() {
    }

    public static void setPolicyLinks(TextView textView, Activity activity) {
        String fullText = activity.getString(R.string.member_service_content);
        SpannableStringBuilder ssb = new SpannableStringBuilder(fullText);

        addLinkSpan(ssb, fullText, "消费者权益保护法", activity, () -> HelpActivity.startWithTitle(activity, "消费者权益保护法", consumerLawUrl));
        addLinkSpan(ssb, fullText, "用户协议", activity, () -> HelpActivity.startWithTitle(activity, "用户协议",
                "http://docs.example/newapp/default/#/?app=SampleApp&abb=Sample&c=SampleCorp&type=py"));
        // The matched keyword here differs from the page title it opens.
        addLinkSpan(ssb, fullText, "隐私协议", activity, () -> HelpActivity.startWithTitle(activity, "隐私政策",
                "http://docs.example/newapp/default/#/pages/privacy/xz/privacy?app=SampleApp&abb=Sample&c=SampleCorp&type=py&appid=YOUR_APP_ID"));
        addLinkSpan(ssb, fullText, "会员权益对比", activity, () -> {
            Dialog equityDialog = new EquityDialog(activity);
            equityDialog.setCanceledOnTouchOutside(true);
            equityDialog.show();
        });

        // Without LinkMovementMethod the spans never receive clicks. The transparent highlight
        // hides the pressed-link background.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(ssb);
    }

    private static void addLinkSpan(SpannableStringBuilder ssb, String fullText, String keyword, Activity activity, Runnable action) {
        // Only the first occurrence is linked. A keyword missing from the resource text silently
        // gets no link.
        int start = fullText.indexOf(keyword);
        if (start < 0) return;
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                action.run();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The color is read from resources on each draw, and the underline that
                // ClickableSpan draws by default is turned off.
                ds.setColor(activity.getResources().getColor(R.color.theme_color));
                ds.setUnderlineText(false);
            }
        };
        // For example, a four-character keyword at index 10 spans 10 to 14. Exclusive edges keep
        // text inserted at either end outside the link.
        ssb.setSpan(span, start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}

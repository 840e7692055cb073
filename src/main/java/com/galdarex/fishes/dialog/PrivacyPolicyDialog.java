/*
 * Shows a modal privacy and user-agreement notice that neither a back press nor an outside tap can
 * close. The only exits are the agree and refuse buttons, which close the dialog and post the
 * outcome on the RxBus "refresh" tag for a subscriber to act on. The body is assembled from string
 * resources. The two policy titles inside it become clickable spans that open HelpActivity on the
 * matching page. onStart then sizes the window and the scroll area to fit the screen.
 */
package com.galdarex.fishes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.ui.usercenter.HelpActivity;

/**
 * 隐私协议弹窗
 */
public class PrivacyPolicyDialog extends Dialog {

    private final Activity activity;


    public PrivacyPolicyDialog(Activity activity) {
        super(activity, R.style.DialogStyle);
        this.activity = activity;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The dialog is dismissed first, then a TagMessage carrying "agree_xieyi" or "refuse_xieyi" is
     * posted on tag "refresh". Subscribers tell the two choices apart by that string.
     */
    private void finishWithResult(String result) {
        this.dismiss();
        RxBus.get().post("refresh", new TagMessage(result));
    }

    private void onAgreeClick(View view) {
        finishWithResult("agree_xieyi");
    }

    private void onRefuseClick(View view) {
        finishWithResult("refuse_xieyi");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_welcome_privacy);

        Activity activity = this.activity;
        ((TextView) findViewById(R.id.m_title_tv))
                .setText(activity.getString(R.string.欢迎使用) + activity.getString(R.string.app_name));

        String html5PrivacyPath = activity.getString(R.string.隐私政策2);
        String html5AgreementPath = activity.getString(R.string.用户协议);


        String pre = activity.getString(R.string.感谢您使用) + activity.getString(R.string.app_name) + "\n\n"
                + activity.getString(R.string.为了保证账号登录安全) + "\n"
                + activity.getString(R.string.存储_用于缓存发音人) + "\n\n"
                + activity.getString(R.string.我们将在静默状态) + "\n\n";

        // Both titles are embedded only in post, and the span offsets below depend on that.
        String post = activity.getString(R.string.您可通过阅读完整的) + html5PrivacyPath
                + activity.getString(R.string.及) + html5AgreementPath
                + activity.getString(R.string.了解详情);

        SpannableStringBuilder ssb = new SpannableStringBuilder(pre + post + "\n\n"
                + activity.getString(R.string.如您已经充分阅读));

        // Offsets are measured into the full text, where pre comes before post, so a title found
        // at index i in post starts at pre.length() + i. For example, with a 100-character pre and
        // the privacy title at index 7 in post, the span runs from 107 to 107 plus the title
        // length. indexOf finds only the first occurrence.
        int start = pre.length() + post.indexOf(html5PrivacyPath);
        int end = start + (html5PrivacyPath).length();

        int start2 = pre.length() + post.indexOf(html5AgreementPath);
        int end2 = start2 + (html5AgreementPath).length();

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HelpActivity.startWithTitle(activity,
                        activity.getString(R.string.app_name) + activity.getString(R.string.隐私政策),
                        "http://www.docs.example/newapp/default/#/pages/privacy/xz/privacy?app=配音鱼&abb=ExampleCo&c=ExampleCorp&type=py&appid=YOUR_APP_ID");
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HelpActivity.startWithTitle(activity,
                        activity.getString(R.string.用户服务条款),
                        "http://www.docs.example/newapp/default/#/?app=配音鱼&abb=ExampleCo&c=ExampleCorp&type=py");
            }
        }, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final TextView tvContent = findViewById(R.id.content);
        tvContent.setText(ssb);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the spans
        // would render but not respond.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.agreement).setOnClickListener(this::onAgreeClick);
        findViewById(R.id.disagreement).setOnClickListener(this::onRefuseClick);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Context context = getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // The width is 360dp, capped at the screen width less 48dp. For example, at density 2
            // on a 600px-wide screen, needWidth is 720 and screenWidth is 504, so 504 is used.
            int needWidth = (int) (360 * density);
            int screenWidth = dm.widthPixels - (int) (48 * density);
            int width = Math.min(needWidth, screenWidth);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            //增加过渡效果
            window.setWindowAnimations(R.style.IOSAnimStyle);
        }
        int screenHeight = dm.heightPixels - (int) (260 * density);
        int needHeight = (int) (280 * density);
        int minHeight = (int) (48 * density);
        // The scroll area height is the screen height less 260dp, clamped between 48dp and 280dp.
        // For example, at density 3 on a 1920px-tall screen, screenHeight is 1140 and needHeight
        // is 840, so the result is 840.
        int height = Math.min(needHeight, Math.max(minHeight, screenHeight));
        View scrollView = findViewById(R.id.privacy_scroll);
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        params.height = height;
        scrollView.setLayoutParams(params);
    }
}

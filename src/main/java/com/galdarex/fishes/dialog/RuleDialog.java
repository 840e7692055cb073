/*
 * Shows a fixed dialog of referral-reward rules, rendered from inline HTML with the key figures
 * colored. onCreate sets the window width, makes the text scrollable and wires only the close icon
 * to onClick, which dismisses the dialog.
 */
package com.galdarex.fishes.dialog;

import app.prefs.DisplayUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.util.DisplayHelper;

public class RuleDialog extends Dialog implements View.OnClickListener {
    Context context;
    TextView ruleTextView;
    ImageView closeButton;

    public RuleDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Every view registered with this listener closes the dialog, so the view id is not
        // checked.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rule);
        Window mWindow = getWindow();
        // The width is the screen width less a margin from DisplayUtil.spToPx(80, context), and
        // the height wraps its content.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DisplayHelper.getScreenWidth(context) - DisplayUtil.spToPx(80, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setLayout(lp.width, lp.height);
        ruleTextView = (TextView) findViewById(R.id.m_tip_tv);
        closeButton = (ImageView) findViewById(R.id.m_close_iv);
        closeButton.setOnClickListener(this);
        // ScrollingMovementMethod lets the TextView scroll its own content when the rules are
        // taller than the view.
        ruleTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Html.fromHtml turns each <br/> into a line break and each font color tag into a colored
        // span for the percentages and coin amounts.
        ruleTextView.setText(Html
                .fromHtml("1、分享培音软件给好友，好友在当日注册登陆后，可在用户中心-填写邀请码绑定您的邀请码，绑定成功后，好友在完成充值，你将获得充值金额的<font color='#F5455F'>30%</font>现金奖励。<br/>" +
                        "2、您邀请的好友将作为您的一级代理，一级代理推广注册的新用户作为您的二级代理，二级代理完成充值，你将获得充值金额的<font color='#F5455F'>10%</font>现金奖励。<br/>" +
                        "举例说明：<br/>" +
                        "  （1）水果店老板王先生通过二维码邀请了孙女士注册使用培音软件.<br/>" +
                        "  （2）孙女士注册登陆后填选邀请码绑定王先生作为推荐人，双方均获得<font color='#F5455F'>20金币</font>奖励。<br/>" +
                        "  （3）孙女士使用培音软件进行配音，开通了一个月VIP会员消费45元，作为邀请人王先生因此获得奖励45*0.3=13.5元<br/>" +
                        "  （4）孙女士通过分享培音网页至朋友圈，邀请到了好友张女士注册使用培音，双方获得20金币奖励<br/>" +
                        "  （5）张女士使用培音软件充值了10元的金币用于配音制作，作为直接邀请人的孙女士获得现金奖励3元，作为间接邀请人的水果店老板王先生获得现金奖励1元。<br/>" +
                        " 3、您可以邀请好友数上不封顶，邀请好友充值越多，您获得奖励越多，奖励金额不封顶。<br/>" +
                        " 4、一个用户对应唯一一个邀请码，同一台设备的邀请码不能相互关联。一旦发现虚假操作，将收回奖励。<br/>" +
                        " 5、若对此活动有任何疑问，可联系官方客服。本活动的最终解释权归本软件官方所有。"));
    }
}

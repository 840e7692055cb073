/*
 * Lets the user pick an inviter from a supplied list and bind to them, or open a help page
 * instead. setInvites must be called before the dialog is shown, since onCreate hands the list to
 * the adapter once. Confirming sends the chosen entry's userid to UserBindingApi. Both the failure
 * and the success callbacks post a message to the handler, which shows the text, refreshes rights
 * and dismisses, so the dialog closes whatever the outcome.
 */
package com.galdarex.fishes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import app.prefs.ToastUtil;

import com.my.widget.GradientView;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.request.UserBindingApi;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.bl.bizinterface.model.InviteInfo;
import com.galdarex.fishes.ui.adapter.InviteAdapter;
import com.galdarex.fishes.ui.usercenter.HelpActivity;
import com.galdarex.fishes.util.DimensionUtils;
import com.galdarex.fishes.util.DisplayHelper;

import java.util.List;

public class InviterDialog extends Dialog implements View.OnClickListener {
    Context context;
    ListView inviteList;
    List<InviteInfo> invites;
    GradientView writeView, sureView;
    ImageView closeView;
    InviteAdapter inviteAdapter;

    // Shows the bind result, refreshes the rights and closes the dialog
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what is not checked. The message text alone decides what is shown: either the
            // error from the API or the fixed success text.
            String str = (String) msg.obj;
            ToastUtil.showToast(context, str);
            RightsManager.getInstance(context).refreshRights("", null);
            dismiss();
            return false;
        }
    });

    public InviterDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    private void bindInviter(String inviteCode) {
        // The Handler was built without a Looper argument, so it runs on the looper of the thread
        // that created the dialog. Both callbacks go through it rather than touching the dialog
        // directly, whichever thread the API calls them on.
        new UserBindingApi(context).bindUser(new UserBindingApi.UserInfoCallback() {
            @Override
            public void onFailed(String error) {
                Message message = new Message();
                message.what = 100;
                message.obj = error;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                message.what = 100;
                message.obj = "绑定邀请人成功!";
                handler.sendMessage(message);
            }
        }, inviteCode);
    }

    public void setInvites(List<InviteInfo> invites) {
        this.invites = invites;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_sure_tv:
                // The adapter's selectedPosition indexes the same list handed to it in onCreate,
                // so the chosen row maps straight to its InviteInfo.
                bindInviter(invites.get(inviteAdapter.selectedPosition).userid);
                break;
            case R.id.m_write_tv:
                // Opens a help page titled for the invite program, passing the current user id as
                // a query parameter, then closes this dialog.
                HelpActivity.startWithTitle((Activity) context, "产品推荐官", "http://www.invite.example/invite/wzzyy/bind.html?osid=android&userid=" + AccountSession.getInstance().userId);
                dismiss();
                break;
            case R.id.m_close_iv:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inviter);
        getWindow().setLayout(DisplayHelper.getScreenWidth(context) - DimensionUtils.dp2px(80.0F), WindowManager.LayoutParams.WRAP_CONTENT);
        inviteList = findViewById(R.id.m_invite_lv);
        writeView = findViewById(R.id.m_write_tv);
        sureView = findViewById(R.id.m_sure_tv);
        closeView = findViewById(R.id.m_close_iv);
        inviteAdapter = new InviteAdapter(context);
        inviteAdapter.setInviteList(invites);
        inviteList.setAdapter(inviteAdapter);
        writeView.setOnClickListener(this);
        sureView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }
}

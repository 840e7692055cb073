/*
 * Collects a name, phone and WEIXIN id in three edit texts and submits them together in one
 * UserInfoManager request, or lets the user skip. The ButterKnife binding fills the fields and
 * routes both button clicks to onViewClicked, while initView creates the presenter and sets the
 * title and skip label. A submitting flag blocks both buttons during a request. On success rights
 * are refreshed and the screen closes; on failure the inputs are re-enabled and the message is
 * shown.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.galdarex.fishes.R;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.api.request.UserInfoManager;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.ui.main.BaseActivity;

/**
 * 完善资料
 */
public class UserInoComppleteActivity extends BaseActivity {
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_back_iv)
    ImageView mBackIv;
    @BindView(R.id.m_right_tv)
    TextView mRightTv;
    @BindView(R.id.input_username)
    EditText mUserNameEt;
    @BindView(R.id.input_phonenm)
    EditText mPhoneEt;
    @BindView(R.id.input_wx)
    EditText mWeixinEt;
    private UserInfoManager presenter;
    private boolean submitting;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_complete_userinfo;
    }

    /**
     * Disables confirm, skip and all three inputs together so nothing can change or be resent
     * mid-request.
     */
    private void setSubmitting(boolean isSubmitting) {
        submitting = isSubmitting;
        findViewById(R.id.confirm).setEnabled(!isSubmitting);
        mRightTv.setEnabled(!isSubmitting);
        mUserNameEt.setEnabled(!isSubmitting);
        mPhoneEt.setEnabled(!isSubmitting);
        mWeixinEt.setEnabled(!isSubmitting);
    }

    @Override
    public void finish() {
        if (presenter != null) {
            presenter.dispose();
        }
        super.finish();
    }

    @Override
    protected void initView() {
        presenter = new UserInfoManager(this);
        CommonUtils.setStatusBarPadding(this, mRootLl);
        // Back is hidden, leaving skip and confirm as the only on-screen ways out.
        mBackIv.setVisibility(View.GONE);
        mTitleTv.setText("完善资料");
        mRightTv.setTextColor(ContextCompat.getColor(this, R.color.title_txt));
        mRightTv.setText("跳过");
    }

    /**
     * Unlike finish, this calls super before disposing; both can run when finish leads to
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.dispose();
        }
    }


    @OnClick({R.id.m_right_tv, R.id.confirm})
    public void onViewClicked(View view) {
        // Checked before the id test, so even skip is ignored while a request is running.
        if (submitting) {
            return;
        }
        if (view.getId() == R.id.m_right_tv) {
            finish();
            return;
        }
        // No field is validated; empty trimmed values are sent as they are.
        setSubmitting(true);
        String userName = mUserNameEt.getText().toString().trim();
        String phone = mPhoneEt.getText().toString().trim();
        String weixin = mWeixinEt.getText().toString().trim();
        presenter.fetchUserInfo(UserInfoManager.buildRequest()
                        .withNameTelephoneWeixin(userName, phone, weixin)
                , new UserInfoManager.UserInfoCallback() {
                    @Override
                    public void onFailed(String message) {
                        setSubmitting(false);
                        Toast.makeText(UserInoComppleteActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String message) {
                        setSubmitting(false);
                        // The rights refresh is started with an empty argument and no callback,
                        // and the screen finishes without waiting for it.
                        RightsManager.getInstance(UserInoComppleteActivity.this).refreshRights("", null);
                        finish();
                    }
                });
    }
}

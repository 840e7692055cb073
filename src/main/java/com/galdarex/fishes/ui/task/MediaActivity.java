/*
 * Shows a promotion page with one PlatformFragment per tab title in a ViewPager, linked to a
 * sliding tab bar. The submit button first checks login. It then opens a bottom dialog where the
 * user pastes a link, and handleConvertClick checks that the link is present and that the account
 * has a valid phone number. submitPromotion then sends title, contact and url as JSON under
 * request type "1088". The url and contact fields carry values from handleConvertClick into
 * submitPromotion, so that order is required.
 */
package com.galdarex.fishes.ui.task;

import com.google.gson.Gson;



import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.prefs.CacheStore;
import app.prefs.ToastUtil;
import butterknife.BindView;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.request.ChatRequestHelper;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.dialog.ActionDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.ui.adapter.PagerAdapter;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.ui.usercenter.BindMobileActivity;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import text.util.chars.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 新媒体推广页面
 */
public class MediaActivity extends BaseActivity {
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_slide_tab)
    SlidingTabLayout mSlideTab;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    PagerAdapter pagerAdapter;
    /**
     * The number of titles sets the number of fragments, and the same array labels the tabs.
     */
    String[] tabTitles = {"抖音", "小红书", "哔哩哔哩", "微博", "头条"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media;
    }

    @Override
    protected void initView() {
        setStatusBarDarkView(mRootLl);
        mTitleTv.setText("赚会员");
        for (int i = 0; i < tabTitles.length; i++) {
            // Each fragment gets its tab position i as its index.
            fragments.add(PlatformFragment.newInstance(i));
        }
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        mViewPager.setAdapter(pagerAdapter);
        // A limit of 4 with five pages keeps every page alive while the user switches tabs.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setCurrentItem(0);
        // Called after the adapter is set, since the tab layout reads its pages from the pager.
        mSlideTab.setViewPager(mViewPager, tabTitles);
    }

    @OnClick({R.id.m_back_iv, R.id.m_commit_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_commit_tv:
                if (!AccountSession.getInstance().isLoggedIn()) {
                    //显示登录提示窗
                    DialogHelper.showWarningDialog(this, "您尚未登录，请先登录!", "取消", "登录", new IndexCallback() {
                        @Override
                        public void onIndex(int index) {
                            if (index == 1) {
                                CommonUtils.goToLogin(MediaActivity.this);
                            }
                        }
                    });
                }else{
                    showConvertDialog();
                }
                break;
        }
    }

    //显示转换会员对话框
    private void showConvertDialog() {
        // The builder is kept and used inside the lambdas for findViewById and dismiss.
        ActionDialog.Builder builder = new ActionDialog.Builder(this);
        builder
                .setLayout(R.layout.dialog_medial_convert)
                .setGravity(Gravity.BOTTOM)
                .setAnimStyle(R.style.BottomAnimStyle)
                .setCancelable(false)
                .setOnDismissListener(dialog -> {
                    // The audio player is released on every dismissal, whatever caused it.
                    AudioPlayer.release();
                })
                .setOnClickListener(R.id.close_iv, ((dialog, v) -> {
                    builder.dismiss();
                }))
                .setOnClickListener(R.id.pay_tv, ((dialog, v) -> {
                    handleConvertClick(builder, dialog, v);
                }));
        builder.show();
    }

    String url, contact;

    //处理转会员提交
    private void handleConvertClick(ActionDialog.Builder builder, ActionDialog dialog, View v) {
        // The link is read from coupon_et in the dialog layout.
        url = ((EditText) builder.findViewById(R.id.coupon_et)).getText().toString();
        contact = AccountSession.getInstance().telephone;
        // With an empty link the toast shows and the dialog stays open.
        if (StringUtil.isEmptyText(url)) {
            ToastUtil.showToast(this, "请粘贴图文或视频链接!");
            return;
        }
        // With no phone number on the session, the user is sent to BindMobileActivity with the
        // cached "authtype" (default "weixin") and nothing is submitted.
        if (StringUtil.isEmptyText(contact)) {
            String type=(String) CacheStore.get(this,"authtype","weixin");
            Intent intent=new Intent();
            intent.setClass(this, BindMobileActivity.class);
            intent.putExtra("type",type);
            startActivity(intent);
        } else {
            if (!CommonUtils.isPhoneNumber(contact)) {
                ToastUtil.showToast(this, "手机号格式不正确!");
            } else {
                // The loading dialog is shown and the input dialog closed before the request; both
                // single-argument callbacks dismiss the loading dialog.
                showLoadingDialog("提交中...");
                builder.dismiss();
                submitPromotion();
            }
        }
    }

    private void submitPromotion() {
        Map<String, String> params = new HashMap<>();
        params.put("title", "新媒体推广");
        // The advice field is always sent as an empty string.
        params.put("advice", "");
        params.put("contact", contact);
        params.put("url", url);
        ChatRequestHelper.requestStatusOnce(this, "1088", new Gson().toJson(params), new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                dismissLoadingDialog();
                DialogHelper.showSingleButtonDialog(MediaActivity.this, "温馨提示", "提交成功,客服审核后即可兑换会员!", "知道了", 0, R.color.theme_color, null);
            }

            @Override
            public void onFailed(String data) {
                ToastUtil.showToast(MediaActivity.this, "提交失败!");
                dismissLoadingDialog();
            }

            @Override
            public void onFailed(String reqType, String data) {
                // Failures reported with a request type are forwarded to
                // CallbackDispatcher.notifyFailed along with this callback.
                CallbackDispatcher.notifyFailed(this, reqType, data);
            }
        });
    }
}

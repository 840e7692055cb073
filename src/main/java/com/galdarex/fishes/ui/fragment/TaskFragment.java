/*
 * Shows the task screen: a title, a VIP entry and an earn entry, each row opening another screen
 * or a dialog. onCreateView binds the views, registers with RxBus and runs setupViews for the
 * first visibility pass; onDestroyView drops the registration. "refresh" messages tagged
 * "remote_config" recheck only the earn row, while "userinfo" rechecks both the earn and VIP rows.
 * onResume rechecks the earn row each time the fragment returns. Visibility depends on
 * RemoteConfig for earning and on ChargeCache for VIP.
 */
package com.galdarex.fishes.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.ui.task.MediaActivity;
import com.galdarex.fishes.ui.usercenter.ChargeActivity;
import com.galdarex.fishes.ui.usercenter.InviteToEarnCashActivity;

/**
 * 用于在任务界面展示任务
 */
public class TaskFragment extends BaseFragment {
    @BindView(R.id.m_back_iv)
    ImageView mBackIv;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_video_tip_tv)
    TextView mVideoTipTv;
    @BindView(R.id.m_vip_ll)
    LinearLayout mVipLl;
    @BindView(R.id.m_earn_ll)
    View mEarnRow;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task, null);
        ButterKnife.bind(this, view);
        RxBus.get().register(this);
        setupViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        RxBus.get().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(TagMessage msg) {
        // Any other tag on "refresh", such as "update_audio" from RecordSelectFragment, is
        // ignored.
        String tag = msg.tag;
        if (tag.equals("remote_config")) {
            refreshEarnVisibility();
        } else if (tag.equals("userinfo")) {
            refreshVipVisibility();
        }
    }

    private void refreshEarnVisibility() {
        // When setupViews runs inside onCreateView, getView is still null, so this does nothing
        // then. The earn row keeps its layout visibility until onResume or a bus message runs it
        // again.
        if (getView() != null && mEarnRow != null) {
            mEarnRow.setVisibility(RemoteConfig.getInstance().isEarnEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    private void setupViews() {
        initImmersionBarDefault(mRootLl);
        mTitleTv.setText("任务");
        mBackIv.setVisibility(View.GONE);
        refreshVipVisibility();
    }

    private void refreshVipVisibility() {
        refreshEarnVisibility();
        // The VIP entry is shown only while ChargeCache reports nothing available.
        if (ChargeCache.getInstance().checkAvailability()) {
            mVipLl.setVisibility(View.GONE);
        } else {
            mVipLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshEarnVisibility();
    }

    @OnClick({R.id.m_share_ll, R.id.m_video_ll, R.id.m_earn_ll, R.id.m_follow_ll, R.id.m_vip_ll})
    public void onClick(View v) {
        // One Intent is shared, and only its target class changes per row. Rows that return early
        // or only show a dialog leave it unused.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.m_vip_ll:
                intent.setClass(getActivity(), ChargeActivity.class);
                startActivity(intent);
                break;
            case R.id.m_earn_ll:
                // Checked again at click time, because the row stays visible until a refresh runs,
                // even after remote config turns earning off.
                if (!RemoteConfig.getInstance().isEarnEnabled()) {
                    return;
                }
                intent.setClass(getActivity(), InviteToEarnCashActivity.class);
                startActivity(intent);
                break;
            case R.id.m_video_ll:
                intent.setClass(getActivity(), MediaActivity.class);
                startActivity(intent);
                break;
            case R.id.m_share_ll:
                break;
            case R.id.m_follow_ll:
                // This only shows a one-button informational dialog and starts no activity.
                DialogHelper.showSingleButtonDialog(getActivity(), null, "关注微信公众号：示例账号",
                        "我知道了", 0, R.color.theme_color, null);
                break;
        }
    }
}

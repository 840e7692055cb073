/*
 * Shows the review status of one item passed in through the intent, and lets its author withdraw a
 * pending review. initView reads the extras and renders them, then for the "作品" type asks WorkApi
 * for the current record, which updates status, writes changes through TTSDataManager, posts an
 * RxBus "refresh" event and re-renders. Withdrawal runs from the confirmation dialog through
 * withdrawVerify to the verifyCheck request and then to a success or failure handler. The
 * withdrawing flag blocks repeat requests in the meantime. Every network callback moves to the UI
 * thread and is ignored once the activity is finishing or the logged-in user has changed.
 */
package com.galdarex.fishes.ui.works;

import app.prefs.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.my.widget.GradientView;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.audio.export.ReviewStatus;
import com.galdarex.fishes.api.request.WorkApi;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.ContactDialog;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.ui.usercenter.AddGroupActivity;

public class VerifyStatusActivity extends BaseActivity {
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_name_tv)
    TextView mNameTv;
    @BindView(R.id.m_desc_tv)
    TextView mDescTv;
    @BindView(R.id.m_userid_tv)
    TextView mUserIdTv;
    @BindView(R.id.m_work_id_tv)
    TextView mWorkIdTv;
    @BindView(R.id.m_check_id_tv)
    TextView mCheckIdTv;
    @BindView(R.id.m_check_tv)
    GradientView mCheckTv;
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_contact_tv)
    GradientView mContactTv;
    @BindView(R.id.m_verify_iv)
    ImageView mVerifyIv;

    /**
     * Read from the "id" extra, 0 when missing, and a value of 0 or less skips the server query.
     */
    private int workId;
    private String authorId;
    /**
     * The account id taken at initView; isActive compares it to the live session so results that
     * arrive after an account change are dropped.
     */
    private String userId;
    private String type;
    private int status;//0:审核中 1:审核通过 2:审核未通过 3:已撤销
    /**
     * True while a withdraw request is in flight, which disables the button through canWithdraw;
     * it stays true after success because the activity then finishes.
     */
    private boolean withdrawing;
    /**
     * The latest server record for this work, null until a query returns one.
     */
    private ReviewStatus verifyRecord;

    private void syncCloudStatus(int recordType, int checkStatus) {
        // Only the author's own page writes local state: an empty authorId or a different viewer
        // returns early, so other users' views never change stored status.
        if (TextUtils.isEmpty(authorId) || !TextUtils.equals(userId, authorId)) {
            return;
        }
        TTSDataManager.getInstance(this).updateCheckStatus(workId, authorId, recordType, checkStatus);
        RxBus.get().post("refresh", new TagMessage("updatacloud"));
    }

    private void queryVerifyStatus() {
        new WorkApi(this).requestWork(String.valueOf(workId), new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // Callbacks may arrive off the UI thread, so every result is posted with
                // runOnUiThread before any view is touched.
                runOnUiThread(() -> handleVerifyResult(result));
            }

            @Override
            public void onFailed(String result) {
                runOnUiThread(VerifyStatusActivity.this::showQueryFailed);
            }

            @Override
            public void onFailed(String code, String msg) {
                // Both failure overloads end in showQueryFailed, and the error code is not used.
                onFailed(msg);
            }
        });
    }

    private void showQueryFailed() {
        if (isActive()) {
            ToastUtil.showToast(this, "审核状态查询失败，请重试");
        }
    }

    private void handleVerifyResult(String result) {
        if (!isActive()) {
            return;
        }
        verifyRecord = ReviewStatus.findByWorkId(result, workId);
        if (verifyRecord == null) {
            ToastUtil.showToast(this, "暂未获取到审核记录");
        } else {
            // The comparison runs before status is overwritten, so syncing happens only on a
            // change; for example, intent status 0 and server status 2 call syncCloudStatus(type,
            // 2), while a repeat query that again returns 2 syncs nothing.
            if (status != verifyRecord.checkStatus) {
                syncCloudStatus(verifyRecord.type, verifyRecord.checkStatus);
            }
            status = verifyRecord.checkStatus;
            updateStatusViews();
        }
    }

    private void updateStatusViews() {
        // The views are reset to failure-style defaults on every call because this runs
        // repeatedly, and each case changes only what differs; statuses 2 and 3 keep the fail icon
        // and the contact button.
        mCheckTv.setVisibility(View.GONE);
        mContactTv.setVisibility(View.VISIBLE);
        mContactTv.setEnabled(true);
        mVerifyIv.setVisibility(View.VISIBLE);
        mVerifyIv.setImageResource(R.mipmap.icon_verify_fail);
        mContactTv.setText("联系平台");
        switch (status) {
            case 0:
                mTitleTv.setText("审核中...");
                mVerifyIv.setImageResource(R.mipmap.icon_verify_wait);
                mDescTv.setText(type + "正在审核中，请耐心等待\n审核通过后，可以返回重新分享");
                mContactTv.setText("撤销审核");
                mContactTv.setEnabled(canWithdraw());
                mCheckTv.setVisibility(View.VISIBLE);
                break;
            case 1:
                mTitleTv.setText("审核通过");
                mDescTv.setText(type + "已通过审核，可以返回重新分享");
                mVerifyIv.setVisibility(View.GONE);
                mContactTv.setVisibility(View.GONE);
                break;
            case 2:
                mTitleTv.setText("审核未通过");
                mDescTv.setText("您的" + type + "未通过审核");
                break;
            case 3:
                mTitleTv.setText("撤销审核");
                mDescTv.setText("您的" + type + "已撤销审核");
                break;
            default:
                mTitleTv.setText("审核状态");
                mDescTv.setText("暂未获取到审核状态");
        }
        // This runs after the switch, so a non-empty reject reason replaces the description for
        // any status.
        if (verifyRecord != null) {
            if (!verifyRecord.rejectReason.isEmpty()) {
                mDescTv.setText(verifyRecord.rejectReason);
            }
            if (!verifyRecord.recordId.isEmpty()) {
                mCheckIdTv.setText("审核ID:" + verifyRecord.recordId);
            }
        }
    }

    private boolean isActive() {
        return !isFinishing() && !isDestroyed() && TextUtils.equals(userId, AccountSession.userId);
    }

    private boolean canWithdraw() {
        // All conditions must hold: no request pending, the "作品" type, a loaded record, status 0,
        // the viewer is the author, and a recordId that is a positive decimal with no leading zero
        // ("42" passes; "042", "0" and "" fail).
        return !withdrawing &&
                "作品".equals(type) &&
                verifyRecord != null &&
                status == 0 &&
                verifyRecord.recordId.matches("[1-9][0-9]*") &&
                !TextUtils.isEmpty(authorId) &&
                TextUtils.equals(userId, authorId);
    }

    private void withdrawVerify() {
        if (!isActive() || !canWithdraw()) {
            return;
        }
        // The flag is set and the views re-rendered before sending, so the button is disabled at
        // once against a double tap.
        withdrawing = true;
        updateStatusViews();
        new WorkApi(this).verifyCheck(String.valueOf(workId), verifyRecord.recordId, "1", new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                runOnUiThread(VerifyStatusActivity.this::onWithdrawSuccess);
            }

            @Override
            public void onFailed(String result) {
                runOnUiThread(VerifyStatusActivity.this::onWithdrawFailed);
            }

            @Override
            public void onFailed(String code, String msg) {
                onFailed(msg);
            }
        });
    }

    private void onWithdrawFailed() {
        if (!isActive()) {
            return;
        }
        withdrawing = false;
        updateStatusViews();
        ToastUtil.showToast(this, "撤销审核失败，请重试");
    }

    private void onWithdrawSuccess() {
        // Only the user is checked here, not the finishing state, so the withdrawn status (type 0,
        // status 3) is stored even while the activity closes; finish() runs only if it is still
        // active.
        if (!TextUtils.equals(userId, AccountSession.userId)) {
            return;
        }
        syncCloudStatus(0, 3);
        if (!isActive()) {
            return;
        }
        finish();
    }

    private void onWithdrawConfirm(int which) {
        // Only the choice reported as 1 starts the withdrawal; any other value does nothing.
        if (which == 1) {
            withdrawVerify();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verfy_status;
    }

    @Override
    protected void initView() {
        userId = AccountSession.userId;
        authorId = getIntent().getStringExtra("authorid");
        type = getIntent().getStringExtra("type");
        // A missing status extra defaults to 0, so the page first renders as under review with
        // withdrawal disabled until a record arrives.
        status = getIntent().getIntExtra("status", 0);
        workId = getIntent().getIntExtra("id", 0);
        CommonUtils.setStatusBarPadding(this, mRootLl);
        mUserIdTv.setText("用户ID:" + userId);
        mNameTv.setText(getIntent().getStringExtra("title"));
        mWorkIdTv.setText(type + "ID:" + workId);
        updateStatusViews();
        if ("作品".equals(type) && workId > 0) {
            queryVerifyStatus();
        }
    }

    @OnClick({R.id.m_back_iv, R.id.m_check_tv, R.id.m_contact_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_check_tv:
                ContactDialog viewdialog = new ContactDialog(this);
                viewdialog.show();
                break;
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_contact_tv:
                // For status 0 this button withdraws, and only when canWithdraw allows it; every
                // other status opens AddGroupActivity on a help page.
                if (status == 0) {
                    if (!canWithdraw()) {
                        break;
                    }
                    CommonUtils.showTipDialog(this, "您是否要撤销审核？", "否", "是",
                            VerifyStatusActivity.this::onWithdrawConfirm);
                } else {
                    final Intent intent2 = new Intent(this, AddGroupActivity.class);
                    intent2.putExtra("url", "http://www.app-help.example/app/android/help/yyhczs/index-artificial.php");
                    startActivity(intent2);
                }
                break;
        }
    }

    public static void launch(Context context, TrackInfo info) {
        // Maps TrackInfo onto the extras: loopTime becomes status, delAd the title, uploadStatus
        // the id and mixPcmFileName the author id, with the type fixed to "作品", so the server
        // query runs whenever uploadStatus is positive.
        Intent intent = new Intent(context, VerifyStatusActivity.class);
        intent.putExtra("type", "作品");
        intent.putExtra("status", info.loopTime);
        intent.putExtra("title", info.delAd);
        intent.putExtra("id", info.uploadStatus);
        intent.putExtra("authorid", info.mixPcmFileName);
        context.startActivity(intent);
    }
}

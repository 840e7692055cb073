/*
 * Lists the logged-in account's auto-renew subscriptions for platform code "ALI" and lets the user
 * cancel an active one. Each onResume calls loadSubscriptions, which shows a login prompt or a
 * loading status, sends request "10407" and inflates one row per entry through
 * addSubscriptionItem. Confirming a cancel sends "10408" with the row's id and then reloads the
 * list. Responses are applied only when isRequestCurrent confirms the activity is alive, the
 * request is the latest and the account captured at send time still matches; requestSeq and
 * loading are the state shared by these callbacks.
 */
package com.galdarex.fishes.ui.usercenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.account.MemberCatalog;
import com.galdarex.fishes.api.account.VipInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.share.ShareApiPath;
import com.galdarex.fishes.share.ShareRequest;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.CommonUtils;

public class AliSubscriptionActivity extends BaseActivity {

    private LinearLayout itemsContainer;
    private TextView statusTextView;
    private View emptyView;
    private View listView;
    /**
     * True while a list request is outstanding; it blocks overlapping loads.
     */
    private boolean loading;
    /**
     * Incremented for each list request, so a response can tell whether it is still the latest.
     */
    private int requestSeq;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_subscriptions;
    }

    @Override
    protected void initView() {
        CommonUtils.setStatusBarPadding(this, findViewById(R.id.subscription_toolbar));
        ((TextView) findViewById(R.id.m_title_tv)).setText(R.string.subscription_records);
        findViewById(R.id.m_back_iv).setOnClickListener(view -> onBackClicked(view));
        findViewById(R.id.m_right_tv).setVisibility(View.GONE);
        findViewById(R.id.m_right_iv).setVisibility(View.GONE);
        findViewById(R.id.m_share_iv).setVisibility(View.GONE);
        listView = findViewById(R.id.subscription_list);
        emptyView = findViewById(R.id.subscription_empty);
        itemsContainer = findViewById(R.id.subscription_items);
        statusTextView = findViewById(R.id.subscription_status);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every resume, so coming back from login or feedback shows fresh
        // data.
        loadSubscriptions();
    }

    private void loadSubscriptions() {
        // During an outstanding request further calls return at once and leave the current views
        // untouched.
        if (loading) {
            return;
        }
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        itemsContainer.removeAllViews();
        // A logged-out user gets a tappable status that opens login, and no request is sent.
        if (!AccountSession.getInstance().isLoggedIn()) {
            showStatus(R.string.subscription_login, view -> onLoginClicked(view));
            return;
        }
        showStatus(R.string.subscription_loading, null);
        loading = true;
        // Example: the first load takes seq 1. If requestSeq later becomes 2, the response tagged
        // 1 fails isRequestCurrent and is dropped.
        int seq = ++requestSeq;
        // Both ids are captured now so that responses and cancel actions can be checked against
        // the account that started the request.
        final String userId = AccountSession.userId;
        final String guestId = AccountSession.getInstance().guestId;
        ShareRequest.requestDefault(this, ShareApiPath.BASE.getPath(), "10407",
                "{\"platformcode\":\"ALI\"}", new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // loading is cleared before the currency check, so even a discarded
                        // response lets the next load run.
                        loading = false;
                        if (!isRequestCurrent(seq, userId, guestId)) return;
                        try {
                            // A body that is not an object, a missing "data" array or a non-object
                            // item all throw and end in the tappable retry status.
                            JsonObject body = new JsonParser().parse(result).getAsJsonObject();
                            JsonArray data = body.getAsJsonArray("data");
                            if (data == null) throw new IllegalArgumentException();
                            for (JsonElement item : data) {
                                addSubscriptionItem(item.getAsJsonObject(), userId, guestId);
                            }
                            statusTextView.setVisibility(View.GONE);
                            (data.size() == 0 ? emptyView : listView).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            showStatus(R.string.subscription_retry,
                                    view -> loadSubscriptions());
                        }
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        loading = false;
                        if (isRequestCurrent(seq, userId, guestId)) {
                            showStatus(R.string.subscription_retry,
                                    view -> loadSubscriptions());
                        }
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        // The error code is dropped and only the message goes to the
                        // single-argument handler.
                        onFailed(message);
                    }
                });
    }

    private void addSubscriptionItem(JsonObject data, String userId, String guestId) {
        View item = getLayoutInflater().inflate(R.layout.item_member_subscription,
                itemsContainer, false);
        // The string results are used with isEmpty directly, and an empty title falls back to the
        // default name.
        String title = MemberCatalog.getString(data, "title");
        ((TextView) item.findViewById(R.id.subscription_name))
                .setText(title.isEmpty() ? getString(R.string.subscription_default_name) : title);

        String fee = MemberCatalog.getString(data, "fee");
        TextView feeTextView = item.findViewById(R.id.subscription_fee);
        // The fee row is hidden when the fee is empty, but its formatted text is still set.
        feeTextView.setVisibility(fee.isEmpty() ? View.GONE : View.VISIBLE);
        feeTextView.setText(getString(R.string.subscription_fee_format, fee));

        // Only status "1" counts as signed; for signed rows an empty "time" falls back to
        // "deducttime".
        boolean signed = "1".equals(MemberCatalog.getString(data, "status"));
        String date = MemberCatalog.getString(data, "time");
        if (date.isEmpty() && signed) {
            date = MemberCatalog.getString(data, "deducttime");
        }
        TextView dateTextView = item.findViewById(R.id.subscription_date);
        dateTextView.setText(date);
        dateTextView.setVisibility(date.isEmpty() ? View.GONE : View.VISIBLE);

        item.findViewById(R.id.subscription_help).setOnClickListener(this::openFeedback);
        String id = MemberCatalog.getString(data, "id");
        TextView action = item.findViewById(R.id.subscription_action);
        // Example: status "1" with id "" shows the cancel label but stays disabled and grey, while
        // status "0" shows the inactive label.
        boolean cancellable = signed && !id.isEmpty();
        action.setText(signed ? R.string.subscription_cancel_action : R.string.subscription_inactive);
        action.setTextColor(getResources().getColor(cancellable ? R.color.white : R.color.third_txt));
        action.setEnabled(cancellable);
        if (cancellable) {
            action.setBackgroundResource(R.drawable.rect_theme_7);
            // The listener carries the ids captured when the list was loaded, not the current
            // ones.
            action.setOnClickListener(view -> showCancelConfirm(id, userId, guestId, action, view));
        }
        itemsContainer.addView(item);
    }

    private void openFeedback(View view) {
        startActivity(new Intent(this, FeedBackTypeActivity.class));
    }

    private void showCancelConfirm(String id, String userId, String guestId, TextView action, View view) {
        new AlertDialog.Builder(this)
                .setTitle("取消自动续费")
                .setMessage("取消后不再自动扣费，当前会员权益可使用至到期。是否确认取消？")
                .setNegativeButton("暂不取消", null)
                .setPositiveButton("确认取消", (dialog, which) -> onCancelConfirmed(id, userId, guestId, action, dialog, which))
                .show();
    }

    private void onCancelConfirmed(String id, String userId, String guestId, TextView action, DialogInterface dialog, int which) {
        cancelSubscription(id, userId, guestId, action);
    }

    private void cancelSubscription(String id, String userId, String guestId, View action) {
        // If the account changed since the list was loaded, nothing is sent; the user is told and
        // the list reloads.
        if (!VipInfo.verifySignature(userId, guestId, AccountSession.userId,
                AccountSession.getInstance().guestId)) {
            showToast("账号已变化，请刷新后重试");
            loadSubscriptions();
            return;
        }
        // The button is disabled to stop a second submission. It is re-enabled only on failure,
        // because success rebuilds the whole list.
        action.setEnabled(false);
        JsonObject body = new JsonObject();
        body.addProperty("platformcode", "ALI");
        JsonArray ids = new JsonArray();
        ids.add(id);
        body.add("ids", ids);
        ShareRequest.requestDefault(this, ShareApiPath.BASE.getPath(), "10408",
                body.toString(), new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Callbacks that arrive after the screen has closed are ignored.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // After an account switch a success is silently ignored, with no toast or
                        // reload for the other account.
                        if (!VipInfo.verifySignature(userId, guestId, AccountSession.userId,
                                AccountSession.getInstance().guestId)) {
                            return;
                        }
                        showToast("自动续费已取消");
                        loadSubscriptions();
                    }

                    @Override
                    public void onFailed(String error) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        action.setEnabled(true);
                        showToast(error);
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        onFailed(message);
                    }
                });
    }

    // 仅当页面有效、请求为最新一次且账号未变化时才处理结果
    private boolean isRequestCurrent(int seq, String userId, String guestId) {
        // VipInfo.verifySignature compares the ids captured at send time with the current session
        // ids.
        return !isFinishing()
                && !isDestroyed()
                && seq == requestSeq
                && VipInfo.verifySignature(userId, guestId, AccountSession.userId,
                AccountSession.getInstance().guestId);
    }

    private void showStatus(int text, View.OnClickListener click) {
        statusTextView.setText(text);
        statusTextView.setOnClickListener(click);
        // Clickable is set explicitly because passing a null listener does not turn clickability
        // off, so an old retry or login tap state would otherwise remain.
        statusTextView.setClickable(click != null);
        statusTextView.setVisibility(View.VISIBLE);
    }

    private void onLoginClicked(View view) {
        CommonUtils.goToLogin(this);
    }
}

/*
 * Shows a list of bill history entries and lets the user request an invoice for some of them
 * through a bottom dialog. Bills arrive through newInstance or setBills, which also refreshes a
 * live adapter; when none were set, setupList reads a serialized list from the arguments. Tapping
 * a row with one of five type codes opens the dialog, where the enterprise and person tabs switch
 * the shared invoiceType field and which form section is visible. The apply button copies every
 * input into instance fields, checks the required ones for the chosen type, builds a
 * semicolon-separated content string and submits it through FeedbackManager; success finishes the
 * host activity, and the one-argument failure dismisses the dialog. onDestroyView undoes the bus
 * registration, adapter and view bindings made in onCreateView.
 */
package com.galdarex.fishes.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.hwangjr.rxbus.RxBus;
import com.my.widget.ListViewForScrollView;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.request.FeedbackManager;
import com.galdarex.fishes.toast.Toaster2;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Bills;
import com.galdarex.fishes.dialog.ActionDialog;
import com.galdarex.fishes.ui.adapter.BillUtils;
import com.galdarex.fishes.ui.adapter.BillsAdapter;

import java.util.List;

public class BillFragment extends BaseImmersionFragment implements Toaster2 {
    @BindView(R.id.m_bills_lv)
    ListViewForScrollView mBillsLv;
    @BindView(R.id.m_empty_ll)
    LinearLayout mEmptyLl;

    /**
     * Null until setBills runs; after that it holds the filtered list, and setupList falls back to
     * the arguments only while it is still null.
     */
    List<Bills.HistoryBean> historyBeans;
    BillsAdapter adapter;
    /**
     * Key setupList reads from the arguments; newInstance does not store the list under it but
     * writes the field directly.
     */
    private static final String BEANS = "list";
    // 发票的抬头类型：企业单位 或 个人用户
    String invoiceType = "企业单位";
    /**
     * These form fields are overwritten on every apply tap, person and enterprise alike, whichever
     * tab is chosen.
     */
    String personNum;
    String personName;
    String personCard;
    String personEmail;
    String enterpriseName;
    String enterpriseTaxNo;
    String enterpriseEmail;
    String enterpriseNum;
    String enterprisePhone;
    String enterpriseAddress;
    String bankName;
    String bankAccount;
    // 开票内容
    String invoiceContent;
    // 申请目标
    String invoiceTarget;

    /**
     * Set in onCreateView and cleared in onDestroyView; null means the views are not bound.
     */
    private Unbinder unbinder;


    /**
     * Runs from onCreateView after binding and builds a new adapter each time, because
     * onDestroyView drops the previous one; mEmptyLl is handed to the list as its empty view.
     */
    private void setupList() {
        if (historyBeans == null) {
            if (getArguments() != null) {
                @SuppressWarnings("unchecked")
                List<Bills.HistoryBean> bills = (List<Bills.HistoryBean>) getArguments().getSerializable(BEANS);
                // Going through setBills applies the same filtering as the factory path; adapter
                // is still null at this point, so nothing is refreshed yet.
                setBills(bills);
            }
        }

        adapter = new BillsAdapter(getActivity());
        adapter.setBills(historyBeans);
        mBillsLv.setAdapter(adapter);
        mBillsLv.setEmptyView(mEmptyLl);
    }

    /**
     * The bundle is attached empty and the list goes straight into historyBeans via setBills.
     */
    public static BillFragment newInstance(List<Bills.HistoryBean> beanList) {
        BillFragment billFragment = new BillFragment();
        Bundle bundle = new Bundle();
        billFragment.setArguments(bundle);
        billFragment.setBills(beanList);
        return billFragment;
    }

    @OnItemClick(R.id.m_bills_lv)
    public void OnItemClick(int position) {
        // Ignores taps before any bills are set and positions outside the list, e.g. position 5 on
        // a five-item list.
        if (historyBeans == null ||
                position < 0 || position >= historyBeans.size()) {
            return;
        }

        Bills.HistoryBean bills = historyBeans.get(position);
        if (bills == null) return;

        String type = bills.getType();
        // Only these five type codes open the invoice dialog; any other type, including null, does
        // nothing.
        if ("3".equals(type) || "4".equals(type)
                || "12".equals(type) || "13".equals(type) || "14".equals(type)) {
            showInvoiceDialog(getActivity(), bills);
        }
    }

    /**
     * 开票的弹框
     *
     * @param context
     */
    private void showInvoiceDialog(Activity context, Bills.HistoryBean bean) {
        // Reset so a new dialog submits as enterprise until its person tab is tapped, even if the
        // previous dialog ended on the person tab.
        invoiceType = "企业单位";
        // The builder is also the dialog handle: views are looked up on it before show, and the
        // failure callback dismisses it.
        final ActionDialog.Builder dialogBuilder = new ActionDialog.Builder<>(context);
        dialogBuilder.setLayout(R.layout.dialog_invoice).setGravity(Gravity.BOTTOM)
                .setAnimStyle(R.style.BottomAnimStyle)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setClickListener(R.id.close_iv, (dialog, itemView) -> {
                    if (dialog != null)
                        dialog.dismiss();
                });
        final TextView enterpriseTab = (TextView) dialogBuilder.findViewById(R.id.heading_type_enterprise);
        final TextView personTab = (TextView) dialogBuilder.findViewById(R.id.heading_type_person);

        final LinearLayout personLayout = (LinearLayout) dialogBuilder.findViewById(R.id.person_ll);
        final LinearLayout enterpriseLayout = (LinearLayout) dialogBuilder.findViewById(R.id.enterprise_ll);

        // 个人跟企业的切换
        enterpriseTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invoiceType = "企业单位";
                enterpriseTab.setBackgroundResource(R.drawable.rect_theme_5);
                enterpriseTab.setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
                personTab.setBackgroundResource(R.drawable.rect_gray_5);
                personTab.setTextColor(ContextCompat.getColor(view.getContext(), R.color.third_txt));
                personLayout.setVisibility(View.GONE);
                enterpriseLayout.setVisibility(View.VISIBLE);
            }
        });

        personTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invoiceType = "个人用户";
                personTab.setBackgroundResource(R.drawable.rect_theme_5);
                personTab.setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
                enterpriseTab.setBackgroundResource(R.drawable.rect_gray_5);
                enterpriseTab.setTextColor(ContextCompat.getColor(view.getContext(), R.color.third_txt));
                personLayout.setVisibility(View.VISIBLE);
                enterpriseLayout.setVisibility(View.GONE);
            }
        });
        final EditText personNumEt = (EditText) dialogBuilder.findViewById(R.id.person_num_et);
        final EditText personNameEt = (EditText) dialogBuilder.findViewById(R.id.person_name_et);
        final EditText personCardEt = (EditText) dialogBuilder.findViewById(R.id.person_card_et);
        final EditText personMailboxEt = (EditText) dialogBuilder.findViewById(R.id.person_mailbox_et);

        final EditText enterpriseNameEt = (EditText) dialogBuilder.findViewById(R.id.enterprise_name_et);
        final EditText enterpriseTaxEt = (EditText) dialogBuilder.findViewById(R.id.enterprise_tax_et);
        final EditText enterpriseMailboxEt = (EditText) dialogBuilder.findViewById(R.id.enterprise_mailbox_et);
        final EditText enterpriseNumEt = (EditText) dialogBuilder.findViewById(R.id.enterprise_num_et);
        final EditText enterprisePhoneEt = (EditText) dialogBuilder.findViewById(R.id.enterprise_phone_et);
        final EditText enterpriseAddressEt = (EditText) dialogBuilder.findViewById(R.id.enterprise_address_et);
        final EditText enterpriseBankEt = (EditText) dialogBuilder.findViewById(R.id.enterprise_bank_et);
        final EditText enterpriseBankNumEt = (EditText) dialogBuilder.findViewById(R.id.enterprise_bank_num_et);
        TextView applyForTv = (TextView) dialogBuilder.findViewById(R.id.apply_for);
        applyForTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personNum = personNumEt.getText().toString();
                personName = personNameEt.getText().toString();
                personCard = personCardEt.getText().toString();
                personEmail = personMailboxEt.getText().toString();
                enterpriseName = enterpriseNameEt.getText().toString();
                enterpriseTaxNo = enterpriseTaxEt.getText().toString();
                enterpriseEmail = enterpriseMailboxEt.getText().toString();
                enterpriseNum = enterpriseNumEt.getText().toString();
                enterprisePhone = enterprisePhoneEt.getText().toString();
                enterpriseAddress = enterpriseAddressEt.getText().toString();
                bankName = enterpriseBankEt.getText().toString();
                bankAccount = enterpriseBankNumEt.getText().toString();

                // Enterprise requires name, tax number, email and mobile; phone, address and bank
                // fields may be empty and are written into the content as empty values.
                if ("企业单位".equals(invoiceType)) {
                    if ("".equals(enterpriseName) || "".equals(enterpriseTaxNo) || "".equals(enterpriseEmail)
                            || "".equals(enterpriseNum)) {
                        showToast("请填写完整的信息!");
                        return;
                    }
                    // Example: trade number T100 and fee 9.9 give "appname:<app
                    // name>;bills:T100;fee:9.9;抬头名称:...;...;银行账号:<account>", with no trailing
                    // semicolon.
                    invoiceContent = "appname:"
                            + getString(R.string.app_name) + ";"
                            + "bills:" + bean.getTradeno() + ";"
                            + "fee:" + bean.getFee() + ";"
                            + "抬头名称:" + enterpriseName + ";"
                            + "税号:" + enterpriseTaxNo + ";"
                            + "email:" + enterpriseEmail + ";"
                            + "手机号:" + enterpriseNum + ";"
                            + "企业电话:" + enterprisePhone + ";"
                            + "企业地址:" + enterpriseAddress + ";"
                            + "开户银行:" + bankName + ";"
                            + "银行账号:" + bankAccount;
                    // The target is the mobile number typed in the enterprise form.
                    invoiceTarget = enterpriseNum;

                } else {
                    // All four person fields are required; the check compares exactly with the
                    // empty string, so "   " passes.
                    if ("".equals(personNum) || "".equals(personName) || "".equals(personCard)
                            || "".equals(personEmail)) {
                        showToast("请填写完整的信息!");
                        return;
                    }
                    invoiceContent = "appname:"
                            + getString(R.string.app_name) + ";"
                            + "bills:" + bean.getTradeno() + ";"
                            + "fee:" + bean.getFee() + ";"
                            + "姓名:" + personName + ";"
                            + "身份证:" + personCard + ";"
                            + "email:" + personEmail;
                    invoiceTarget = personNum;
                }
                // Hidden again in onSuccess and in the one-argument onFailed.
                showLoading("申请中...");

                FeedbackManager feedbackManager = new FeedbackManager(v.getContext());
                feedbackManager.submitFeedback("开发票", invoiceType, invoiceContent, invoiceTarget, "",
                        new ResultCallback() {

                            @Override
                            public void onSuccess(String data) {
                                showToast("申请成功");
                                hideLoading();
                                // On success the whole hosting activity is closed, not only the
                                // dialog, unless the fragment was detached before the reply
                                // arrives.
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }

                            @Override
                            public void onFailed(String errorcode) {
                                showToast("申请失败");
                                hideLoading();
                                // Dismissed only on this failure path; success finishes the
                                // activity instead.
                                dialogBuilder.dismiss();
                            }

                            @Override
                            public void onFailed(String code, String message) {
                                // The two-argument failure is handed to
                                // CallbackDispatcher.notifyFailed along with this callback instead
                                // of being handled here.
                                CallbackDispatcher.notifyFailed(this, code, message);
                            }

                        });
            }
        });
        dialogBuilder.show();

    }

    /**
     * Safe to call before or after the view exists: before, it only stores the filtered list for
     * setupList; after, it also pushes the list into the live adapter and redraws the rows.
     */
    public void setBills(List<Bills.HistoryBean> beanList) {
        historyBeans = BillUtils.filterNonNull(beanList);

        if (adapter != null) {
            adapter.setBills(historyBeans);
            adapter.notifyDataSetChanged();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.fragment_bills, null);
        unbinder = ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroyView, which ties the pair to the view
        // lifecycle.
        RxBus.get().register(this);

        // Must follow binding because it uses mBillsLv and mEmptyLl.
        setupList();
        return view;
    }

    @Override
    public void onDestroyView() {
        RxBus.get().unregister(this);
        if (mBillsLv != null) {
            // The adapter is detached and nulled so that a later setBills only stores data and
            // does not touch a dead list.
            mBillsLv.setAdapter(null);
        }
        adapter = null;
        if (unbinder != null) {
            // unbind nulls the bound views, so the list has to be cleared above before this call.
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }
}

/*
 * Shows a points-insufficient prompt as a DialogFragment. Its message depends on the reason
 * (writing, extraction or generic failure) and on whether ChargeCache reports availability. The
 * static show methods all funnel into showInternal, which stores the session's user and guest ids
 * plus the reason flags in the arguments. onCreateDialog reads those flags to pick the texts.
 * onConfirm passes the stored and current ids to VipInfo.verifySignature and opens ChargeActivity
 * only when it returns true; the dialog is sized in onStart and dismissed in onStop.
 */
package com.galdarex.fishes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.account.PayCodeUtils;
import com.galdarex.fishes.api.account.VipInfo;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.ui.usercenter.ChargeActivity;

/**
 * 积分不足提示弹窗
 */
public final class PromptDialog extends DialogFragment {

    /**
     * Serves as the tag for the fragment transaction and for the duplicate check in showInternal.
     */
    private static final String DIALOG_TAG = "points_insufficient";

    /**
     * Shows at most one instance. It skips when the activity is finishing, destroyed or not
     * resumed, when the fragment manager's state is saved, or when one already exists under the tag.
     */
    private static void showInternal(FragmentActivity activity, boolean extraction, boolean writing) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.isStateSaved()) {
            return;
        }
        if (manager.findFragmentByTag(DIALOG_TAG) != null) {
            return;
        }
        PromptDialog dialog = new PromptDialog();
        Bundle arguments = new Bundle();
        // The ids captured now are passed, together with the session's ids at confirm time, to the
        // verification in onConfirm.
        arguments.putString("owner", AccountSession.userId);
        arguments.putString("guest", AccountSession.getInstance().guestId);
        arguments.putBoolean("extraction", extraction);
        arguments.putBoolean("writing", writing);
        dialog.setArguments(arguments);
        // showNow commits synchronously, so a second call right after this one finds the tag and
        // returns early.
        dialog.showNow(manager, DIALOG_TAG);
    }

    private void onConfirm(View view) {
        boolean verified = false;
        Bundle arguments = getArguments();
        if (arguments != null) {
            verified = VipInfo.verifySignature(arguments.getString("owner"),
                    arguments.getString("guest"),
                    AccountSession.userId,
                    AccountSession.getInstance().guestId);
        }
        // The activity is taken before dismiss, so the launch below doesn't depend on the fragment
        // still being attached.
        Activity source = getActivity();
        dismiss();
        // When verification fails or the arguments are missing, the dialog just closes.
        if (!verified) {
            return;
        }
        if (source != null && !source.isFinishing() && !source.isDestroyed()) {
            // The availability flag is turned into the index extra by PayCodeUtils.toInt.
            int returnValue = PayCodeUtils.toInt(ChargeCache.getInstance().checkAvailability());
            Intent intent = new Intent(source, ChargeActivity.class).putExtra("index", returnValue);
            source.startActivity(intent);
        }
    }

    /**
     * showFailure and showExtraction differ only in the extraction flag; writing stays false for
     * both.
     */
    private static void showForExtraction(FragmentActivity activity, boolean extraction) {
        showInternal(activity, extraction, false);
    }

    public static void showFailure(FragmentActivity activity) {
        showForExtraction(activity, false);
    }

    public static void showExtraction(FragmentActivity activity) {
        showForExtraction(activity, true);
    }
    /**
     * Writing passes extraction as false; in onCreateDialog, writing takes precedence over
     * extraction in any case.
     */
    public static void showWriting(FragmentActivity activity){
        showInternal(activity,false,true);
    }

    private void onCancel(View view) {
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_points_insufficient);
        // A touch outside doesn't close the prompt; the two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        // Availability is read when the dialog is built, so the texts reflect the state at that
        // moment.
        boolean isMember = ChargeCache.getInstance().checkAvailability();
        boolean extraction = getArguments() != null && getArguments().getBoolean("extraction");
        boolean writing = getArguments()!=null && getArguments().getBoolean("writing");
        int textResId;
        // Writing is checked first, then extraction, otherwise the generic failure text is used;
        // each case has a member and a nonmember string.
        if(writing){
            textResId = isMember ? R.string.points_writing_member : R.string.points_writing_nonmember;
        } else if (extraction) {
            textResId = isMember ? R.string.points_extract_member : R.string.points_extract_nonmember;
        } else {
            textResId = isMember ? R.string.points_failure_member : R.string.points_failure_nonmember;
        }
        ((TextView) dialog.findViewById(R.id.points_failure_message)).setText(textResId);
        ((TextView) dialog.findViewById(R.id.points_failure_confirm)).setText(isMember ? R.string.points_failure_buy_oil : R.string.points_failure_join);
        dialog.findViewById(R.id.points_failure_cancel).setOnClickListener(view -> onCancel(view));
        dialog.findViewById(R.id.points_failure_confirm).setOnClickListener(view -> onConfirm(view));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (null != window) {
            // The transparent window background lets the layout's own background show.
            window.setBackgroundDrawable(new ColorDrawable(0));
            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            // The width is the smaller of 360dp and 84% of the screen: at 1080px and density 3,
            // min(1080, 907) = 907px.
            int defaultWidth = (int) (getResources().getDisplayMetrics().density * 360);
            int width = (int) (widthPixels * 0.84f);
            window.setLayout(Math.min(defaultWidth, width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onStop() {
        // The prompt never outlives onStop. dismissAllowingStateLoss is used because state may
        // already be saved at this point, where plain dismiss could throw.
        dismissAllowingStateLoss();
        super.onStop();
    }
}

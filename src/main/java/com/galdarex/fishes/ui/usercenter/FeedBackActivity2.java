/*
 * Specializes the feedback form for a category chosen on the previous screen. The category
 * replaces the tag choice, and both validation and submission go through FeedbackPayload.
 * checkInput builds a payload only to run its checks, and submitFeedback builds it again with the
 * uploaded URLs and sends the resulting fields.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;

import com.galdarex.fishes.api.request.FeedbackManager;
import com.galdarex.fishes.audio.callback.ResultCallback;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 投诉举报 of one category, started by FeedBackTypeActivity with the category under
 * "feedback_category". The same form as FeedBackActivity (whose binding it inherits), but the
 * fields are built and checked by FeedbackPayload: description and contact are both required.
 */
public class FeedBackActivity2 extends FeedBackActivity {

    String category;

    @Override
    protected void initView() {
        super.initView();
        // Read once here and then used by both checkInput and submitFeedback.
        category = getIntent().getStringExtra("feedback_category");
        mTitleTv.setText("投诉举报");
        // The category is fixed by the previous screen: one tag shows it, the others are hidden.
        firstTag.setText(category);
        selectTag(firstTag);
        secondTag.setVisibility(View.GONE);
        thirdTag.setVisibility(View.GONE);
    }

    @Override
    boolean checkInput(String advice, String contact) {
        try {
            // An empty URL list is enough here because only the text fields are being checked; the
            // exception message becomes the toast.
            new FeedbackPayload(category, advice, contact, Collections.<String>emptyList());
            return true;
        } catch (IllegalArgumentException e) {
            showToast(e.getMessage());
            return false;
        }
    }

    @Override
    void submitFeedback(UploadTracker current, String advice, String contact, List<String> urls, ResultCallback callback) {
        Map<String, String> fields;
        try {
            // Validation runs again, now with the uploaded URLs; a failure at this point goes to
            // the callback instead of a toast.
            fields = new FeedbackPayload(category, advice, contact, urls).toMap();
        } catch (IllegalArgumentException e) {
            callback.onFailed(e.getMessage());
            return;
        }
        // Each argument is read from the map by key, in the order submitFeedback expects.
        new FeedbackManager(this).submitFeedback(fields.get("title"), fields.get("type"), fields.get("advice"),
                fields.get("contact"), fields.get("url"), callback);
    }
}

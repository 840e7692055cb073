/*
 * Collects a feedback type, text, contact and up to three picked images, then submits them in two
 * stages. First each image is uploaded in parallel through ShareClient; once the UploadTracker
 * reports completion, the text and the image addresses go out in one FeedbackManager request.
 * Every callback moves to the UI thread and checks that its tracker is still the running one, so
 * results from an abandoned submission are ignored. tracker also serves as the busy flag: non-null
 * blocks a new commit, and a failure clears it so the user can retry.
 */
package com.galdarex.fishes.ui.usercenter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.my.widget.GridViewForScrollView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.request.FeedbackManager;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.audio.export.ShareClient;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈: a type tag, the text, a contact and up to three pictures. The pictures are uploaded
 * first; when the last one is up, the feedback goes to FeedbackManager with their addresses.
 * Views are bound by FeedBackActivity_ViewBinding.
 */
public class FeedBackActivity extends BaseActivity {

    /** Request code of the picture picker. */
    static final int REQUEST_PICK_IMAGE = 66;
    /**
     * Caps both the picker's selection and the merged list in onActivityResult.
     */
    static final int MAX_IMAGES = 3;

    TextView mTitleTv;
    LinearLayout mRootLl;
    TextView firstTag;
    TextView secondTag;
    TextView thirdTag;
    EditText mFeedbackEt;
    EditText mMobileEt;
    GridViewForScrollView mPicGv;
    ImageView mPicIv;
    TextView mCommitTv;

    /** Chosen pictures, in the order they were picked. */
    final List<String> imagePaths = new ArrayList<>();
    /** Address of each uploaded picture, filled as the uploads finish. */
    private final Map<File, String> uploadedUrls = new HashMap<>();
    /** The running submission; null when none runs (a failure clears it so the user can retry). */
    private UploadTracker tracker;
    /**
     * Text of the selected tag, set by selectTag; initView selects the first tag, so the value is
     * not null afterwards.
     */
    String feedbackType;
    private PicAdapter picAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        CommonUtils.setStatusBarPadding(this, mRootLl);
        mTitleTv.setText("意见反馈");
        // Preselects the first tag, so a submission always has a type.
        selectTag(firstTag);
        picAdapter = new PicAdapter();
        mPicGv.setAdapter(picAdapter);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.first_tag:
            case R.id.second_tag:
            case R.id.third_tag:
                selectTag((TextView) view);
                break;
            case R.id.m_pic_iv:
                pickImages();
                break;
            case R.id.m_commit_tv:
                commit();
                break;
            default:
                break;
        }
    }

    /** The selected tag's text is the feedback type. */
    void selectTag(TextView tag) {
        // Exactly one tag ends up selected; the others are cleared.
        firstTag.setSelected(tag == firstTag);
        secondTag.setSelected(tag == secondTag);
        thirdTag.setSelected(tag == thirdTag);
        feedbackType = tag.getText().toString();
    }

    private void pickImages() {
        if (imagePaths.size() >= MAX_IMAGES) {
            showToast("最多上传三张图片");
            return;
        }
        Intent intent = new Intent(this, PickerActivity.class);
        intent.putExtra("select_mode", PickerActivity.PICKER_IMAGE);
        // Asks only for the free slots; for example, one picked picture leaves two.
        intent.putExtra("max_select_count", MAX_IMAGES - imagePaths.size());
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Another request code, or a picker closed without data, leaves the list unchanged.
        if (requestCode != REQUEST_PICK_IMAGE || data == null) {
            return;
        }
        ArrayList<Media> picked = data.getParcelableArrayListExtra(PickerActivity.EXTRA_RESULT);
        if (picked == null) {
            return;
        }
        for (Media media : picked) {
            // Skips paths that are already chosen and stops adding at three, even if the picker
            // returned more.
            if (imagePaths.size() < MAX_IMAGES && !imagePaths.contains(media.path)) {
                imagePaths.add(media.path);
            }
        }
        // Hides the add button once all three slots are taken.
        mPicIv.setVisibility(imagePaths.size() >= MAX_IMAGES ? View.GONE : View.VISIBLE);
        picAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false, after telling the user why, when the input cannot be sent.
     */
    boolean checkInput(String advice, String contact) {
        // Only the text is required; the contact may be empty.
        if (advice.isEmpty()) {
            showToast("请输入反馈内容");
            return false;
        }
        return true;
    }

    private void commit() {
        // A submission is already running, so a second tap does nothing.
        if (tracker != null) {
            return;
        }
        String advice = mFeedbackEt.getText().toString().trim();
        String contact = mMobileEt.getText().toString().trim();
        if (!checkInput(advice, contact)) {
            return;
        }
        // The files keep the order of imagePaths.
        File[] files = new File[imagePaths.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(imagePaths.get(i));
        }
        final UploadTracker current = new UploadTracker("意见反馈", "提交中", "", feedbackType, files);
        tracker = current;
        // Clears addresses from an earlier failed attempt, so every picture is uploaded again.
        uploadedUrls.clear();
        showLoadingDialog(current.describe());
        // If the tracker is already complete, nothing waits on uploads and the feedback goes out
        // at once.
        if (current.isComplete()) {
            startSubmit(current, advice, contact);
            return;
        }
        for (final File file : files) {
            // All uploads start at once, and they may finish in any order.
            ShareClient.getInstance(this).submitFeedbackImage(this, file.getPath(), new ResultCallback() {
                @Override
                public void onSuccess(final String url) {
                    // Results are handled on the UI thread, so tracker and uploadedUrls are only
                    // touched there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onImageUploaded(current, file, url, advice, contact);
                        }
                    });
                }

                @Override
                public void onFailed(final String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSubmitFailed(current, message);
                        }
                    });
                }

                @Override
                public void onFailed(String code, String message) {
                    // The coded failure goes to CallbackDispatcher instead of onSubmitFailed, so
                    // it does not clear tracker here.
                    CallbackDispatcher.notifyFailed(this, code, message);
                }
            });
        }
    }

    private void onImageUploaded(UploadTracker current, File file, String url, String advice, String contact) {
        // A late upload from an abandoned submission is dropped.
        if (current != tracker) {
            return;
        }
        uploadedUrls.put(file, url);
        // The progress text counts finished uploads, so the second of three shows 图片 2/3; on a
        // true result the feedback is sent, otherwise the dialog shows the new progress.
        if (current.onFileUploaded(file, "图片 " + uploadedUrls.size() + "/" + imagePaths.size())) {
            startSubmit(current, advice, contact);
        } else {
            showLoadingDialog(current.describe());
        }
    }

    private void startSubmit(final UploadTracker current, String advice, String contact) {
        // Only a start that tryStart accepts sends the request.
        if (!current.tryStart()) {
            return;
        }
        List<String> urls = new ArrayList<>();
        // Addresses follow pick order, not upload order: if b finishes before a, the list is still
        // url(a), url(b).
        for (String path : imagePaths) {
            urls.add(uploadedUrls.get(new File(path)));
        }
        submitFeedback(current, advice, contact, urls, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the result page replaces this screen; tracker is not cleared,
                        // because the activity finishes.
                        dismissLoadingDialog();
                        startActivity(new Intent(FeedBackActivity.this, FeedBackResultActivity.class));
                        finish();
                    }
                });
            }

            @Override
            public void onFailed(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSubmitFailed(current, message);
                    }
                });
            }

            @Override
            public void onFailed(String code, String message) {
                CallbackDispatcher.notifyFailed(this, code, message);
            }
        });
    }

    /**
     * Sends the feedback; the picture addresses are joined by CRLF.
     */
    void submitFeedback(UploadTracker current, String advice, String contact, List<String> urls, ResultCallback callback) {
        // Example: [u1, u2] becomes u1, CRLF, u2; no pictures give an empty string.
        StringBuilder joined = new StringBuilder();
        for (String url : urls) {
            if (joined.length() > 0) {
                joined.append("\r\n");
            }
            joined.append(url);
        }
        new FeedbackManager(this).submitFeedback(current.title, current.label, advice, contact, joined.toString(), callback);
    }

    private void onSubmitFailed(UploadTracker current, String message) {
        if (current != tracker) {
            return;
        }
        // Clearing tracker lets the user tap submit again.
        tracker = null;
        dismissLoadingDialog();
        showToast(message);
    }

    /** Thumbnails of the chosen pictures. */
    private class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The grid shows exactly the chosen pictures; the add button mPicIv is a separate
            // view.
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when the grid passes one and creates a new one only
            // otherwise.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(FeedBackActivity.this);
                // 80 dp in pixels; for example, 240 at density 3.
                int size = (int) (80 * getResources().getDisplayMetrics().density);
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Glide loads the file asynchronously into the cell.
            Glide.with(FeedBackActivity.this).load(new File(imagePaths.get(position))).into(imageView);
            return imageView;
        }
    }
}

/*
 * Lets the user pick one image, crop and rotate it, run text recognition on the crop, then either
 * hand the text straight to HomeActivity (type "mp3") or show it in an editable field that the
 * copy button later sends to HomeActivity. initView reads the intent extras and checks storage
 * permission before pickImage opens the picker. onActivityResult loads the chosen path into the
 * crop view, and the confirm button drives cropAndRecognize and then saveAndRecognize. Recognized
 * text reaches HomeActivity through CacheStore under the "cache" key, with RxBus "refresh" posts
 * telling subscribers to reload. The type and outputFile fields set in initView are read later by
 * the save step and the recognition callback.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.CacheStore;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.ocr.ui.camera.MaskView;
import com.baidu.ocr.ui.camera.OCRCameraLayout;
import com.baidu.ocr.ui.camera.CameraThreadPool;
import com.baidu.ocr.ui.crop.CropView;
import com.baidu.ocr.ui.crop.FrameOverlayView;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.bl.camera.CameraHelper;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.config.EventReporter;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.ui.main.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 图片转文字
 */
public class PicToTxtActivity extends BaseActivity {

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_right_tv)
    TextView mRightTv;
    @BindView(R.id.m_input_et)
    EditText mInputEt;
    @BindView(R.id.m_copy_tv)
    TextView mCopyTv;
    @BindView(R.id.crop_container)
    OCRCameraLayout cropContainer;
    @BindView(R.id.overlay_view)
    FrameOverlayView overlayView;
    @BindView(R.id.crop_mask_view)
    MaskView cropMaskView;
    @BindView(R.id.crop_view)
    CropView cropView;
    @BindView(R.id.confirm_button)
    ImageView mConfirmIv;
    @BindView(R.id.cancel_button)
    ImageView mCancelIv;
    @BindView(R.id.rotate_button)
    ImageView mRotateIv;
    /**
     * Mode read from the "type" extra in initView; "mp3" sends results directly to HomeActivity,
     * and any other value keeps them on this screen for editing.
     */
    String type;
    ArrayList<Media> selectedMedia;

    /**
     * Target for the cropped JPEG; it stays null when the intent carries no "outputFilePath"
     * extra.
     */
    private File outputFile;
    String outputFilePath;
    String pickedFilePath;
    /**
     * Concatenation of every "words" entry from the recognition result, joined with no separator.
     */
    String recognizedText;
    /**
     * 裁切后的图片
     */
    Bitmap croppedBitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pic_to_txt;
    }

    /**
     * 切换为裁切模式的UI
     */
    private void showCropView() {
        // The mask view is hidden while the overlay supplies the adjustable frame; with mask type
        // 0 set in initView, the crop frame comes from overlayView.
        cropMaskView.setVisibility(View.INVISIBLE);
        overlayView.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.VISIBLE);
        cropContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 进行裁切并识别
     */
    private void cropAndRecognize() {
        // When the guest login helper returns true, nothing is cropped on this press and the
        // method returns at once.
        if (GuestLoginManager.getInstance().autoGuestLogin(this)) {
            return;
        }
        Rect frameRect;
        int maskType = cropMaskView.getMaskType();
        // these mask types take their frame from the mask view
        if (maskType == 1
                || maskType == 2
                || maskType == 11) {
            frameRect = cropMaskView.getFrameRect();
        } else {
            // Every other mask type, including the 0 set in initView, uses the overlay's frame, so
            // the rectangle the user drags decides the crop.
            frameRect = overlayView.getFrameRect();
        }
        // The crop is kept in a field because the background runnable in saveAndRecognize reads it
        // after this method returns.
        croppedBitmap = cropView.crop(frameRect);

        saveAndRecognize();
    }

    /**
     * 保存裁切图片并开始识别
     */
    private void saveAndRecognize() {
        // Skipping when the activity is finishing avoids starting file and recognition work for a
        // screen that is being torn down.
        if (!isFinishing()) {
            // 保存裁切之后的图片
            CameraThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Writes at JPEG quality 100; an IOException is only printed, and
                        // recognition still runs afterwards.
                        FileOutputStream outputStream = new FileOutputStream(outputFile);
                        croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The path passed to recognition comes from FileUtil.getPicFile rather than
                    // from outputFile.
                    File newFile = FileUtil.getPicFile(getApplicationContext());
                    String path = newFile.getAbsolutePath();
                    CameraHelper.recognizeText(PicToTxtActivity.this, path, new CameraHelper.OcrResultListener() {
                        @Override
                        public void onResult(String ocrResult) {
                            try {
                                EventReporter.reportEvent(PicToTxtActivity.this, "UseCameraRead");
                                // Expects a JSON object with a "words_result" array whose elements
                                // each carry a "words" string; for example,
                                // [{"words":"ab"},{"words":"cd"}] yields "abcd". A missing key
                                // raises JSONException, which is printed and leaves the UI
                                // unchanged.
                                JSONObject ob = new JSONObject(ocrResult);
                                JSONArray wordsArray = ob.getJSONArray("words_result");
                                recognizedText = "";
                                for (int i = 0; i < wordsArray.length(); i++) {
                                    JSONObject wordresult = wordsArray.getJSONObject(i);
                                    recognizedText = recognizedText + wordresult.getString("words");
                                }
                                // Posted before the mode branch, so "refresh" subscribers are
                                // notified in both modes.
                                RxBus.get().post("refresh", new TagMessage("camera_sysc"));
                                if (type.equals("mp3")) {
                                    Intent intent = new Intent();
                                    intent.setClass(PicToTxtActivity.this, HomeActivity.class);
                                    intent.putExtra("index", 0);
                                    // The text travels to HomeActivity through CacheStore under
                                    // "cache"; the intent itself carries only index 0.
                                    CacheStore.put(PicToTxtActivity.this, "cache", recognizedText);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // Hides the crop UI and reveals the editable result plus the
                                    // copy button that forwards it.
                                    cropContainer.setVisibility(View.GONE);
                                    mInputEt.setVisibility(View.VISIBLE);
                                    mCopyTv.setVisibility(View.VISIBLE);
                                    mInputEt.setText(recognizedText);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        outputFilePath = intent.getStringExtra("outputFilePath");
        // The intent that starts this screen must supply the "type" extra, because equals is
        // called on it here.
        if (type.equals("mp3"))
            mTitleTv.setText(getString(R.string.图片转语音));
        else
            mTitleTv.setText(getString(R.string.图片转文字));
        if (outputFilePath != null) {
            outputFile = new File(outputFilePath);
        }

        mRightTv.setText(getString(R.string.选择图片));
        CommonUtils.setStatusBarPadding(this, mRootLl);
        // Mask type 0 makes cropAndRecognize take its frame from overlayView.
        cropMaskView.setMaskType(0);
        // Without the storage permission, a permission screen is started with a tip text; the
        // picker opens here only when the permission is already held.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            ArrayList<String> tips = new ArrayList<>();
            tips.add("存储权限用于相册图片，请同意授予权限!");
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            CommonUtils.startPermissionActivity(this, tips, permissions);
        } else {
            pickImage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 66 matches the request code used in pickImage. Null data leaves the screen as it is, and
        // an empty selection closes the activity.
        if (requestCode == 66) {
            if (data != null) {
                selectedMedia = data.getParcelableArrayListExtra("select_result");
                if (selectedMedia.size() > 0) {
                    // Only the first media item is used, since pickImage limits the picker to one
                    // selection.
                    pickedFilePath = selectedMedia.get(0).path;
                    cropView.setFilePath(pickedFilePath);
                    // 显示裁切界面
                    showCropView();
                } else finish();
            }
        } else {
            // Any other request code shows the no-data toast.
            ToastUtil.showToast(this, getString(R.string.未获取到数据));
        }
    }


    @OnClick({R.id.confirm_button, R.id.cancel_button, R.id.m_copy_tv,
            R.id.m_right_tv, R.id.m_back_iv, R.id.rotate_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_button:
                cropAndRecognize();
                break;
            case R.id.rotate_button:
                // Each tap rotates the image in the crop view by 90 degrees.
                cropView.rotate(90);
                break;
            case R.id.cancel_button:
                cropContainer.setVisibility(View.GONE);
                finish();
                break;
            case R.id.m_copy_tv:
                // Empty text is rejected with a toast. Text longer than 20000 characters is cut to
                // its first 20000; for example, 25000 characters become 20000 and a warning toast
                // appears.
                String input = mInputEt.getText().toString();
                if (StringUtil.isEmptyText(input)) {
                    ToastUtil.showToast(this, getString(R.string.获取文本为空));
                } else {
                    if (input.length() > 20000) {
                        input = input.substring(0, 20000);
                        ToastUtil.showToast(this, getString(R.string.字数大于20000));
                    }
                    // Two "refresh" messages with total 0, tagged "home_index" and "tts_index", go
                    // out first; "txtInput" is posted only after the text is stored in the cache.
                    TagMessage tagMessage = new TagMessage("home_index");
                    tagMessage.total = 0;
                    RxBus.get().post("refresh", tagMessage);
                    TagMessage tagMessage1 = new TagMessage("tts_index");
                    tagMessage1.total = 0;
                    RxBus.get().post("refresh", tagMessage1);
                    Intent intent = new Intent(this, HomeActivity.class);
                    CacheStore.put(this, "cache", input);
                    RxBus.get().post("refresh", new TagMessage("txtInput"));
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.m_right_tv:
                // Uses the same permission gate as initView, so the header button lets the user
                // try picking again after the permission was missing.
                if (!PermissionUtil.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                    ArrayList<String> tips = new ArrayList<>();
                    tips.add("存储权限用于获取相册图片，请同意授予权限!");
                    ArrayList<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                    CommonUtils.startPermissionActivity(this, tips, permissions);
                } else {
                    pickImage();
                }
                break;
            case R.id.m_back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    private void pickImage() {
        // Hides the result field and copy button so a new pick starts from the crop flow.
        mInputEt.setVisibility(View.GONE);
        mCopyTv.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setClass(this, PickerActivity.class);
        // Limits the picker to one item; the result comes back in onActivityResult under request
        // code 66.
        intent.putExtra("select_mode", 100);
        intent.putExtra("max_select_count", 1);
        startActivityForResult(intent, 66);
    }
}

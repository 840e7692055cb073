/*
 * initView decodes the picture into sourceBitmap and puts it in the crop view, or finishes at once
 * if decoding fails. The rotate buttons replace sourceBitmap with a turned copy. The confirm
 * button crops, saves the crop to a file, shows the loading dialog and passes that file's path to
 * CameraHelper.recognizeText. The result listener parses the JSON and routes the text one of two
 * ways, finishing the screen in both. onViewClicked chooses the action by view id.
 */
package com.galdarex.fishes.ui.main;

import app.prefs.CacheStore;
import app.prefs.ToastUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.bl.camera.BitmapEffect;
import com.galdarex.fishes.bl.camera.CameraHelper;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import me.pqpo.smartcropperlib.view.CropImageView;

/**
 * Crops the picture of the "imagePath" extra (from the camera or the album), recognises the text of
 * the crop and hands both to the image tab of copy extraction: an "update_audio" message on the
 * "refresh" tag whose url is "image", carrying the crop's path and the text, with the text also
 * cached under "cache2". Started with an "outputFilePath" (the audio tools' picture to speech,
 * through CameraActivity2), it writes the crop there and takes the text to Home instead.
 */
public class CropActivity extends BaseActivity {
    TextView mTitleTv;
    LinearLayout mRootLl;
    CropImageView mCropIv;

    String imagePath;
    /**
     * The picture as currently turned; rotating replaces it and resets the crop area.
     */
    Bitmap sourceBitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    protected void initView() {
        mTitleTv.setText(getString(R.string.图片转文字));
        CommonUtils.setStatusBarPadding(this, mRootLl);
        imagePath = getIntent().getStringExtra("imagePath");
        // decodeFile gives null for a missing or unreadable file, which the next check handles.
        sourceBitmap = BitmapFactory.decodeFile(imagePath);
        if (sourceBitmap == null) {
            ToastUtil.showToast(this, getString(R.string.未获取到数据));
            finish();
            return;
        }
        mCropIv.setImageToCrop(sourceBitmap);
    }

    private void rotate(int degrees) {
        Matrix matrix = new Matrix();
        // The rotation is about the origin, and createBitmap computes the bounds of the turned
        // image. For example, a 1200x800 picture turned 90 degrees becomes 800x1200. The true flag
        // filters the pixels while resampling.
        matrix.postRotate(degrees);
        sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        mCropIv.setImageToCrop(sourceBitmap);
    }

    /**
     * Saves the crop over the picture file the recognition reads, then recognises it.
     */
    private void cropAndRecognize() {
        // The crop view can give null, for example when it holds no image. That case stops here,
        // before any file is written.
        Bitmap cropped = mCropIv.crop();
        if (cropped == null) {
            ToastUtil.showToast(this, getString(R.string.未获取到数据));
            return;
        }
        // The tools' picture to speech names the file ("outputFilePath") and takes the text to Home.
        final String outputFilePath = getIntent().getStringExtra("outputFilePath");
        final String cropPath = outputFilePath != null ? outputFilePath
                : FileUtil.getPicFile(getApplicationContext()).getAbsolutePath();
        try {
            // The crop must be on disk first, because recognizeText reads the file at cropPath,
            // not the bitmap.
            BitmapEffect.saveBitmap(cropped, cropPath);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast(this, getString(R.string.未获取到数据));
            return;
        }
        // The dialog opens only after a successful save, so an early return never leaves it
        // showing.
        showLoadingDialog(getString(R.string.解析中));
        CameraHelper.recognizeText(this, cropPath, new CameraHelper.OcrResultListener() {
            @Override
            public void onResult(String ocrResult) {
                // Dismissed first, so the dialog closes on every outcome, including a parse
                // failure.
                dismissLoadingDialog();
                String text;
                try {
                    // Lines are joined with no separator, as picture to text does.
                    JSONArray wordsArray = new JSONObject(ocrResult).getJSONArray("words_result");
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < wordsArray.length(); i++) {
                        builder.append(wordsArray.getJSONObject(i).getString("words"));
                    }
                    text = builder.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(CropActivity.this, getString(R.string.获取文本为空));
                    return;
                }
                // outputFilePath was read when the crop was saved, so this branch always matches
                // the file that was written.
                if (outputFilePath != null) {
                    // As picture to text in its "mp3" mode: Home, tab 0, with the text under "cache".
                    RxBus.get().post("refresh", new TagMessage("camera_sysc"));
                    CacheStore.put(CropActivity.this, "cache", text);
                    startActivity(new Intent(CropActivity.this, HomeActivity.class).putExtra("index", 0));
                    finish();
                    return;
                }
                // On this path, the Mp3Info holds the crop's path as its url and the text as its
                // title. The message holds "image" as its url and the same text as its title.
                CacheStore.put(CropActivity.this, "cache2", text);
                Mp3Info mp3Info = new Mp3Info();
                mp3Info.setUrl(cropPath);
                mp3Info.setTitle(text);
                TagMessage message = new TagMessage("update_audio");
                message.setUrl("image");
                message.setTitle(text);
                message.setMp3Info(mp3Info);
                RxBus.get().post("refresh", message);
                finish();
            }
        });
    }

    /**
     * Reset only moves the crop frame back over the whole picture. Rotations stay, because
     * sourceBitmap is unchanged. Ids not listed are ignored.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_reset_ll:
                mCropIv.setFullImgCrop();
                break;
            case R.id.m_left_rotate_ll:
                rotate(-90);
                break;
            case R.id.m_right_rotate_ll:
                rotate(90);
                break;
            case R.id.m_confirm_iv:
                cropAndRecognize();
                break;
            default:
                break;
        }
    }
}

/*
 * Runs a back-camera capture screen. onResume opens the camera, stacks a CameraPreview and an
 * OverCameraView in the preview layout, and schedules an automatic focus one second later; onPause
 * removes both views and releases the camera. A shutter tap keeps the JPEG bytes and stops the
 * preview. Confirming writes the bytes to a file in the images directory, applies BitmapEffect's
 * mark, and starts CropActivity with this screen's extras plus "imagePath". The album button
 * instead opens PickerActivity and forwards the first picked path the same way. On both paths a
 * stored free-use count is checked against a remote limit and then incremented.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.ToastUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.galdarex.fishes.audio.callback.DoneCallback;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.camera.BitmapEffect;
import com.galdarex.fishes.bl.camera.CameraPreview;
import com.galdarex.fishes.bl.camera.OverCameraView;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.dialog.CameraLimitDialog;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.ui.main.CropActivity;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Screen that takes a back-camera photo or picks one from the album, counts free uses, and hands
 * the image path to CropActivity, with the extras this screen was started with, before finishing
 * itself.
 */
public class CameraActivity2 extends BaseActivity {
    @BindView(R.id.camera_preview_layout)
    FrameLayout mPreviewLayout;
    @BindView(R.id.album_button)
    ImageView mAlbumIv;
    @BindView(R.id.take_photo_button)
    ImageView mTakePhotoIv;
    @BindView(R.id.light_button)
    ImageView mLightIv;
    @BindView(R.id.m_cancle_iv)
    ImageView mCancleIv;
    @BindView(R.id.m_sure_iv)
    ImageView mSureIv;


    /**
     * Opened in onResume, and released and set to null in onPause.
     */
    private Camera camera;
    private boolean flashOn;
    /**
     * Guards startFocus so that only one focus attempt starts at a time. It is cleared by
     * autoFocusCallback, the timeout, the DoneCallback, onPause and each touch-down.
     */
    private boolean focusBusy;
    /**
     * Set on a shutter tap and cleared on cancel. While it is set, startFocus skips focusAt but
     * still posts its timeout.
     */
    private boolean photoTaken;
    /**
     * JPEG bytes from the last capture. savePictureAndCrop writes them to disk, and cancel drops
     * them.
     */
    private byte[] photoData;
    OverCameraView overCameraView;
    private CameraPreview cameraPreview;
    /**
     * Replaced on each startFocus call, so removeCallbacks cancels only the most recently posted
     * instance.
     */
    private Runnable focusTimeoutRunnable;
    /**
     * Every message, whatever its what value, starts a focus at the fixed point (528, 1408).
     * onResume and the DoneCallback post message 100 to drive this loop, and onPause clears it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            startFocus(528, 1408);
            return false;
        }
    });
    /**
     * Ends a focus attempt by clearing the busy flag and the overlay's focus state. It also
     * cancels the pending timeout so onFocusTimeout does not fire after a result has arrived.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            focusBusy = false;
            overCameraView.setFoucuing(false);
            overCameraView.clearFocus();
            handler.removeCallbacks(focusTimeoutRunnable);
        }
    };
    ArrayList<Media> selectedMedia;
    String currentImagePath;

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }


    /**
     * Fires 3000 ms after startFocus unless autoFocusCallback removed it first. It shows a toast
     * and resets the same state that autoFocusCallback resets.
     */
    private void onFocusTimeout() {
        Toast.makeText(this, "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
        focusBusy = false;
        overCameraView.setFoucuing(false);
        overCameraView.clearFocus();
    }

    /**
     * Picture callback. It swaps the light and album buttons for cancel and confirm, and makes the
     * shutter unclickable. It keeps the bytes and stops the preview until cancel restarts it.
     */
    private void onPictureTaken(byte[] data, Camera camera) {
        mLightIv.setVisibility(View.GONE);
        mCancleIv.setVisibility(View.VISIBLE);
        mAlbumIv.setVisibility(View.GONE);
        mSureIv.setVisibility(View.VISIBLE);
        mTakePhotoIv.setClickable(false);
        photoData = data;
        this.camera.stopPreview();
    }

    /**
     * 拍照保存剪切
     */
    private void savePictureAndCrop(int freeNum) {
        // Each capture overwrites the same Camera.jpg in the images directory.
        String imagePath = PathConfig.imagesDirPath() + "Camera.jpg";
        // The incremented count is stored before the file is written, so it advances even when the
        // write throws.
        UserSettings.getInstance().setFreeNum(freeNum + 1);
        File photoFile = new File(imagePath);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(photoFile);
            outputStream.write(photoData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Everything after the write runs inside finally. It runs whenever the stream was
            // opened, whether or not write succeeded; if opening the stream threw, nothing follows
            // and the confirm buttons stay visible.
            if (outputStream != null) {
                try {
                    outputStream.close();
                    // Decodes the saved JPEG, passes it through createMarkBitmap with argument 0,
                    // and saves the result over the same path.
                    Bitmap watermarkBitMap = BitmapFactory.decodeFile(imagePath);
                    Bitmap markBitmap = BitmapEffect.createMarkBitmap(0, watermarkBitMap);
                    BitmapEffect.saveBitmap(markBitmap, imagePath);
                    // Restores the pre-capture button state before leaving the screen.
                    mLightIv.setVisibility(View.VISIBLE);
                    mCancleIv.setVisibility(View.GONE);
                    mAlbumIv.setVisibility(View.VISIBLE);
                    mSureIv.setVisibility(View.GONE);
                    mTakePhotoIv.setClickable(true);

                    Intent intent = new Intent();
                    intent.setClass(this, CropActivity.class);
                    // Copies every extra this screen was started with, then adds the file path
                    // under "imagePath".
                    intent.putExtras(getIntent());
                    intent.putExtra("imagePath", imagePath);
                    startActivity(intent);
                    finish();
                } catch (IOException e) {
                    // setResult(1) matters only to a caller that started this screen for a result.
                    setResult(1);
                    e.printStackTrace();
                }

            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 66 is the request code that openPicker passes to startActivityForResult.
        if (requestCode == 66) {
            if (data != null) {
                // The picker was opened with a limit of one, so index 0 holds the chosen media.
                selectedMedia = data.getParcelableArrayListExtra("select_result");
                // An empty list does nothing and leaves this screen open.
                if (selectedMedia.size() > 0) {
                    currentImagePath = selectedMedia.get(0).path;
                    Intent intent = new Intent();
                    intent.setClass(this, CropActivity.class);
                    intent.putExtras(getIntent());
                    intent.putExtra("imagePath", currentImagePath);
                    startActivity(intent);
                    finish();
                }
            } else {
                ToastUtil.showToast(this, "视频文件出错，请重新选择文件！");
            }
        }
    }

    /**
     * Opens PickerActivity with select mode 100 and a one-item limit. The free-use count is
     * incremented as soon as the picker opens, before anything is chosen.
     */
    private void openPicker(int freeNum) {
        Intent intent = new Intent();
        intent.setClass(this, PickerActivity.class);
        intent.putExtra("select_mode", 100);
        intent.putExtra("max_select_count", 1);
        startActivityForResult(intent, 66);
        UserSettings.getInstance().setFreeNum(freeNum + 1);
    }




    @Override
    protected void onPause() {
        super.onPause();
        // Drops pending focus messages and timeouts so that none run against a released camera.
        handler.removeCallbacksAndMessages(null);
        focusBusy = false;
        // Both views are removed because onResume creates and adds fresh ones on every resume.
        mPreviewLayout.removeView(cameraPreview);
        mPreviewLayout.removeView(overCameraView);
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After onPause, camera is null, so this release runs only if onPause did not clear it.
        if (camera != null) {
            camera.release();
        }
        handler.removeCallbacks(focusTimeoutRunnable);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 打开摄像头
        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        // 创建预览视图
        cameraPreview = new CameraPreview(this, camera);
        //设置OverCameraView在上
        overCameraView = new OverCameraView(this);
        mPreviewLayout.addView(cameraPreview);
        // Added after the preview so the overlay draws above it.
        mPreviewLayout.addView(overCameraView);
        // The first automatic focus at the fixed point runs one second after the camera opens.
        handler.sendEmptyMessageDelayed(100, 1000);
    }

    /**
     * Starts one focus attempt at (x, y) unless one is already running. When the overlay's
     * DoneCallback fires, it clears the busy flag and schedules the next fixed-point focus 500 ms
     * later, which makes a repeating loop. A 3000 ms timeout runs alongside each attempt.
     */
    private void startFocus(float x, float y) {
        if (!focusBusy) {
            focusBusy = true;
            // 手动聚焦
            if (camera != null && !photoTaken) {
                overCameraView.focusAt(camera, autoFocusCallback, x, y, new DoneCallback() {
                    @Override
                    public void onDone() {
                        focusBusy = false;
                        handler.sendEmptyMessageDelayed(100, 500);
                    }
                });
            }

            // Posted even when focusAt is skipped. A busy flag set while photoTaken is true or
            // camera is null is therefore cleared by the timeout after 3000 ms.
            focusTimeoutRunnable = () -> onFocusTimeout();
            handler.postDelayed(focusTimeoutRunnable, 3000);
        }
    }


    //点击对焦
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            // Clearing the flag first lets a touch start a focus at the touched point even while
            // an automatic attempt is running.
            focusBusy = false;
            startFocus(x, y);
        }
        return super.onTouchEvent(event);
    }

    @OnClick({R.id.take_photo_button, R.id.m_cancle_iv, R.id.m_sure_iv,R.id.album_button, R.id.light_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Cancel restarts the preview and discards the capture so that the shutter works
            // again.
            case R.id.m_cancle_iv:
                mLightIv.setVisibility(View.VISIBLE);
                mCancleIv.setVisibility(View.GONE);
                mAlbumIv.setVisibility(View.VISIBLE);
                mSureIv.setVisibility(View.GONE);
                mTakePhotoIv.setClickable(true);
                camera.startPreview();
                photoData = null;
                photoTaken = false;
                break;
            case R.id.m_sure_iv:
                // Both flags come from the same availability call. The dialog appears only when
                // that call is false and the stored count has reached the remote limit. For
                // example, count 3 with limit 3 shows CameraLimitDialog, while count 2 saves
                // directly.
                boolean monthCharge = ChargeCache.getInstance().checkAvailability();
                boolean quCharge = ChargeCache.getInstance().checkAvailability();
                int freeNum = UserSettings.getInstance().getFreeNum();
                int takePictureFreeTime = RemoteConfig.getInstance().getTakePictureFreeTime();
                if (!monthCharge && !quCharge && freeNum >= takePictureFreeTime) {
                    CameraLimitDialog dialog = new CameraLimitDialog(this);
                    dialog.setListener(new IndexCallback() {
                        @Override
                        public void onIndex(int i) {
                            // The index is ignored, so any option that calls the listener
                            // continues with the save using the freeNum read above.
                            savePictureAndCrop(freeNum);
                        }
                    });
                    dialog.show();
                } else {
                    savePictureAndCrop(freeNum);
                }
                break;

            case R.id.album_button:
                boolean monthCharge1 = ChargeCache.getInstance().checkAvailability();
                boolean quCharge1 = ChargeCache.getInstance().checkAvailability();
                int freeNum1 = UserSettings.getInstance().getFreeNum();
                int takePictureFreeTime1 = RemoteConfig.getInstance().getTakePictureFreeTime();

                // Applies the same limit rule as the confirm button, but the allowed action opens
                // the picker.
                if (!monthCharge1 && !quCharge1 && freeNum1 >= takePictureFreeTime1) {
                    CameraLimitDialog dialog = new CameraLimitDialog(this);
                    dialog.setListener(new IndexCallback() {
                        @Override
                        public void onIndex(int i) {
                            openPicker(freeNum1);
                        }
                    });
                    dialog.show();
                } else {
                    openPicker(freeNum1);
                }
                break;

            case R.id.light_button:
                // The flag and icon switch before the parameters are applied, so they change even
                // when the device rejects torch mode and the toast appears.
                flashOn = !flashOn;
                mLightIv.setImageResource(flashOn ? R.drawable.bd_ocr_light_on : R.drawable.bd_ocr_light_off);
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                } catch (Exception e) {
                    Toast.makeText(this, "该设备不支持闪光灯", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.take_photo_button:
                // When CommonUtils.isDoubleClick(1000) returns true the tap is dropped. photoTaken
                // has already been set by then and keeps focusAt skipped until cancel clears it.
                photoTaken = true;
                if (CommonUtils.isDoubleClick(1000)) {
                    return;
                }
                // Only the JPEG callback is passed. The bytes arrive later in onPictureTaken.
                camera.takePicture(null, null, null, (data, camera) -> onPictureTaken(data, camera));
                break;

        }
    }
}

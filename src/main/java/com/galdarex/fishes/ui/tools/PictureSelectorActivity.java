/*
 * Lets the user take a photo or pick one from the gallery, optionally crops it with UCrop, and
 * writes the final image to the file path the caller passes in. The caller starts it for a result
 * with that path, and onCreate reads the path, the crop flag and the aspect ratio from the intent
 * and reserves a temporary camera file in the cache directory. A button tap leads to openCamera or
 * pickImage, and their results come back through onActivityResult into startCrop. startCrop either
 * copies the image straight to the destination or launches UCrop, whose outcome goes to
 * handleCropResult or handleCropError. The temporary camera path survives recreation through
 * onSaveInstanceState and is deleted once the flow ends or the activity finishes.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.ChannelConfig;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.util.CommonUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 选择照片
 * 相机，自带存储。
 */
public class PictureSelectorActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra keys shared by the static starters and onCreate; a missing or empty image name
     * makes onCreate finish at once.
     */
    private static final String IMAGE_NAME_KEY = "image_name";
    private static final String IMAGE_CUT_KEY = "image_cut";
    /**
     * Request codes for the camera and gallery intents, matched in onActivityResult.
     */
    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_PICK = 0;
    /**
     * Path of the temporary capture file in the cache directory; it is restored from saved state,
     * so a camera result still finds the file after the activity is recreated.
     */
    private String cameraFilePath;
    /**
     * File URI of the caller's destination path; both the UCrop output and the plain copy are
     * written here.
     */
    private Uri sourceUri;
    /**
     * Request code callers receive; on success this activity also passes it to setResult.
     */
    public static final int REQUEST_PICTURE = 1008;

    /**
     * Defaults to true when the extra is absent, as it is with start3.
     */
    private boolean cutEnabled; // 是否剪切选择的图片
    /**
     * Crop ratio read from the xaxis and yaxis extras, each defaulting to 1, so the crop is square
     * unless the intent carries them.
     */
    int aspectX;
    int aspectY;

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the selector without the crop extra, so cropping stays on.
     */
    public static void start3(Activity activity, String imageName) {
        Intent intent = new Intent(activity, PictureSelectorActivity.class);
        intent.putExtra(IMAGE_NAME_KEY, imageName);
        activity.startActivityForResult(intent, REQUEST_PICTURE);

    }

    //拍照
    private void openCamera() {
        ArrayList<String> requestPrems = new ArrayList<>();
        // Without camera permission it hands off to the permission screen with a rationale and
        // returns, so the user has to tap again after granting.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            ArrayList<String> cameraRationale = new ArrayList<>();
            cameraRationale.add("相机权限用于使用手机摄像头进行拍照");
            requestPrems.add(Manifest.permission.CAMERA);
            CommonUtils.startPermissionActivity(PictureSelectorActivity.this, cameraRationale, requestPrems);
            return;
        }
        // The camera app writes straight into the reserved temp file through EXTRA_OUTPUT.
        File imageFile = new File(cameraFilePath);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                    imageFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            Uri imageUri = Uri.fromFile(imageFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        startActivityForResult(cameraIntent, REQUEST_CAPTURE);
    }

    //裁剪失败
    private void handleCropError(Intent result) {
        // The temp capture is removed first, whatever the error.
        deleteCameraFile();
        if (result == null) {
            showToast(getString(R.string.无法剪切选择图片));
            return;
        }
        // Shows UCrop's own error message when it has one, otherwise the generic crop failure
        // text.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            showToast(cropError.getMessage());
        } else {
            showToast(getString(R.string.无法剪切选择图片));
        }
    }

    /**
     * 删除拍照的照片临时文件
     */
    private void deleteCameraFile() {
        if (cameraFilePath == null) {
            return;
        }
        File file = new File(cameraFilePath);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    //选择本地照片
    private void pickImage() {
        // Picks only images from external media; the chosen content URI comes back to
        // onActivityResult under REQUEST_PICK.
        Intent getImage = new Intent(Intent.ACTION_PICK, null);
        getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(getImage, REQUEST_PICK);

    }

    //裁剪成功
    private void handleCropResult(Intent result) {
        // Success needs UCrop to report an output URI; a null intent or null URI counts as failure
        // and the activity stays open.
        deleteCameraFile();
        final Uri resultUri = result == null ? null : UCrop.getOutput(result);
        if (resultUri != null) {
            this.setResult(REQUEST_PICTURE);
            this.finish();
        } else {
            showToast(getString(R.string.无法剪切选择图片));
        }
    }

    /**
     * Like start3, but lets the caller turn cropping off.
     */
    public static void startWithCut(Activity activity, String imageName, boolean cut) {
        Intent intent = new Intent(activity, PictureSelectorActivity.class);
        intent.putExtra(IMAGE_NAME_KEY, imageName);
        intent.putExtra(IMAGE_CUT_KEY, cut);
        activity.startActivityForResult(intent, REQUEST_PICTURE);
    }

    public void startCrop(Uri uri) {
        // With cropping off, the source is copied byte for byte to the destination and the
        // activity finishes; a failed copy leaves it open with a toast.
        if (!cutEnabled) {
            if (copyToResult(uri)) {
                deleteCameraFile();
                this.setResult(REQUEST_PICTURE);
                this.finish();
            } else {
                showToast(getString(R.string.无法剪切选择图片));
            }
            return;
        }
        // Black toolbar and status bar, no bottom controls, JPEG at quality 100; UCrop writes into
        // sourceUri and reports back through onActivityResult.
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.black));
        options.setStatusBarColor(getResources().getColor(R.color.black));
        options.setHideBottomControls(true);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        // The result is bounded to 1080 by 1464 pixels, with the ratio taken from aspectX and
        // aspectY, 1:1 by default.
        UCrop.of(uri, sourceUri)
                .withAspectRatio(aspectX, aspectY) //按照图片比例来剪切
                .withMaxResultSize(1080, 1464) //最大尺寸
                .withOptions(options)
                .start(PictureSelectorActivity.this);
    }

    /**
     * Streams the source URI into the destination file in 8 KB chunks and returns true only when
     * the whole stream copies without an IOException; a null stream from the resolver gives false,
     * and try-with-resources closes both streams on every path.
     */
    private boolean copyToResult(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(new File(sourceUri.getPath()))) {
            if (in == null) {
                return false;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    protected void showDialog(String title, String text,
                              DialogInterface.OnClickListener posListener, String posLabel,
                              DialogInterface.OnClickListener negListener, String negLabel) {
        // Builds and shows a two-button alert with the given labels and listeners.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(posLabel, posListener);
        builder.setNegativeButton(negLabel, negListener);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is routed by request code; a cancel does nothing, and any other result
        // code is handled as a crop error.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAPTURE:
                    // A capture is accepted only if the camera left a non-empty file at the
                    // reserved path.
                    File imageFile = new File(cameraFilePath);
                    if (!imageFile.isFile() || imageFile.length() <= 0) {
                        showToast(getString(R.string.无法剪切选择图片));
                        break;
                    }
                    this.startCrop(Uri.fromFile(imageFile));
                    break;
                case REQUEST_PICK:
                    // A gallery result must carry a data URI, which is passed on to startCrop.
                    if (data == null || data.getData() == null) {
                        showToast(getString(R.string.无法剪切选择图片));
                        break;
                    }
                    this.startCrop(data.getData());
                    break;
                case UCrop.RESULT_ERROR:
                    this.handleCropError(data);
                    break;
                case UCrop.REQUEST_CROP:
                    this.handleCropResult(data);
                    break;
            }
        } else if (resultCode != RESULT_CANCELED) {
            this.handleCropError(data);
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the three buttons wired in onCreate maps to one action: camera, gallery, or
        // close.
        switch (v.getId()) {
            case R.id.take_pic:
                this.openCamera();
                break;
            case R.id.choice_pic:
                this.pickImage();
                break;
            case R.id.cancel_btn:
                this.finish();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // Turns the window into a full-width panel anchored to the bottom of the screen, with its
        // height sized to the content.
        Display d = getWindowManager().getDefaultDisplay();  // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;   //高度自适应内容
        p.width = d.getWidth();    //宽度设置为屏幕宽度
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.BOTTOM);
        this.aspectX = getIntent().getIntExtra("xaxis",1);
        this.aspectY = getIntent().getIntExtra("yaxis",1);
        this.cutEnabled = getIntent().getBooleanExtra(IMAGE_CUT_KEY, true);

        String imageName = getIntent().getStringExtra(IMAGE_NAME_KEY);
        if (imageName == null || imageName.isEmpty()) {
            this.finish();
            return;
        }
        // sourceUri must be set before any click, because startCrop and copyToResult write to it.
        this.sourceUri = Uri.fromFile(new File(imageName));
        // Reuses the saved temp path after recreation; a new random name such as
        // camera-<uuid>.jpeg under the cache directory is made only on first creation.
        this.cameraFilePath = savedInstanceState == null ? null :
                savedInstanceState.getString("camera_file");
        if (this.cameraFilePath == null) {
            this.cameraFilePath = new File(getCacheDir(),
                    "camera-" + UUID.randomUUID() + ".jpeg").getPath();
        }

        findViewById(R.id.take_pic).setOnClickListener(this);
        findViewById(R.id.choice_pic).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        // Deletes the temp capture only when truly finishing, so a rotation keeps it for the
        // pending camera result.
        if (this.isFinishing()) {
            this.deleteCameraFile();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 1, if camera permission is still missing, the refusal is reported to
        // ChannelConfig under refuse_camera.
        switch (requestCode) {
            // Check whether the request code corresponds to the one you specified
            // in the request.
            case 1: {
                // Check whether the user has granted you the specific permission.
                if (!CommonUtils.hasPermission(PictureSelectorActivity.this, Manifest.permission.CAMERA)) {
                    ChannelConfig.onAppRefusePermission(PictureSelectorActivity.this, "refuse_camera", Boolean.TRUE);
                }
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the temp path so onCreate can restore it.
        outState.putString("camera_file", this.cameraFilePath);
        super.onSaveInstanceState(outState);
    }
}

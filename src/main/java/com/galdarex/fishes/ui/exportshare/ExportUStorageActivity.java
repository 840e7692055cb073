/*
 * A guided screen that exports to storage by scanning a QR code. initView fills in the step text
 * and, if camera permission is missing, launches the permission screen. The scan button either
 * shows a dialog explaining how to enable the camera, or opens CaptureActivity for a result. The
 * scanned text goes to ExportManager.checkRemote, whose callback posts a message to uploadHandler.
 * The handler then finishes the screen on success or shows an error toast. The handler is the only
 * link between the asynchronous check and the UI.
 */
package com.galdarex.fishes.ui.exportshare;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.activity.CaptureActivity;
import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.export.ExportManager;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.ui.main.BaseActivity;

import java.util.ArrayList;

public class ExportUStorageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both constants are 1, but they live in separate spaces: one is an activity request code and
     * the other a Message.what value, so they never collide.
     */
    private static final int REQUEST_CODE_SCAN = 1;
    private static final int MSG_UPLOAD_RESULT = 1;

    /**
     * Built without an explicit Looper, the handler binds to the thread that creates the activity.
     * Because the check callback goes through it, finish and Toast run on that thread whatever
     * thread the callback arrives on.
     */
    @SuppressLint("HandlerLeak")
    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_RESULT:
                    // arg1 carries the boolean result of checkRemote, encoded as 1 for success and
                    // 0 for failure.
                    if (msg.arg1 == 1) {
                        finish();
                    } else {
                        Toast.makeText(ExportUStorageActivity.this, getString(R.string.export_us_error), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_export_u_storage;
    }

    @Override
    protected void initView() {
        TextView textView = findViewById(R.id.step2);
        // The hint is appended in its own font tag so that only it shows in colour #3F51B5 after
        // the plain step text.
        textView.setText(Html.fromHtml(getString(R.string.export_us_sp2_content) +
                "<font color='#3F51B5'>" + getString(R.string.export_us_sp2_hint) + "</font>"));
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.scan).setOnClickListener(this);
        // Permission is requested once when the screen opens. onClick checks again, so a user who
        // declines still reaches the settings dialog instead of the scanner.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            ArrayList<String> desList = new ArrayList<>();
            desList.add("相机权限用于使用手机摄像头进行扫描");
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(Manifest.permission.CAMERA);
            // The description list and the permission list are built in parallel, one entry each,
            // for the permission screen.
            CommonUtils.startPermissionActivity(this, desList, arrayList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed scans return a result other than OK and are ignored, which leaves
        // the screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SCAN:
                    // The scanned text is taken from the "result" extra and passed unchanged to
                    // checkRemote as the path.
                    String path = data.getStringExtra("result");
                    ExportManager.getInstance(ExportUStorageActivity.this).checkRemote(path, new ExportManager.RemoteCheckCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            // The result is turned into a message instead of acting directly, so
                            // the UI work happens on the handler's thread.
                            Message msg = uploadHandler.obtainMessage(MSG_UPLOAD_RESULT);
                            msg.arg1 = isSuccess ? 1 : 0;
                            msg.sendToTarget();
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.scan:
                if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                    String appName = getString(R.string.app_name);
                    // The app name is filled into the %s so the dialog tells the user which app to
                    // find in the system permission settings.
                    String cameraDialegContent = String.format("此功能需要使用摄像头识别二维码，您已经禁用摄像头权限，如需使用此功能，请在\"手机设置\"->\"应用\"->\"权限管理\"里面找到%s应用，打开摄像头使用权限！", appName);
                    DialogHelper.showMessageDialog(this, cameraDialegContent);
                } else {
                    Intent intent = new Intent(ExportUStorageActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                }
                break;
            // Other views are ignored.
            default:
        }
    }
}

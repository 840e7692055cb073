/*
 * Lets the user share or delete two log files kept at DebugLog paths. The two share rows go
 * through shareFile, which first checks that the file exists. On Android 11 and later it sends a
 * FileProvider content Uri to WeChat's share activity with an explicit intent. On older versions
 * it sends the file path as a file message to a WeChat chat through the WeChat open SDK. The clear
 * row deletes whichever of the two files is present.
 */
package com.galdarex.fishes.ui.usercenter;

import app.prefs.ToastUtil;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.galdarex.fishes.util.DebugLog;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class LogActivity extends BaseActivity {

    @Override
    protected void initView() {
        setStatusBarDarkView(findViewById(R.id.title_layout));
        ((TextView) findViewById(R.id.m_title_tv)).setText("日志");

        // Method references route each row's click to a handler below.
        findViewById(R.id.m_back_iv).setOnClickListener(this::onBackClick);
        findViewById(R.id.m_al_log_ll).setOnClickListener(this::onDebugLogClick);
        findViewById(R.id.m_log_ll).setOnClickListener(this::onLogClick);
        findViewById(R.id.m_clear_ll).setOnClickListener(this::onClearClick);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_log;
    }


    /**
     * Each file is deleted only when FileUtil reports it valid. The toast appears even when
     * neither file existed.
     */
    private void onClearClick(View view) {
        if (FileUtil.isValidFile(DebugLog.DEBUG_LOG_PATH)) {
            FileUtil.deleteFile(DebugLog.DEBUG_LOG_PATH);
        }
        if (FileUtil.isValidFile(DebugLog.LOG_FILE_PATH)) {
            FileUtil.deleteFile(DebugLog.LOG_FILE_PATH);
        }
        ToastUtil.showToast(this, "日志已清除!");
    }

    private void onLogClick(View view) {
        shareFile(DebugLog.LOG_FILE_PATH, "log.txt");
    }

    /**
     * The first argument is the path on disk; fileName is only the title shown in the WeChat
     * message.
     */
    private void shareFile(String file, String fileName) {
        File appFile = new File(file);
        // A missing file ends the share with a toast, before any intent or SDK call is made.
        if (!appFile.exists()) {
            ToastUtil.showToast(this, "文件不存在");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The authority is the package name plus ".fileprovider" and must match the provider
            // declared in the manifest. getUriForFile throws IllegalArgumentException for a file
            // outside the provider's configured paths.
            Uri shareFileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", appFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            shareIntent.setType("text/plain");
            // FLAG_ACTIVITY_NEW_TASK starts the target in its own task.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
            shareIntent.setPackage("com.tencent.mm");
            // The component pins the WeChat share activity; if it cannot be resolved,
            // startActivity throws ActivityNotFoundException.
            shareIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            startActivity(shareIntent);
        } else {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            api.registerApp("YOUR_WECHAT_APP_ID");
            WXFileObject wxFileObject = new WXFileObject();
            // This branch passes the raw file path, not a content Uri.
            wxFileObject.setFilePath(file);
            WXMediaMessage msg = new WXMediaMessage();
            msg.description = "日志";
            msg.mediaObject = wxFileObject;
            msg.mediaTagName = "日志";
            msg.title = fileName;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The millisecond timestamp gives each request its own transaction tag.
            req.transaction = "file" + System.currentTimeMillis();
            // WXSceneSession sends the file to a chat rather than to moments or favourites.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = msg;
            api.sendReq(req);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Same flow as the log row, but for the debug log, titled debug.txt.
     */
    private void onDebugLogClick(View view) {
        shareFile(DebugLog.DEBUG_LOG_PATH, "debug.txt");
    }
}

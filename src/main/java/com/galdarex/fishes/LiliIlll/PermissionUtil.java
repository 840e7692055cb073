/*
 * Wraps XXPermissions to check and request permissions and forwards results to its own
 * PermissionCallback. showRationaleDialog leads into requestPermissionOrOpenSettings. For a name
 * containing the storage word, that method requests all-files access, stores the outcome in
 * ChannelConfig under refuse_sdcard, and initializes app data on success. For any other name, it
 * reports choice 1 and opens the app's system settings page.
 */
package com.galdarex.fishes.LiliIlll;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import app.prefs.ChannelConfig;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.MyApplication;

import java.util.List;

public class PermissionUtil {
    /**
     * 请求权限
     */
    public static void requestPermissions(Context context, final String permissionName, final PermissionCallback callback) {
        // The request runs asynchronously. Its grant or denial arrives later on the anonymous
        // callback, which passes the list and flag through unchanged.
        XXPermissions.with(context)
                .permission(permissionName)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        callback.onGranted(permissions,all);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        callback.onDenied(permissions,never);
                    }
                });
    }

    /**
     * 检查权限
     */
    public static boolean hasPermission(Context context, String permissionName) {
        // Simply returns the library's answer for this one permission.
        if (XXPermissions.isGranted(context, permissionName)){
            return true;
        }
        return false;
    }

    /**
     * 检查多个权限
     */
    public static boolean hasPermissions(Context context, String[] permissionName) {
        // The whole array goes to the library in one call, and its single boolean is returned.
        if (XXPermissions.isGranted(context, permissionName)){
            return true;
        }
        return false;
    }

    /**
     * 显示权限说明对话框
     */
    public static void showRationaleDialog(final Context context, final String permissionName, final PermissionCallback callback) {
        // The message embeds permissionName as display text, and that same string later picks the
        // branch in requestPermissionOrOpenSettings. Callers should pass a readable name that
        // contains the storage word when storage is meant.
        new AlertDialog.Builder(context)
                .setTitle("需要权限")
                .setMessage("我们需要相关权限，才能实现功能，点击前往，将转到应用的设置界面，请开启应用的" + permissionName + "。")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissionOrOpenSettings(context, permissionName, callback);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only reports choice 2. No request is made and no settings screen
                        // opens.
                        callback.onChoice(2);
                    }
                })
                .show();
    }

    /**
     * 请求权限或打开设置
     */
    public static void requestPermissionOrOpenSettings(Context context, String permissionName, final PermissionCallback callback) {
        // This is a plain substring test, so any name containing the storage word takes the
        // all-files access route, whatever else it says.
        if (permissionName.contains("存储")) {
            XXPermissions.with(context)
                    .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // The flag is stored and app data is initialized before the caller
                            // hears of the grant. The caller can therefore rely on both being
                            // done.
                            ChannelConfig.put(context, "refuse_sdcard", Boolean.FALSE);
                            //授权申请通过，初始化app
                            CommonUtils.initAppData(MyApplication.getInstance());
                            callback.onGranted(permissions,all);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // Denial records true so later code reading refuse_sdcard sees the
                            // refusal.
                            ChannelConfig.put(context, "refuse_sdcard", Boolean.TRUE);
                            callback.onDenied(permissions,never);
                        }
                    });

        } else {
            // Choice 1 is reported before the settings screen opens. Whatever the user changes
            // there is not reported back through this callback.
            callback.onChoice(1);
            Intent intent = new Intent();
            // This flag is needed because context may not be an Activity, and starting an activity
            // from a non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The two conditions cover every API level. Level 9 and up use the app-details action
            // with a package URI, while 8 and below target the older InstalledAppDetails component
            // with the package name as an extra.
            if (Build.VERSION.SDK_INT >= 9) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
            context.startActivity(intent);
        }
    }

    /**
     * 自定义回调接口
     */
    public interface PermissionCallback {
        void onGranted(List<String> permissions, boolean all);

        void onDenied(List<String> permissions, boolean never);

        /**
         * In this class, 1 means settings were opened and 2 means the rationale dialog was
         * cancelled.
         */
        void onChoice(int choice);
    }
}

/*
 * Checks whether the installed build is still served and offers a newer one. isVersionSupported
 * compares the installed version code with the minimum held in the RemoteConfig singleton, with no
 * network call. checkForUpdate refreshes that singleton and, when the answer arrives, compares the
 * latest code with the installed one and opens resumeDownloadDialog. The dialog reads the version
 * name, notes and download address from the same singleton, so it shows whatever that singleton
 * last held. A failed refresh shows nothing.
 */
package com.galdarex.fishes.update;

import text.util.chars.StringUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.request.ApiConfigLoader;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.dialog.ConfirmDialog;

import java.util.HashMap;

/**
 * App update: the backend's settings name the newest version (code, name, download address and
 * notes) and the lowest version it still serves. checkForUpdate asks the backend again and offers
 * the download only when its version is newer than the installed one.
 */
public class AppUpdater {

    /**
     * Used both to read the package info and to host the dialog; when it is an Activity that is
     * finishing, no dialog is shown.
     */
    private final Context mContext;

    public AppUpdater(Context context) {
        this.mContext = context;
    }

    /**
     * Version code of the installed app; 0 when the package can't be read.
     */
    private int installedVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // With the 0 fallback, any positive minimum makes isVersionSupported false, and any
            // positive latest code offers the update.
            return 0;
        }
    }

    /**
     * False when the installed version is below the lowest one the backend still serves, as its
     * last answer said.
     */
    public boolean isVersionSupported() {
        return installedVersionCode() >= RemoteConfig.getInstance().getMinVersionCode();
    }

    /**
     * Asks the backend for its current settings and offers the download when the version it
     * names is newer than the installed one.
     */
    public void checkForUpdate() {
        RemoteConfig.getInstance().requestConfig(new ApiConfigLoader.ApiConfigCallback() {
            @Override
            public void onMapLoaded(HashMap<String, String> configMap) {
                // Reads the singleton rather than configMap, so the check relies on the singleton
                // already holding the new values when this callback runs.
                if (RemoteConfig.getInstance().getLatestVersionCode() > installedVersionCode()) {
                    resumeDownloadDialog();
                }
            }

            @Override
            public void onFailed(String descInfo) {

            }
        });
    }

    /**
     * Shows the offer of the newest version; its button opens the download address.
     */
    public void resumeDownloadDialog() {
        // A dialog on a finishing Activity would have no live window to attach to, so nothing is
        // shown then.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        final RemoteConfig config = RemoteConfig.getInstance();
        final ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setTitleText("发现新版本 " + config.getLatestVersionName());
        // Uses a fixed message when the backend sends no notes.
        dialog.setMessageText(StringUtil.isEmptyText(config.getUpdateNote()) ? "请升级到最新版本" : config.getUpdateNote());
        dialog.setPositive("立即升级", R.drawable.bg_tip, R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getUpdateUrl()));
                // NEW_TASK lets the view intent start even when mContext is not an Activity, such
                // as the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no installed app can open the address, startActivity throws
                // ActivityNotFoundException; it is caught, so the tap only closes the dialog.
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setNegative("以后再说", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

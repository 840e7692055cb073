/*
 * Stand-in for com.hjq.permissions.XXPermissions (served only by JitPack). isGranted() asks the system;
 * request() reports at once what is already granted, asks Android for the rest through a headless fragment
 * of the (Fragment)Activity, and reports the answer: onGranted with the granted ones (all = every one), and
 * onDenied with the refused ones (never = Android will not ask again). MANAGE_EXTERNAL_STORAGE is all-files
 * access: before Android 11 it stands for the storage permissions, from 11 on it is granted in the system
 * settings, which are opened.
 */
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    public static boolean isGranted(Context context, String... names) {
        for (String name : names) {
            if (!isGranted(context, name)) return false;
        }
        return true;
    }

    private static boolean isGranted(Context context, String name) {
        if (MANAGE_EXTERNAL_STORAGE.equals(name)) {
            if (Build.VERSION.SDK_INT >= 30) {
                // What Environment.isExternalStorageManager() asks: the all-files app-op of this app.
                android.app.AppOpsManager ops = context.getSystemService(android.app.AppOpsManager.class);
                return ops.unsafeCheckOpNoThrow("android:manage_external_storage", android.os.Process.myUid(),
                        context.getPackageName()) == android.app.AppOpsManager.MODE_ALLOWED;
            }
            return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    public void request(final OnPermissionCallback callback) {
        final List<String> granted = new ArrayList<>();
        final List<String> ask = new ArrayList<>();
        boolean allFilesSettings = false;
        for (String name : permissions) {
            if (isGranted(context, name)) {
                granted.add(name);
            } else if (MANAGE_EXTERNAL_STORAGE.equals(name) && Build.VERSION.SDK_INT >= 30) {
                allFilesSettings = true;
            } else if (MANAGE_EXTERNAL_STORAGE.equals(name)) {
                ask.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                ask.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                ask.add(name);
            }
        }
        if (allFilesSettings) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            callback.onDenied(new ArrayList<>(Arrays.asList(MANAGE_EXTERNAL_STORAGE)), false);
            return;
        }
        if (ask.isEmpty()) {
            if (callback != null) callback.onGranted(granted, true);
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            if (callback != null) callback.onDenied(ask, false);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.ask = ask.toArray(new String[0]);
        fragment.requested = new ArrayList<>(permissions);
        fragment.callback = callback;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, PermissionFragment.class.getName()).commitAllowingStateLoss();
    }

    /** Asks Android for the permissions once it is added, reports the answer and removes itself. */
    public static final class PermissionFragment extends Fragment {
        String[] ask;
        List<String> requested;
        OnPermissionCallback callback;

        @Override
        public void onResume() {
            super.onResume();
            if (ask != null) {
                String[] names = ask;
                ask = null;
                requestPermissions(names, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (String name : requested) {
                if (isGranted(requireContext(), name)) {
                    granted.add(name);
                } else {
                    denied.add(name);
                    if (!MANAGE_EXTERNAL_STORAGE.equals(name) && !shouldShowRequestPermissionRationale(name)) never = true;
                }
            }
            if (callback != null) {
                if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
                if (!denied.isEmpty()) callback.onDenied(denied, never);
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

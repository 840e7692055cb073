/*
 * Drives the camera-permission flow end to end under Robolectric, against a backend started once
 * for the class. The single test signs in, opens the Mine tab and clicks the scan row. It builds
 * each started PermissionActivity through open and answers Android's request with a refusal. It
 * then clicks again and follows the explanation dialog to the app-details settings, where the
 * screen must finish once the permission is granted and it resumes. The second half runs only
 * after the test has checked that the refusal is stored under refuse_camera in CacheStore.
 */
package com.galdarex.fishes.ui.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.usercenter.SignedInUser;

import app.prefs.CacheStore;
import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J31: the Mine tab's scan row without the camera permission opens PermissionActivity, which explains it and asks
 * Android; a refusal is remembered, so the next time it explains why and sends the user to the app's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * The backend is shared by every test in the class: it starts once before the first test and
     * stops after the last.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void cameraRefusalIsRememberedAndLeadsToTheSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HomeActivity home = AppStarter.openHome();
        SignedInUser.signIn(home, "13900000097");
        home.findViewById(R.id.m_mine_ll).performClick();
        // Runs the queued work of the tab switch so the Mine tab's views exist before the scan row
        // is looked up.
        AppStarter.idle();

        home.findViewById(R.id.m_scan_row).performClick();
        // The next activity started from home must be PermissionActivity; open checks that and
        // builds it fully.
        PermissionActivity screen = open(shadowOf(home).getNextStartedActivity()).get();
        ListView rows = screen.findViewById(R.id.m_permission_lv);
        // AppStarter.texts turns the first row into one string, and assertTrue prints that string
        // if either phrase is missing.
        String tip = AppStarter.texts(rows.getChildAt(0));
        assertTrue(tip, tip.contains("相机权限使用说明:") && tip.contains("相机权限用于使用手机摄像头进行扫描"));
        // Robolectric records the requestPermissions call instead of showing a system dialog; its
        // request code and permissions are fed back below as the user's answer.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        // Requesting permissions starts an activity with this action, so the queue of started
        // activities holds it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        // The answer reuses the recorded request code, so the screen takes it as the result of its
        // own request.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED}); // the user refuses
        AppStarter.idle();
        // After the refusal the screen closes itself and stores true; the default false would come
        // back if nothing had been stored.
        assertTrue(screen.isFinishing());
        assertEquals(Boolean.TRUE, CacheStore.get(context, "refuse_camera", false));

        home.findViewById(R.id.m_scan_row).performClick(); // again: no second system request, the reason
        ActivityController<PermissionActivity> second = open(shadowOf(home).getNextStartedActivity());
        // The latest AlertDialog is the one the second screen put up during setup.
        AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(why).getMessage().toString().contains("相机权限"));
        why.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 前往
        AppStarter.idle();
        Intent settings = shadowOf(second.get()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA); // granted there
        // Pausing and resuming acts out the return from settings; with the permission now granted,
        // the screen finishes on resume.
        second.pause().resume(); // back from the settings
        assertTrue(second.get().isFinishing());
    }

    /**
     * Checks that the intent targets PermissionActivity, resets static state with freshStatics,
     * then runs create, start and resume through setup. It idles before returning so work the
     * screen posts has run before the caller inspects it.
     */
    private static ActivityController<PermissionActivity> open(Intent intent) {
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        AppStarter.freshStatics();
        ActivityController<PermissionActivity> controller =
                Robolectric.buildActivity(PermissionActivity.class, intent).setup();
        AppStarter.idle();
        return controller;
    }
}

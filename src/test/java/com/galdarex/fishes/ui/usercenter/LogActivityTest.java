/*
 * Checks the debug log screen end to end on the device's storage. The test grants all-files
 * access, creates the app's folders, turns DebugLog on and writes a line, then opens About's log
 * row to LogActivity. Sharing must start an intent aimed at WeChat's package whose stream points
 * to the same file. Clearing must delete the file, so a second share reports that it is missing.
 */
package com.galdarex.fishes.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import com.galdarex.fishes.R;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DebugLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J30: with the debug log on, About -> 日志 hands the app's log file on to WeChat; 清除 deletes it. */
@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {
    @Test
    public void logScreenSharesAndClearsTheAppsLog() throws Exception {
        // The permission is granted first; the folders and the log file are written under it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        CommonUtils.createAppDirectories(); // as the home screen does at the start
        DebugLog.enabled = true; // a debug build's switch
        DebugLog.writeToFile("initSpeechParams  voiceId==7"); // a line the app logs
        // The file is read back directly, so the log line is checked before any screen opens.
        File log = new File(DebugLog.LOG_FILE_PATH);
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("voiceId==7"));

        Activity about = AppStarter.openFromMine(AppStarter.openHome(), R.id.m_about_ll, AboutActivity.class);
        View entry = about.findViewById(R.id.m_log_ll);
        // The log row is visible while the debug log is on, and the next tap relies on that.
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        Activity logs = AppStarter.next(about);
        assertTrue(String.valueOf(logs), logs instanceof LogActivity);

        logs.findViewById(R.id.m_log_ll).performClick();
        Intent share = shadowOf(logs).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        // The shared stream is a content URI; querying it gives the file's name and size as the
        // receiving app would see them.
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor file = logs.getContentResolver().query(stream, null, null, null, null)) { // the log file itself
            assertTrue(file.moveToFirst());
            assertEquals("log.txt", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The size matches the file on disk, tying the URI to this log.
            assertEquals(log.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }

        logs.findViewById(R.id.m_clear_ll).performClick();
        assertEquals("日志已清除!", ShadowToast.getTextOfLatestToast());
        // Clearing removes the file itself, not just its content.
        assertFalse(log.exists());
        logs.findViewById(R.id.m_log_ll).performClick();
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
    }
}

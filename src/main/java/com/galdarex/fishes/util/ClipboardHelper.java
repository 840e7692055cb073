/*
 * Copies text to and reads text from the system clipboard, gated by two flags kept in CacheStore:
 * first_request_clipboard (default true) and refuse_clipboard (default false). Copying or reading
 * goes ahead at once only when both flags are false. Otherwise a usage tip dialog is shown, and
 * the flags stay in the refused state until its done callback clears refuse_clipboard and runs the
 * pending copy or read. Each copy also appends a timestamped entry to a clipboard history in
 * PersonalInfoCache, and toasts go through ToastUtils with this singleton as the Toaster2.
 */
package com.galdarex.fishes.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.galdarex.fishes.audio.callback.DoneCallback;
import com.fenvero.common.toast.ToastUtils;
import com.galdarex.fishes.toast.Toaster2;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.bl.bizinterface.model.PersonalInfo;
import com.galdarex.fishes.personal.PersonalInfoCache;
import app.prefs.CacheStore;

import java.util.List;

/**
 * 剪切板相关助手类
 */
public class ClipboardHelper implements Toaster2 {

    /**
     * Created lazily by getInstance; every caller then shares the same instance.
     */
    private static ClipboardHelper instance;
    /**
     * Resolved once, when the singleton is constructed, from the application object rather than
     * any Activity.
     */
    ClipboardManager clipboardManager = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);

    private ClipboardHelper() {

    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from each constructing one.
     */
    public static ClipboardHelper getInstance() {
        if (instance == null) {
            synchronized (ClipboardHelper.class) {
                if (instance == null) {
                    instance = new ClipboardHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 将文本复制到粘贴板
     */
    public void copyToClipboard(Context context, String content) {
        boolean firstRequestClipboard = (boolean) CacheStore.get(context, "first_request_clipboard", true);
        boolean refuseClipBoard = (boolean) CacheStore.get(context, "refuse_clipboard", false);
        // On the first call the flags are set to the refused state before the dialog appears. If
        // the done callback never runs, later calls take the refuse branch and show the dialog
        // again instead of copying.
        if (firstRequestClipboard) {
            CacheStore.put(context, "first_request_clipboard", false);
            CacheStore.put(context, "refuse_clipboard", true);
            CommonUtils.showUsageTipDialog(context,
                    "剪切板权限用于在剪切板中读取或写入数据,以便用户操作!拒绝权限我们将不会读写剪切板。",
                    "refuse_clipboard", new DoneCallback() {
                        @Override
                        public void onDone() {
                            // Clearing the refuse flag here lets later copies and reads skip the
                            // dialog.
                            CacheStore.put(context, "refuse_clipboard", false);
                            recordClip(content);
                        }
                    });
        } else {
            // This is a later call that is still refused. The dialog is shown again without
            // rewriting the flags, which already hold the refused state.
            if (refuseClipBoard) {
                CommonUtils.showUsageTipDialog(context,
                        "剪切板权限用于在剪切板中读取或写入数据,以便用户操作!拒绝权限我们将不会读写剪切板。",
                        "refuse_clipboard", new DoneCallback() {
                            @Override
                            public void onDone() {
                                CacheStore.put(context, "refuse_clipboard", false);
                                recordClip(content);
                            }
                        });
            } else {
                // Access is already allowed, so the text is copied at once with no dialog.
                recordClip(content);
            }
        }
    }

    /**
     * 记录剪切板
     */
    private void recordClip(String content) {
        // The clip label is null; only the plain text is placed on the clipboard.
        ClipData clipData = ClipData.newPlainText(null, content);
        clipboardManager.setPrimaryClip(clipData);
        showToast("复制成功");
        // The history list is loaded, appended to and saved back whole. No check is made for
        // existing entries, so copying the same text twice stores two entries.
        List<PersonalInfo> clipData2 = PersonalInfoCache.getInstance().loadPersonalInfo(PersonalInfoCache.clipboardKey);
        PersonalInfo info = new PersonalInfo();
        // The formatter gets whole seconds as a string. At 1700000000123 ms it receives
        // "1700000000", while timestamp below keeps the millisecond value "1700000000123".
        info.time = CommonUtils.formatTimestamp(System.currentTimeMillis() / 1000 + "",
                "yyyy年MM月dd日  HH:mm:ss");
        info.content = content;
        info.timestamp = System.currentTimeMillis() + "";
        clipData2.add(info);
        PersonalInfoCache.getInstance()
                .savePersonalInfo(PersonalInfoCache.clipboardKey, clipData2);
    }

    /**
     * @param context  activity context
     * @param callback 回调
     */
    public void checkClipboard(Context context, ClipboardCallback callback) {
        // Nothing happens, and the callback is never called, when context is not an Activity, the
        // callback is null, or the Activity is finishing or destroyed.
        if (context instanceof Activity && callback != null) {
            Activity activity = ((Activity) context);
            if (activity.isFinishing()) return;
            if (activity.isDestroyed()) return;
            boolean firstRequestClipboard = (boolean) CacheStore.get(context, "first_request_clipboard", true);
            boolean refuseClipBoard = (boolean) CacheStore.get(context, "refuse_clipboard", false);
            // Only the fully allowed state reads at once; a first request and an earlier refusal
            // both lead to the dialog.
            if (!firstRequestClipboard && !refuseClipBoard) {
                callback.onResult(readClipboardText());
            } else {
                // As in copyToClipboard, the flags are put in the refused state before the dialog,
                // so an unanswered dialog leaves reading blocked.
                CacheStore.put(context, "first_request_clipboard", false);
                CacheStore.put(context, "refuse_clipboard", true);
                CommonUtils.showUsageTipDialog(context,
                        "剪切板权限用于在剪切板中读取或写入数据,以便用户操作!拒绝权限我们将不会读写剪切板。",
                        "refuse_clipboard", () -> notifyRefused(activity, context, callback));
            }
        }
    }

    /**
     * 用户同意后读取剪切板并回调
     */
    private void notifyRefused(Activity activity, Context context, ClipboardCallback callback) {
        // The dialog may finish after the Activity has gone, so its state is checked again before
        // the callback is invoked.
        if (activity.isFinishing() || activity.isDestroyed()) return;

        // The refusal must be cleared before reading, because readClipboardText returns null while
        // refuse_clipboard is true.
        CacheStore.put(context, "refuse_clipboard", false);
        callback.onResult(readClipboardText());
    }

    /**
     * 读文本
     */
    public String readClipboardText() {
        ClipData clipData;
        ClipboardManager manager = clipboardManager;
        try {
            MyApplication application = MyApplication.getInstance();

            String result = null;
            // The flags are checked again here, so a direct call returns null until access has
            // been allowed.
            boolean firstRequestClipboard = (boolean) CacheStore.get(application,
                    "first_request_clipboard", true);
            boolean refuseClipBoard = (boolean) CacheStore.get(application,
                    "refuse_clipboard", false);
            if (!firstRequestClipboard && !refuseClipBoard) {
                clipData = manager == null ? null : manager.getPrimaryClip();
                // Only the first item's text is used. An empty clip, a missing manager or an item
                // without text all yield null.
                if (clipData != null && clipData.getItemCount() != 0) {
                    CharSequence text = clipData.getItemAt(0).getText();
                    result = (text == null ? null : text.toString());
                }
            }
            return result;
        } catch (SecurityException e) {
            // A SecurityException from the clipboard service becomes a null result instead of
            // propagating.
            return null;
        }
    }

    @Override
    public void showToast(CharSequence str) {
        // Each Toaster2 method forwards to ToastUtils, passing this helper as the toaster.
        ToastUtils.showToast(this, str);
    }

    @Override
    public void showToastRes(int resId) {
        ToastUtils.showToastRes(this, resId);
    }

    @Override
    public void sendDelayed(Object msg, long delayTimestamps) {
        ToastUtils.sendDelayed(this, msg, delayTimestamps);
    }

    @Override
    public void send(Object msg) {
        ToastUtils.send(this, msg);
    }

    public interface ClipboardCallback {
        void onResult(String text);
    }

}

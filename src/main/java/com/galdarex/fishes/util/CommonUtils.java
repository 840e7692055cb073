/*
 * Static helpers shared across the app. They gate paid features against remote limits and cached
 * usage counters, show consent and prompt dialogs, save bitmaps and media into the gallery, and
 * prepare app directories and short silent audio clips. They also format decimals and dates and
 * set up session and device identity. Most shared state lives in CacheStore keys: the refuse_*
 * flags, usage counters, device_id, UnicornId and the pay-agreement flags, which several methods
 * read and write in turn. Static fields hold the shared confirm dialog, the last click time, the
 * cached channel name and the OCR init flags. Several dialog helpers cast their Context to
 * Activity, and the check* and handle* methods return true when the caller must stop.
 */
package com.galdarex.fishes.util;

import app.prefs.CacheStore;

import app.prefs.ToastUtil;
import audio.wav.WavAudioUtils;
import text.util.chars.StringUtil;

import com.galdarex.fishes.AppConfig;
import com.galdarex.fishes.audio.callback.DoneCallback;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.api.request.StateListener;
import com.galdarex.fishes.api.session.KeychainManager;
import com.galdarex.fishes.api.session.RealInfoDao;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.LiliIlll.JsonFileUtils;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.fenvero.common.toast.ToastProvider;
import com.galdarex.fishes.toast.Toaster2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.fenvero.jni.curl.utils.CryptographicUtils;
import com.fenvero.jni.curl.utils.Misc;
import com.galdarex.fishes.DeviceInfo;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;
import com.galdarex.fishes.bl.bizinterface.model.BaseInfo;
import com.galdarex.fishes.bl.bizinterface.model.KFBean;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.bl.tts.SamplesManager;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.dialog.ConfirmDialog;
import com.galdarex.fishes.dialog.PhoneVerifyDialog;
import com.galdarex.fishes.ui.exportshare.PayCenterActivity3;
import com.galdarex.fishes.ui.exportshare.WechatShareHelper;
import com.galdarex.fishes.ui.permission.PermissionActivity;
import com.galdarex.fishes.ui.usercenter.ChargeActivity;
import com.galdarex.fishes.ui.usercenter.LoginActivity;
import com.galdarex.fishes.ui.usercenter.PreLoginActivity;
import com.galdarex.fishes.update.AppUpdater;
import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    /**
     * Shared by every caller of isDoubleClick. Each call overwrites it with the current time, so
     * two unrelated views clicked within the interval also count as a double click.
     */
    public static long lastClickTime;
    private static AlertDialog.Builder alertBuilder;
    /**
     * The one ConfirmDialog slot used by showTipDialog, showUpgradeDialog and showHintDialog. Each
     * of them dismisses whatever is held here before creating its own, so at most one of those
     * dialogs stays open at a time.
     */
    private static ConfirmDialog currentDialog;
    /**
     * 50 × 1024 × 1024 bytes.
     */
    public static final long MAX_FILE_SIZE = 52428800; // 50MB
    private static Dialog dialog;

    static String[] STORAGE_PERMISSIONS = {Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Holds "umeng" as the not-yet-read marker; getChannelName replaces it with the manifest
     * meta-data value on the first call.
     */
    private static String channelName = "umeng";
    /**
     * The 62 letters and digits from which generateDeviceId draws each of its 32 characters.
     */
    private static final char[] ALPHANUMERIC_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
    /**
     * Set only by the OCR token success callback and reported by isOcrReady.
     */
    private static boolean ocrInitialized = false;
    /**
     * Counts failed OCR token requests across all initOcr calls and is never reset, so automatic
     * retries stop for good after the tenth failure.
     */
    static int ocrInitRetryCount = 0;

    /**
     * Shows an anchor's avatar; anchor.getIcon() is a local drawable id or -1. With no remote icon
     * URL, the local drawable is set directly, or the default avatar when the id is -1. With a
     * URL, the image loader fetches it and uses the local drawable or the default as placeholder
     * and error image. The context must be an Activity because it is cast for the loader. A null
     * anchor leaves the view untouched.
     */
    public static void loadAnchorIcon(Context context, ImageView imageView, Anchor anchor) {
        if (anchor == null)
            return;
        int idx = anchor.getIcon();
        if (TextUtils.isEmpty(anchor.getDetail().getAnchor().getIcon())) {
            if (-1 != idx) {
                imageView.setImageResource(idx);
            } else {
                imageView.setImageResource(R.drawable.avatar_default);
            }
        } else {
            if (-1 == idx) {
                idx = R.drawable.avatar_default;
            }
            ImageLoader.with((Activity) context)
                    .placeholderAndError(idx, idx)
                    .setModel(anchor.getDetail().getAnchor().getIcon())
                    .intoView(imageView);
        }
    }

    /**
     * Returns true and redirects only when the track is not already bought, the remote record
     * price is non-zero, the user is not VIP and the locally stored coin count is below the price.
     * Logged-in users go straight to the pay center with the track as the "data" extra, and others
     * get a login prompt. Returns false and does nothing when any condition fails; for example, a
     * price of 0 always returns false.
     */
    public static boolean handleInsufficientCoins(TrackInfo data, Activity activity) {
        int price = RemoteConfig.getInstance().getRecordPrice();
        if (!data.isMp3Purchased && price != 0 && !data.isVip &&
                KeychainManager.getInstance(MyApplication.getInstance()).getLocalCoinCount() < price) {
            if (AccountSession.getInstance().isLoggedIn()) {
                Intent intent = new Intent(activity, PayCenterActivity3.class);
                intent.putExtra("data", data);
                activity.startActivity(intent);
            } else {
                AskDialog askDialog = new AskDialog(activity, activity.getString(R.string.coin_not_enough), "请登录后购买金币", "登录", "取消");
                askDialog.setListener(new AskDialog.AskDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Login state is checked again at confirm time because the user may have
                        // logged in while the dialog was open. In that case the charge screen
                        // opens at index 0 instead of the login flow.
                        if (AccountSession.getInstance().isLoggedIn()) {
                            openChargeActivity(activity, 0);
                        } else {
                            goToLogin(activity);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                askDialog.show();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * For each path, the MediaStore title is the path with every occurrence of the temp root
     * removed, so root + "a/b.jpg" gives "a/b.jpg". A failed insert is only logged: the scan
     * broadcast is still sent for that file and the loop moves on to the next path.
     */
    public static void saveImagesToGallery(ArrayList<String> list, Activity activity) {
        for (int i = 0; i < list.size(); i++) {
            String filenaming = list.get(i).replace(PathConfig.tmpDirRootPath(), "");
            File file = new File(list.get(i));
            try {
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), filenaming, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to path, then registers it with the gallery under
     * its file name and asks the media scanner to index it. When writing fails, the IOException is
     * logged and neither the insert nor the broadcast happens.
     */
    public static void saveBitmapToGallery(Bitmap bitmap, String path) {
        File file = new File(path);
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            // Flushed and closed before the gallery insert, so the insert reads a complete file.
            os.flush();
            os.close();
            try {
                MediaStore.Images.Media.insertImage(MyApplication.getInstance().getContentResolver(), file.getAbsolutePath(), FileUtil.getFileNameFromPath(path), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            MyApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies shareUrl, title, mp3worksName and ID from the stored record with the same id into the
     * given object and returns that same instance, so the caller's object is changed in place. The
     * DAO lookup must find a record.
     */
    public static RealInfo fillRealInfo(Context context, RealInfo realInfo) {
        RealInfo info = RealInfoDao.getInstance(context).findByRealId(realInfo.id);
        realInfo.shareUrl = info.shareUrl;
        realInfo.title = info.title;
        realInfo.mp3worksName = info.mp3worksName;
        realInfo.ID = info.ID;
        return realInfo;
    }

    /**
     * Returns null for a null or empty URL, a malformed URL or an I/O failure. Otherwise returns
     * whatever BitmapFactory decodes from the response body, which is null when the body is not an
     * image. Blocks on the network, so call it off the main thread.
     */
    public static Bitmap downloadBitmap(String url) {
        if (null != url && !StringUtil.isEmptyText(url)) {
            URL myFileUrl = null;
            try {
                myFileUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (myFileUrl == null)
                return null;
            Bitmap bitmap = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) myFileUrl
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();

                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        } else {
            return null;
        }

    }

    /**
     * Gates watermark removal by the cached "RemoveWatermark" counter, which it only reads and
     * never increments. Returns true when the caller must stop; for example, a counter of 3 with a
     * limit of 3 returns true.
     */
    public static boolean checkWatermarkLimit(Activity activity, ToastProvider toaster2) {
        Integer usedtimes = (Integer) CacheStore.get(MyApplication.getInstance(), "RemoveWatermark", 0);
        // Guards against the store handing back null for the key, so a missing counter counts as
        // 0.
        if (usedtimes == null) {
            usedtimes = 0;
        }
        // ChargeCache.checkAvailability picks which remote limit applies. In its true branch the
        // VIP limit applies, and reaching it also opens ChargeActivity with vip_index 1. Otherwise
        // the SVIP limit applies and only a toast is shown.
        if (ChargeCache.getInstance().checkAvailability()) {
            if (usedtimes >= RemoteConfig.getInstance().getWaterMarkVip()) {
                toaster2.showText("当前次数已用尽,请开通会员");
                Intent intent = new Intent(activity, ChargeActivity.class);
                intent.putExtra("vip_index", 1);
                activity.startActivity(intent);
                return true;
            }
        } else {
            if (usedtimes >= RemoteConfig.getInstance().getWaterMarkSvip()) {
                toaster2.showText("已达到SVIP每日去水印最大次数!");
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the permissions from the array that are not yet granted, in their original order; an
     * empty list means nothing needs requesting. Duplicates in the input stay duplicated.
     */
    public static List<String> filterMissingPermissions(Context context, String[] permissions) {
        List<String> pApplyList = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            if (!hasPermission(context, permissions[i])) {
                pApplyList.add(permissions[i]);
            }
        }
        return pApplyList;
    }

    /**
     * Searches every file under the download temp directory, subdirectories included, for an exact
     * name match. Files are visited oldest first and a later match overwrites an earlier one, so
     * among same-named files in different folders the most recently modified wins. Returns null
     * when nothing matches or the directory is empty. Any exception is swallowed, keeping whatever
     * match was found before it.
     */
    public static File findDownloadedFile(String title) {
        File fileResult = null;
        try {
            String tmpDownDir = getTmpDownloadDir();
            List<File> files = listFilesSortedByTime(tmpDownDir);
            if (files == null || files.size() == 0) {
                return null;
            } else {
                for (File file : files) {
                    String fileTitle = file.getName();
                    if (title.equals(fileTitle)) {
                        fileResult = file;
                    }
                }
            }
        } catch (Exception e) {
        }
        return fileResult;
    }

    /**
     * Builds MediaStore video columns for an mp4 file. Title and display name are the file name,
     * the three date columns all get timestamp, size is read from the file now and duration is
     * stored as given. Timestamp and duration units are for the caller to match.
     */
    public static ContentValues buildVideoContentValues(Context context, File videoFile, long timestamp, long duration) {
        ContentValues videoValues = new ContentValues();
        videoValues.put(MediaStore.Video.Media.TITLE, videoFile.getName());
        videoValues.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
        videoValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        videoValues.put(MediaStore.Video.Media.DATE_TAKEN, timestamp);
        videoValues.put(MediaStore.Video.Media.DATE_MODIFIED, timestamp);
        videoValues.put(MediaStore.Video.Media.DATE_ADDED, timestamp);
        videoValues.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        videoValues.put(MediaStore.Video.Media.SIZE, videoFile.length());
        videoValues.put(MediaStore.Video.Media.DURATION, duration);
        return videoValues;
    }

    /**
     * Creates the app's whole directory tree, skipping each directory that already exists. mkdirs
     * also creates missing parents and its result is ignored, so failing to create one directory
     * does not stop the rest. createCacheDirs covers a subset of these paths.
     */
    public static void createAppDirectories() {

        // The root is prepared first so the subdirectories below are created inside it.
        PathConfig.ensureRootDir();

        File voiceDataDir = new File(PathConfig.voiceDataDirPath());
        if (!voiceDataDir.exists()) {
            voiceDataDir.mkdirs();
        }
        File musicDir = new File(PathConfig.musicDirPath());
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }

        File sonoteDir = new File(PathConfig.internalConfDirPath());
        if (!sonoteDir.exists()) {
            sonoteDir.mkdirs();
        }

        File fontsDir = new File(PathConfig.fontsDirPath());
        if (!fontsDir.exists()) {
            fontsDir.mkdirs();
        }

        File logDir = new File(PathConfig.logDirPath());
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        File tmpDir = new File(PathConfig.tmpDirRootPath());
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        File tmpDir2 = new File(PathConfig.tmpDirPath());
        if (!tmpDir2.exists()) {
            tmpDir2.mkdirs();
        }
        File tmpDirm = new File(PathConfig.tmpMusicDirPath());
        if (!tmpDirm.exists()) {
            tmpDirm.mkdirs();
        }
        File tmpDirs = new File(PathConfig.worksDirPath());
        if (!tmpDirs.exists()) {
            tmpDirs.mkdirs();
        }
        File imagDir = new File(PathConfig.imagesDirPath());
        if (!imagDir.exists()) {
            imagDir.mkdirs();
        }
        File signDir = new File(PathConfig.signDirPath());
        if (!signDir.exists()) {
            signDir.mkdirs();
        }
        File pauseDir = new File(PathConfig.delayDirPath());
        if (!pauseDir.exists()) {
            pauseDir.mkdirs();
        }
    }

    /**
     * index travels as the "index" extra; handleInsufficientCoins passes 0.
     */
    public static void openChargeActivity(Activity activity, int index) {
        Intent intent = new Intent(activity, ChargeActivity.class);
        intent.putExtra("index", index);
        activity.startActivity(intent);
    }

    /**
     * Formats the first tier of a "count,price|count,price" string as a per-character price text.
     * Empty input falls back to the built-in tiers, giving "每100字40元". A tier without a comma
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String formatPriceText(String priceRaw) {
        if (StringUtil.isEmptyText(priceRaw)) {
            priceRaw = "100,40|200,80|300,120|400,160|500,200|600,240";
        }
        String s = priceRaw.split("\\|")[0];
        String[] subs = s.split(",");
        return "每" + subs[0] + "字" + subs[1] + "元";
    }

    /**
     * Installs process-wide default header and footer factories. They apply only to
     * SmartRefreshLayout instances created afterwards, so this must run before any such layout is
     * inflated.
     */
    public static void setupRefreshCreators() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Both creators set the same background and text colour pair on the layout each
                // time a header or footer is built.
                layout.setPrimaryColorsId(R.color.backgroud, R.color.txt_refresh_color);
                return new MaterialHeader(context).setShowBezierWave(false);
            }
        });

        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.backgroud, R.color.txt_refresh_color);
                // The Translate style moves the footer together with the content.
                ClassicsFooter footer = new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate);
                return footer;
            }
        });
    }

    /**
     * The same gate as checkWatermarkLimit, but for the "RemoveCopyExtraction" counter against the
     * single copy-extraction limit, with no VIP branch and no redirect. Returns true once the
     * counter reaches the limit, for example 5 of 5.
     */
    public static boolean checkCopyExtractionLimit(Context context, Toaster2 toaster2) {
        Integer usedtimes = (Integer) CacheStore.get(context, "RemoveCopyExtraction", 0);
        if (usedtimes == null) {
            usedtimes = 0;
        }
        if (usedtimes >= RemoteConfig.getInstance().getCopyExtractionLimit()) {
            toaster2.showToast("已达到每日文案提取最大次数!");
            return true;
        }
        return false;
    }

    /**
     * Keeps the first 15 UTF-16 chars, so a surrogate pair at positions 15–16 is cut in half. Null
     * input throws.
     */
    public static String truncateTo15(String text) {
        if (text.length() > 15) {
            return text.substring(0, 15);
        } else {
            return text;
        }
    }

    /**
     * True when at least one character lies between U+4E00 and U+9FA5; other CJK blocks and CJK
     * punctuation do not count. The pattern is compiled on every call.
     */
    public static boolean containsChinese(String input) {
        Pattern p = Pattern.compile("[一-龥]");
        Matcher m = p.matcher(input);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * Exact decimal subtraction parsed from strings, rounded half up to scale digits; "1.005"
     * minus "0" at scale 2 gives "1.01". Non-numeric input throws NumberFormatException.
     */
    public static String subtractDecimal(String param1, String param2, int scale) {
        return new BigDecimal(param1).subtract(new BigDecimal(param2)).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * Parses dateString with the pattern in the default time zone and returns epoch seconds as a
     * string by dropping the last three millisecond digits, so 12345678 ms becomes "12345".
     * Returns null when parsing fails.
     */
    public static String dateStringToTimestamp(String dateString, String datePattern) {
        String timestamp = null;
        SimpleDateFormat simplerDateFormat = new SimpleDateFormat(datePattern);
        try {
            String curTimestampStr = String.valueOf(simplerDateFormat.parse(dateString).getTime());
            // change from 'ms' to 's'
            curTimestampStr = curTimestampStr.substring(0, curTimestampStr.length() - 3);
            timestamp = curTimestampStr;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Builds an mp3 file name that no stored record uses yet. The name is cut to 15 chars,
     * stripped of symbols and prefixed. If "prefix_base.mp3" exists, the counter rises and the
     * scan restarts, giving "prefix_base_1.mp3", then "prefix_base_2.mp3", and so on. Every
     * collision causes a full rescan, so the cost grows with the record count times the collision
     * count.
     */
    public static String generateUniqueMp3Name(Context context, String name) {
        if (name.length() > 15) {
            name = name.substring(0, 15);
        }
        String baseName = StringUtil.stripSymbols(name);
        name = "真人配音_" + baseName;
        int cnt = 0;
        List<RealInfo> list = RealInfoDao.getInstance(context).getAll();
        for (int i = 0; i < list.size(); i++) {
            if (i < 0) {
                i = 0;
            }
            String exist = list.get(i).mp3worksName;
            if (exist != null && exist.equals(name + ".mp3")) {
                cnt++;
                name = "真人配音_" + String.format("%s_%s", baseName, cnt);
                // Setting i to -1 makes the loop's i++ restart at 0, so the new candidate is
                // checked against every record again, earlier ones included.
                i = -1;
            }
        }
        name += ".mp3";
        return name;
    }

    /**
     * Shows a dialog that back-press and outside taps cannot close; the dialog is neither returned
     * nor stored here.
     */
    public static void showLoadingDialog(Context activity) {
        Dialog loadingDialog = new PhoneVerifyDialog(activity);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Parses value as a double and formats it with the pattern, rounding half up; "#.##" and
     * "3.14159" give "3.14". A non-numeric value throws NumberFormatException.
     */
    public static String formatDecimal(String pattern, String value) {
        DecimalFormat decimalFormat = new DecimalFormat(pattern);//格式化小数
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP); //四舍五入
        double values = Double.parseDouble(value);
        return decimalFormat.format(values);
    }

    /**
     * Looks for a running service whose component class name equals serviceName exactly; a simple
     * name without its package never matches. Returns false when the system list is empty.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = mActivityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(serviceName) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Estimates how many chunks of chunkMs fit into the sample audio, whose length comes from
     * WavAudioUtils.divideIntBy32 applied to the stream's available bytes with 16 and 16000. Audio
     * shorter than one chunk gives 1. Otherwise the result is (totalMs − 1000·wavHeaderLength −
     * 1000·initialOffset + 1000·bufferSeconds) / (1000·bufferSeconds + chunkMs). For example,
     * totalMs 10000, chunk 2000, header 0, buffer 1 and offset 0 give (10000 − 1000 + 1000) / 3000
     * = 3.
     */
    public static int calculateChunkCount(int providedChunkSize, String sampleSource, int sampleResId, int wavHeaderLength, int bufferSeconds, int initialOffset) throws IOException {
        int chunkMs = providedChunkSize;
        InputStream audioStream = openAudioStream(sampleSource, sampleResId);
        int totalMs = WavAudioUtils.divideIntBy32(audioStream.available(), 16, 16000);
        audioStream.close();
        // An offset of 0 becomes 1 before being scaled to ms, so at least one second is always
        // subtracted.
        if (0 == initialOffset) {
            initialOffset = 1;
        }
        if (totalMs < chunkMs) {
            return 1;
        } else {
            int bufferMs = 1000 * bufferSeconds;
            initialOffset *= 1000;
            return (totalMs - 1000 * wavHeaderLength - initialOffset + bufferMs) / (bufferMs + chunkMs);
        }
    }

    /**
     * The same flow as checkWatermarkLimit, but on the "CopyExtraction" counter. It compares
     * against the same remote watermark VIP and SVIP limits, and the non-VIP branch shows a
     * shorter toast. Returns true when the caller must stop.
     */
    public static boolean checkCopyExtractionVipLimit(Activity activity, ToastProvider toaster2) {
        Integer usedtimes = (Integer) CacheStore.get(MyApplication.getInstance(), "CopyExtraction", 0);
        if (usedtimes == null) {
            usedtimes = 0;
        }
        if (ChargeCache.getInstance().checkAvailability()) {
            if (usedtimes >= RemoteConfig.getInstance().getWaterMarkVip()) {
                toaster2.showText("当前次数已用尽,请开通会员");
                Intent intent = new Intent(activity, ChargeActivity.class);
                intent.putExtra("vip_index", 1);
                activity.startActivity(intent);
                return true;
            }
        } else {
            if (usedtimes >= RemoteConfig.getInstance().getWaterMarkSvip()) {
                toaster2.showText("当前次数已用尽");
                return true;
            }
        }
        return false;
    }

    /**
     * 获取下载临时目录
     */
    public static String getTmpDownloadDir() {
        // The default FileDownloader save root plus download/tmpdir, always ending with a
        // separator so names can be appended directly.
        return com.liulishuo.filedownloader.util.FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "download" + File.separator + "tmpdir" + File.separator;
    }

    /**
     * Delegates to PermissionUtil; filterMissingPermissions and getDeviceIdOrGenerate go through
     * here.
     */
    public static boolean hasPermission(Context context, String permission) {
        return PermissionUtil.hasPermission(context, permission);
    }

    /**
     * True if the input has at least one whitespace character; null throws.
     */
    public static boolean containsWhitespace(String input) {
        Pattern pattern = Pattern.compile("\\s+");
        Matcher matcher = pattern.matcher(input);
        return matcher.find();
    }

    /**
     * Makes sure a pause clip for the given length exists in the delay directory, named in tenths
     * of a second: 0.5 s gives "5.mp3". Non-positive pauses become 0.1 s. The int cast truncates,
     * so 0.25 s and 0.2 s both map to "2.mp3" and whichever clip is made first serves both.
     */
    public static void ensurePauseAudio(float pause) {
        if (pause <= 0) {
            pause = 0.1f;
        }
        int index = (int) (pause * 10);
        String pauseName = PathConfig.delayDirPath() + index + ".mp3";
        File pauseFile = new File(pauseName);
        if (!pauseFile.exists()) {
            // The pause goes through divideToFloat with divisor "1" and scale 1 before
            // MediaProcessor builds the clip at that path.
            float r = app.prefs.StringUtil.divideToFloat(pause + "", "1", 1);
            MediaProcessor.setVolume(pauseName, r);
        }
    }

    /**
     * Picks one id from "id,weight|id,weight" by weight out of 100. Entries are bubble-sorted by
     * ascending weight and the weights become running totals. The first entry whose total is at
     * least a random 0–99 wins. For example, "a,30|b,70" becomes a,30 and b,100, so draws 0–30 (31
     * values) give a and 31–99 give b. If the weights sum to less than the draw, the fixed
     * fallback id is returned. Weights must be integers for the summing step.
     */
    public static String pickWeightedRandom(String list) {
        String[] stringList = list.split("\\|");
        //冒泡排序,步骤:两两相比,把较大的数放到最后一个
        for (int i = 0; i < stringList.length - 1; i++) {
            for (int j = 1; j < stringList.length - i; j++) {
                String tmp = "";
                // Weights are compared as Double here but summed as int below.
                Double a1 = Double.valueOf(stringList[j - 1].split(",")[1]);
                Double a2 = Double.valueOf(stringList[j].split(",")[1]);
                if (a1.compareTo(a2) > 0) {
                    //交换a[j-1]和a[j]
                    tmp = stringList[j - 1];
                    stringList[j - 1] = stringList[j];
                    stringList[j] = tmp;
                }
            }
        }
        //开始累加
        for (int i = 1; i < stringList.length; i++) {
            // stringList[i − 1] already holds the previous running total, so the values
            // accumulate: weights 10, 20, 30 become 10, 30, 60.
            int sum = Integer.parseInt(stringList[i - 1].split(",")[1]) + Integer.parseInt(stringList[i].split(",")[1]);
            stringList[i] = stringList[i].split(",")[0] + "," + sum;
        }
        //按权重随机选取
        int random = new Random().nextInt(100);
        for (int i = 0; i < stringList.length; i++) {
            if (random <= Integer.parseInt(stringList[i].split(",")[1])) {
                return stringList[i].split(",")[0];
            }
        }
        return "gh_placeholder_id";
    }

    /**
     * Renders the view into its drawing cache and copies it. The copy is needed because the cache
     * bitmap is released when the cache is disabled on the next line. The view must already be
     * laid out with a non-zero size.
     */
    public static Bitmap captureView(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Shows counts above 10000 in units of ten thousand, with two truncated decimals and the
     * resource suffix. 12345 gives "1.23" and 10500 gives "1.05", each followed by the suffix.
     * Exactly 10000 and below come back as plain digits.
     */
    public static String formatCount(int thousandscount) {
        if (thousandscount > 10000) {
            int i = thousandscount / 10000;
            int i3 = (thousandscount % 10000) / 100;
            String value = "";
            // Pads the hundredths so 5 prints as "05" rather than "5", which would read as 0.5.
            if (i3 < 10) {
                value = i + ".0" + i3;
            } else {
                value = i + "." + i3;
            }
            return value + MyApplication.getInstance().getString(R.string.万);
        }
        return thousandscount + "";
    }

    /**
     * Collects every file under path recursively and sorts them from oldest to newest by
     * last-modified time. A path that is not a directory yields an empty list.
     */
    public static List<File> listFilesSortedByTime(String path) {
        List<File> list = listFilesRecursive(path, new ArrayList<File>());
        //按文件最后修改时间升序排列
        if (null != list && list.size() > 0) {
            Collections.sort(list, new Comparator<File>() {
                @Override
                public int compare(File object1, File object2) {
                    if (object1.lastModified() < object2
                            .lastModified()) {
                        return -1;
                    } else if (object1.lastModified() == object2
                            .lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        return list;
    }

    /**
     * new BigDecimal(float) takes the float's exact binary value, then rounding mode 4 (half up)
     * keeps two decimals. 1.005f is stored slightly below 1.005, so it gives 1.0, not 1.01.
     */
    public static double roundToTwoDecimals(float value) {
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(2, 4);
        return bigDecimal.doubleValue();
    }

    /**
     * Shows the shared two-button tip dialog after dismissing any previous one. Returns silently
     * for a null context or a finishing Activity. The callback gets 0 for the negative button and
     * 1 for the positive one, then the dialog closes; with a null callback the buttons just close
     * it.
     */
    public static void showTipDialog(Context context, String tip, String negative, String positive, IndexCallback callback) {
        if (null != currentDialog) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        if (null == context)
            return;
        // The cast makes any non-Activity context throw ClassCastException rather than return.
        if (((Activity) context).isFinishing()) {
            return;
        }

        currentDialog = new ConfirmDialog(context);
        currentDialog.setTitleText(context.getString(R.string.温馨提示));
        currentDialog.setMessageText(tip);
        currentDialog.setNegative(negative, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onIndex(0);
                }
                currentDialog.dismiss();
            }
        });
        currentDialog.setPositive(positive, R.drawable.bg_tip_left, R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onIndex(1);
                }
                currentDialog.dismiss();
            }
        });
        currentDialog.show();
    }

    /**
     * Drops every ";"-separated segment that starts with the sound-effect marker and rejoins the
     * rest with ";", so "a;音效1;b" gives "a;b". Input without the marker anywhere comes back
     * unchanged. Trailing empty segments are lost because split drops them.
     */
    public static String removeSoundEffectParts(String ssml) {
        if (ssml.contains("音效")) {
            String newssml = "";
            // The string is split again on every use inside the loop; each split yields the same
            // array.
            for (int i = 0; i < ssml.split(";").length; i++) {
                if (!ssml.split(";")[i].startsWith("音效")) {
                    if (StringUtil.isEmptyText(newssml)) {
                        newssml = ssml.split(";")[i];
                    } else {
                        newssml += ";" + ssml.split(";")[i];
                    }
                }
            }
            ssml = newssml;
        }
        return ssml;
    }

    /**
     * Reports through the listener whether another work may be created. For VIP users,
     * onModeChanged(1) fires while worksize exceeds userTotalCount, and onStateChanged(3) fires
     * otherwise. Others are checked against the remote "a|b" quota: the "create" tag compares the
     * cached "ai_limit" counter with a, and any other tag compares "wyc_limit" with b. Under quota
     * fires onModeChanged(1), and at or over quota fires onStateChanged(5). With a null listener
     * the call has no effect.
     */
    public static void checkUsageLimit(Context context, boolean isvip, String fromtag, int worksize, int userTotalCount, StateListener stateListener) {
        if (isvip) {
            if (worksize - userTotalCount > 0) {
                if (stateListener != null) {
                    stateListener.onModeChanged(1);
                }
            } else {
                if (stateListener != null) {
                    stateListener.onStateChanged(3);
                }
            }
        } else {
            String ainum = RemoteConfig.getInstance().getAiNum();
            // The remote value must hold at least two "|"-separated integers, or the non-create
            // path throws ArrayIndexOutOfBoundsException.
            String[] nums = ainum.split("\\|");
            if (fromtag.equals("create")) {
                // The cast assumes the cache holds an Integer under these keys; the counters are
                // only read here.
                if ((Integer) CacheStore.get(context, "ai_limit", 0) < Integer.parseInt(nums[0])) {
                    if (stateListener != null) {
                        stateListener.onModeChanged(1);
                    }
                } else {
                    if (stateListener != null) {
                        stateListener.onStateChanged(5);
                    }
                }
            } else {
                if ((Integer) CacheStore.get(context, "wyc_limit", 0) < Integer.parseInt(nums[1])) {
                    if (stateListener != null) {
                        stateListener.onModeChanged(1);
                    }
                } else {
                    if (stateListener != null) {
                        stateListener.onStateChanged(5);
                    }
                }
            }
        }
    }

    /**
     * When delay.mp3 is absent from the delay directory, runs FFmpeg to synthesize 0.1 s of mono
     * 16 kHz silence from the anullsrc source; -y lets it overwrite an existing output.
     * FFmpeg.execute runs synchronously on the calling thread.
     */
    public static void createDelayAudio() {
        String pauseName = PathConfig.delayDirPath() + "delay.mp3";
        File pauseFile = new File(pauseName);
        if (!pauseFile.exists()) {
            String command = " -f lavfi -t 0.1 -i anullsrc=16000:cl=mono -ac 1 -ar 16000 " + PathConfig.signDirPath() + "delay.mp3" + " -y";
            FFmpeg.execute(command);
        }
    }

    /**
     * Maps the sample's style string to an emotion icon, matching case exactly; a null, empty or
     * unknown style shows the default icon. The emptiness check also keeps null away from the
     * string switch, which would throw on it.
     */
    public static void setEmotionIcon(ImageView emotionIcon, AnchorDetail.SampleBean exampleBean) {
        int resourceId;
        if (!TextUtils.isEmpty(exampleBean.getStyle())) {
            switch (exampleBean.getStyle()) {
                case "calm":
                    resourceId = R.mipmap.ic_emotion_calm;
                    break;
                case "angry":
                    resourceId = R.mipmap.ic_emotion_angry;
                    break;
                case "happy":
                    resourceId = R.mipmap.ic_emotion_happy;
                    break;
                case "sad":
                    resourceId = R.mipmap.ic_emotion_sad;
                    break;
                case "disgruntled":
                    resourceId = R.mipmap.ic_emotion_disgruntled;
                    break;
                case "fearful":
                    resourceId = R.mipmap.ic_emotion_fearful;
                    break;
                case "Sports_commentary":
                    resourceId = R.mipmap.ic_emotion_news;
                    break;
                case "advertisement-upbeat":
                    resourceId = R.mipmap.ic_emotion_ad;
                    break;
                case "serious":
                    resourceId = R.mipmap.ic_emotion_serious;
                    break;
                case "affectionate":
                    resourceId = R.mipmap.ic_emotion_affectionate;
                    break;
                case "gentle":
                    resourceId = R.mipmap.ic_emotion_gentle;
                    break;
                case "assistant":
                    resourceId = R.mipmap.ic_emotion_assistant;
                    break;
                case "chat":
                    resourceId = R.mipmap.ic_emotion_chat;
                    break;
                case "fear":
                    resourceId = R.mipmap.ic_emotion_fear;
                    break;
                case "hate":
                    resourceId = R.mipmap.ic_emotion_hate;
                    break;
                case "embarrassed":
                    resourceId = R.mipmap.ic_emotion_embarrassed;
                    break;
                case "cheerful":
                    resourceId = R.mipmap.ic_emotion_cheerful;
                    break;
                case "lyrical":
                    resourceId = R.mipmap.ic_emotion_lyrical;
                    break;
                case "depressed":
                    resourceId = R.mipmap.ic_emotion_depressed;
                    break;
                case "Sports_commentary_excited":
                    resourceId = R.mipmap.ic_emotion_excited;
                    break;
                case "surprise":
                    resourceId = R.mipmap.ic_emotion_surprise;
                    break;
                case "Narration-relaxed":
                    resourceId = R.mipmap.ic_emotion_relax;
                    break;
                case "customerservice":
                    resourceId = R.mipmap.ic_emotion_customerservice;
                    break;
                case "documentary-narration":
                    resourceId = R.mipmap.ic_emotion_tell;
                    break;
                case "newscast":
                    resourceId = R.mipmap.ic_emotion_newscast;
                    break;
                default:
                    resourceId = R.mipmap.ic_emotion_default;
            }
        } else {
            resourceId = R.mipmap.ic_emotion_default;
        }
        emotionIcon.setImageResource(resourceId);
    }

    /**
     * Reads the platform "status_bar_height" dimension in pixels, or returns -1 when that resource
     * is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = -1;
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height",
                        "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources()
                    .getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to filePath, overwriting any existing file; errors
     * are only logged. Unlike saveBitmapToGallery, it leaves the media store alone.
     */
    public static void saveBitmapJpeg(Bitmap bitmap, String filePath) {
        File file = new File(filePath);
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Start-up sequence. It announces a music refresh; initialises device info, anchors and text
     * samples; resets refuse_sdcard; empties the temp root; copies the certificate file; and
     * writes the cached device_id to the id file that getDeviceIdOrGenerate reads back when the
     * cache is empty. It then announces init_sdcard. For a logged-in user, it also saves the
     * session to file, registers the user id with CryptographicUtils and announces a userinfo
     * refresh.
     */
    public static void initAppData(Context context) {
        com.hwangjr.rxbus.RxBus.get().post("refresh", new TagMessage("show_music"));
        DeviceInfo.getInstance().init();
        AnchorManager.instance();
        SamplesManager.instance().onRefresh("text");
        CacheStore.put(context, "refuse_sdcard", false);
        FileUtil.clearDirectory(PathConfig.tmpDirRootPath());
        Misc.copyCertFile(context);
        String randomDeviceId = (String) CacheStore.get(context, "device_id", "");
        FileUtil.writeTextToFile(PathConfig.randomDeviceIdPath(), randomDeviceId, false);
        com.hwangjr.rxbus.RxBus.get().post("refresh", new TagMessage("init_sdcard"));
        if (AccountSession.getInstance().isLoggedIn()) {
            AccountSession.getInstance().saveToFile();
            CryptographicUtils ex = new CryptographicUtils();
            ex.setUserId(AccountSession.getInstance().userId, context);
            com.hwangjr.rxbus.RxBus.get().post("refresh", new TagMessage("userinfo"));
        }
    }

    /**
     * Opens this app's system settings page in a new task, so any Context works. SDK 9 and above
     * use the application-details action with a package: URI; the other branch targets the older
     * settings activity by class name.
     */
    public static void openAppSettings(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }

    /**
     * Explains storage use in a two-button dialog. refuse_sdcard is set to true when the dialog
     * opens and again by either button, so every path leaves it true. Only the positive button
     * runs callback, which must not be null.
     */
    public static void showStoragePermissionDialog(final Context context, DoneCallback callback) {
        CacheStore.put(context, "refuse_sdcard", true);
        ConfirmDialog cd = new ConfirmDialog(context);
        cd.setTitleText(context.getString(R.string.使用提示));
        cd.setMessageText(context.getString(R.string.存储权限用于));
        cd.setNegative(context.getString(R.string.不同意),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CacheStore.put(context,
                                "refuse_sdcard", true);
                    }
                });
        cd.setPositive(context.getString(R.string.同意), 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheStore.put(context, "refuse_sdcard", true);
                callback.onDone();
            }
        });
        cd.show();
    }

    /**
     * Starts PermissionActivity with the tip texts and permission names as the string-list extras
     * "tips" and "permissions", passed as given.
     */
    public static void startPermissionActivity(Context context, ArrayList<String> tips, ArrayList<String> newPermissions) {
        Intent intent = new Intent();
        intent.setClass(context, PermissionActivity.class);
        intent.putStringArrayListExtra("tips", tips);
        intent.putStringArrayListExtra("permissions", newPermissions);
        context.startActivity(intent);
    }

    /**
     * Sizes a ListView to show every row without scrolling. Each row is built from the adapter and
     * measured, and the heights are summed plus one divider between each pair. For example, three
     * 50 px rows with a 2 px divider give 50·3 + 2·2 = 154. It must run after the adapter is set;
     * a null adapter leaves the view unchanged.
     */
    public static void setListViewHeightByChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes MeasureSpec.UNSPECIFIED with size 0, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Charges the first tier's price for every started block of that tier's count, rounding up.
     * With the default tiers and durasec "250", 250/100 is 2 plus one for the remainder, so 3 × 40
     * = 120. Only the first tier is used. Non-numeric parts throw NumberFormatException, and a
     * count of 0 throws ArithmeticException.
     */
    public static int calculatePrice(String priceRaw, String durasec) {
        if (StringUtil.isEmptyText(priceRaw)) {
            priceRaw = "100,40|200,80|300,120|400,160|500,200|600,240";
        }
        String[] subs = priceRaw.split("\\|");
        int price = Integer.parseInt(subs[0].split(",")[1]);
        int count = Integer.parseInt(subs[0].split(",")[0]);
        int dur = Integer.parseInt(durasec);
        return price * (dur / count + (dur % count > 0 ? 1 : 0));
    }

    /**
     * Opens the sample as a stream positioned after the 44-byte WAV header: a raw resource when
     * sampleSource is empty, otherwise the file at that path. The caller owns the stream and must
     * close it.
     */
    public static InputStream openAudioStream(String sampleSource, int sampleResId) throws IOException {
        if (StringUtil.isEmptyText(sampleSource)) {
            InputStream sampleStream = MyApplication.getInstance().getResources().openRawResource(sampleResId);
            // 44 bytes is the canonical WAV header size; a file with extra header chunks would be
            // read from inside its header.
            sampleStream.skip(44); // skip wav file header
            return sampleStream;
        }
        InputStream sampleStream = new FileInputStream(sampleSource);
        sampleStream.skip(44); // skip wav file header
        return sampleStream;
    }

    /**
     * Reads an asset as text with line breaks removed, since readLine strips them and nothing is
     * added between lines. On an I/O error it returns whatever was read so far, or "" when the
     * asset cannot be opened.
     */
    public static String readAssetText(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader in;
        try {
            AssetManager manager = context.getAssets();
            in = new BufferedReader(new InputStreamReader(manager.open(fileName)));
            while ((line = in.readLine()) != null)
                sb.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Appends every regular file under path, depth first, to the given list and returns that same
     * list. A path that is not a directory leaves the list untouched.
     */
    public static List<File> listFilesRecursive(String path, List<File> list) {
        File file = new File(path);
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            // listFiles returns null for a directory that cannot be read.
            for (File f : files) {
                if (f.isDirectory()) {
                    listFilesRecursive(f.getAbsolutePath(), list);
                } else {
                    list.add(f);
                }
            }
        }
        return list;
    }

    /**
     * Formats epoch seconds, not milliseconds, with pattern in the default time zone; an empty
     * pattern defaults to "yyyy-MM-dd HH:mm:ss". An empty timestamp returns "", and non-numeric
     * text throws NumberFormatException.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTimestamp(String timestamp, String pattern) {
        if (TextUtils.isEmpty(timestamp))
            return "";
        if (TextUtils.isEmpty(pattern))
            pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        long k = Long.valueOf(timestamp);
        String date = format.format(new Date(k * 1000));
        return date;
    }

    /**
     * The camera variant of the storage dialog: "refuse_camera" is set when the dialog opens and
     * by the negative button. The positive button only runs callback and leaves the flag as set.
     */
    public static void showCameraPermissionDialog(final Context context, DoneCallback callback) {
        CacheStore.put(context, "refuse_camera", true);
        ConfirmDialog cd = new ConfirmDialog(context);
        cd.setTitleText(context.getString(R.string.使用提示));
        cd.setMessageText(context.getString(R.string.存储权限用于打开相机进行拍照));
        cd.setNegative(context.getString(R.string.不同意), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheStore.put(context, "refuse_camera", true);
            }
        });

        cd.setPositive(context.getString(R.string.同意), 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDone();
            }
        });
        cd.show();
    }

    /**
     * Guests get the guest manager's login prompt. Everyone else goes to PreLoginActivity when the
     * cached "isWeixinInstalled" flag is true and to LoginActivity otherwise; the flag comes from
     * the cache, not from the package manager.
     */
    public static void goToLogin(Activity activity) {
        if (AccountSession.getInstance().isGuestLoggedIn()) {
            GuestLoginManager.getInstance().promptLogin(activity, false);
            return;
        }
        if ((Boolean) CacheStore.get(activity, "isWeixinInstalled", false)) {
            PreLoginActivity.start9(activity);
        } else {
            LoginActivity.startLoginActivity(activity);
        }
    }

    /**
     * Shows the shared dialog with one button that closes it and resumes the update download
     * through AppUpdater. It uses the same null-context and finishing-Activity guards as
     * showTipDialog.
     */
    public static void showUpgradeDialog(Context context) {
        if (null != currentDialog) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        if (null == context)
            return;
        if (((Activity) context).isFinishing()) {
            return;
        }

        currentDialog = new ConfirmDialog(context);
        currentDialog.setTitleText("温馨提示");
        currentDialog.setMessageText("请升级版本");
        currentDialog.setPositive("当前版本不可用,请升级版本", R.drawable.bg_tip, R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
                new AppUpdater(context).resumeDownloadDialog();
            }
        });
        currentDialog.show();
    }

    /**
     * The same column set as buildVideoContentValues, except that title and display name fall back
     * to cons when the file name is empty.
     */
    public static ContentValues buildAudioContentValues(File videoFile, long timestamp, long duration, String cons) {
        ContentValues videoValues = new ContentValues();
        videoValues.put(MediaStore.Video.Media.TITLE, StringUtil.isEmptyText(videoFile.getName()) ? cons : videoFile.getName());
        videoValues.put(MediaStore.Video.Media.DISPLAY_NAME, StringUtil.isEmptyText(videoFile.getName()) ? cons : videoFile.getName());
        videoValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        videoValues.put(MediaStore.Video.Media.DATE_TAKEN, timestamp);
        videoValues.put(MediaStore.Video.Media.DATE_MODIFIED, timestamp);
        videoValues.put(MediaStore.Video.Media.DATE_ADDED, timestamp);
        videoValues.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        videoValues.put(MediaStore.Video.Media.SIZE, videoFile.length());
        videoValues.put(MediaStore.Video.Media.DURATION, duration);
        return videoValues;
    }

    /**
     * Divides v1 by v2, rounding half up to scale digits, and returns at least least: 1 ÷ 4 at
     * scale 2 is 0.25, so with least "0.5" the result is 0.5. A negative scale throws
     * IllegalArgumentException and a zero divisor throws ArithmeticException.
     */
    public static float divideAtLeast(String v1, String v2, int scale, String least) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        BigDecimal b3 = b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP);

        BigDecimal b4 = new BigDecimal(least);
        if (b3.compareTo(b4) < 0) {
            return b4.floatValue();
        }
        return b3.floatValue();
    }

    /**
     * Divides the two counts to two decimals, adds 0.6 and formats the sum with at most two
     * decimals plus "X"; "3" and "2" give 1.5 + 0.6, shown as "2.1X". The float-to-double addition
     * can leave binary tails, which the #.## format rounds away.
     */
    public static String formatRatio(String countNum, String contentNum) {
        String s = CommonUtils.divideDecimal(countNum, contentNum, 2) + 0.6 + "";
        return formatDecimal("#.##", s) + "X";
    }

    /**
     * Replaces each ASCII control character (below 32, and 127) with a space, keeping the length
     * unchanged. Null or empty input gives "".
     */
    public static String replaceControlChars(String text) {
        if (null != text && text.length() > 0) {
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] < 32 || chars[i] == 127) {
                    chars[i] = ' ';
                }
            }
            return new String(chars);
        } else {
            return "";
        }
    }

    /**
     * Exact multiplication rounded half up; "1.5" × "1.5" at scale 1 is 2.25, giving "2.3".
     */
    public static String multiplyDecimal(String param1, String param2, int scale) {
        return new BigDecimal(param1).multiply(new BigDecimal(param2)).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 判断是否双击
     *
     * @param interval 双击间隔 ms
     * @return true是双击，false不是双击
     */
    public static boolean isDoubleClick(int interval) {
        // Every call records its own time, even when it returns false, so three quick clicks give
        // false, true, true. The first call after start compares against 0 and returns false, and
        // a clock moved backwards gives a negative gap, also false.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        if (0 < timeD && timeD < interval) {
            return true;
        }
        return false;
    }

    /**
     * A pass-through to WechatShareHelper.share2 with the same arguments.
     */
    public static void shareToPlatform(Activity activity, String weixinludan, String title, String content) {
        WechatShareHelper.share2(activity, weixinludan, title, content);
    }

    /**
     * divideAtLeast without the floor: division rounded half up to scale digits, returned as a
     * float, so long results lose precision; 2 ÷ 3 at scale 2 gives 0.67f.
     */
    public static float divideDecimal(String param1, String param2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        return new BigDecimal(param1).divide(new BigDecimal(param2), scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Writes the invite JPEG to one fixed file under external storage, overwriting the previous
     * image, then inserts it into the gallery and asks the media scanner to index it.
     */
    public static void saveInviteImage(Bitmap bitmap, Activity context, IndexCallback callback) {
        File appDir = new File(Environment.getExternalStorageDirectory(), "andpyy" + "/img/");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = "invite" + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs before the gallery insert and whether or not the write succeeded, so the caller is
        // notified even after a failed write.
        callback.onIndex(0);
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
    }

    @androidx.annotation.NonNull
    public static BaseInfo buildBaseInfo() {
        if (StringUtil.isEmptyText(DeviceInfo.getInstance().signatureSha1) || StringUtil.isEmptyText(DeviceInfo.getInstance().extraInfo)) {
            DeviceInfo.getInstance().init();
        }
        BaseInfo baseInfo = new BaseInfo();
        baseInfo.sha1 = DeviceInfo.getInstance().signatureSha1;
        baseInfo.userid = AccountSession.getInstance().userId;
        baseInfo.deviceid = AccountSession.getInstance().deviceId;
        baseInfo.sid = AccountSession.getInstance().sessionId;
        baseInfo.osid = DeviceInfo.getInstance().platform;
        baseInfo.lg = "zh_hans";
        baseInfo.df = AppConfig.sessionValue;
        baseInfo.version = "1.0";
        baseInfo.ua = StringUtil.isEmptyText(DeviceInfo.getInstance().deviceSummary) ? "1" : DeviceInfo.getInstance().deviceSummary;
        baseInfo.ap = "wifi";
        baseInfo.apiVersion = "4";
        baseInfo.appid = "andpyy";
        return baseInfo;
    }

    /**
     * get channel name
     */
    public static String getChannelName() {
        // The manifest meta-data is read only while the cached value is still "umeng". If the key
        // is missing, the value becomes null and is not read again.
        if ("umeng".equals(channelName)) {
            try {
                ApplicationInfo appInfo = MyApplication.getInstance().getPackageManager()
                        .getApplicationInfo(MyApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
                channelName = appInfo.metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return channelName;
    }

    /**
     * Builds and shows an AlertDialog whose message is the resource text followed by the
     * permission string. The positive button opens this app's settings page, and the negative one
     * just closes the dialog.
     */
    public static void showPermissionRationale(Context context, String permission) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.需要权限)
                .setMessage(context.getString(R.string.我们需要相关权限) + permission)
                .setPositiveButton(R.string.前往, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(context);
                    }
                })
                .setNegativeButton(R.string.取消, null)
                .show();
    }

    /**
     * Clears the customer-service user by setting null user info. On success, it caches "1" (no
     * user bound) and calls openCustomerService with retry + 1. A failure or exception ends the
     * attempt silently.
     */
    private static void initUnicornUser(final int retry, final Context context) {
        Unicorn.setUserInfo(null, new RequestCallback<Void>() {

            @Override
            public void onSuccess(Void v) {
                CacheStore.put(context, "UnicornId", "1");
                openCustomerService(retry + 1, context);
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    /**
     * Null-safe emptiness test.
     */
    public static <T> boolean isListEmpty(List<T> list) {
        return list == null || list.size() <= 0;
    }

    /**
     * Requests the OCR access token, returning at once after a success, and the result arrives in
     * the listener. On error it calls itself again until ocrInitRetryCount reaches 10, so there
     * are at most ten requests in a row. Because the counter is never reset, a later call after
     * that makes a single attempt with no retry.
     */
    public static void initOcr() {
        if (ocrInitialized)
            return;
        com.baidu.ocr.sdk.OCR.getInstance(MyApplication.getInstance()).initAccessToken(new com.baidu.ocr.sdk.OnResultListener<com.baidu.ocr.sdk.model.AccessToken>() {

            @Override
            public void onResult(com.baidu.ocr.sdk.model.AccessToken accessToken) {
                // 调用成功，返回AccessToken对象
                ocrInitialized = true;
            }

            @Override
            public void onError(com.baidu.ocr.sdk.exception.OCRError error) {
                // 调用失败，返回OCRError对象
                error.printStackTrace();
                // The pre-increment counts this failure before the comparison; the retry is also
                // skipped once the application instance is gone.
                if (++ocrInitRetryCount < 10 && MyApplication.getInstance() != null) {
                    initOcr();
                }
            }
        }, MyApplication.getInstance());
    }

    /**
     * The manufacturer brand string from the system build properties.
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Opens the customer-service chat after binding the user; a cached "UnicornId" of "1" means
     * nobody is bound. If a logged-in user differs from a bound id, initUnicornUser clears the
     * binding and calls back here with retry + 1. If nothing is bound or nobody is logged in, user
     * info is set and cached on success before the chat opens; a failure also goes through the
     * clear-and-retry path. If the bound id equals the user, the chat opens at once. Once retry
     * exceeds 3 it stops, so starting from 0 gives at most four rounds.
     */
    public static void openCustomerService(int retry, Context context) {
        if (retry > 3)
            return;
        String unicornId = (String) CacheStore.get(context, "UnicornId", "1");
        String userId = AccountSession.getInstance().userId;
        if (!StringUtil.isEmptyText(userId) && !unicornId.equals(userId) && !"1".equals(unicornId)) {
            initUnicornUser(retry, context);
            return;
        }
        if (unicornId.equals("1") || StringUtil.isEmptyText(userId)) {
            final YSFUserInfo userInfo = new YSFUserInfo();
            // A guest gets a fresh random UUID on every call, because the cached id is only
            // compared against a non-empty user id.
            userInfo.userId = StringUtil.isEmptyText(userId) ? UUID.randomUUID().toString() : userId;
            userInfo.authToken =
                    "auth-token-from-user-server";

            List<KFBean> list = new ArrayList<>();
            list.add(new KFBean("real_name", context.getString(R.string.app_name) + "_Android"));
            if (StringUtil.isEmptyText(userId)) {
                list.add(new KFBean(0, "account", "账号", "未登录"));
            } else {
                list.add(new KFBean(0, "account", "账号", userId));
            }
            // The extra data is a JSON list of display items: the app name and the account, with
            // the not-logged-in placeholder for guests.
            userInfo.data = JsonFileUtils.toJson(list);
            Unicorn.setUserInfo(userInfo, new RequestCallback<Void>() {

                @Override
                public void onSuccess(Void v) {
                    // The id is cached so a later call finds it equal to the logged-in user id and
                    // opens the chat directly.
                    CacheStore.put(context, "UnicornId", userInfo.userId);
                    ConsultSource source = new ConsultSource("来源页面的url", "来源页面标题", "来源扩展参数");
                    Unicorn.openServiceActivity(context, "智能客服", source);
                }

                @Override
                public void onFailed(int code) {
                    // A failed bind clears the cached id and comes back through
                    // openCustomerService with retry + 1.
                    initUnicornUser(retry, context);
                }

                @Override
                public void onException(Throwable exception) {
                    initUnicornUser(retry, context);
                }
            });
        } else {
            ConsultSource source = new ConsultSource("来源页面的url", "来源页面标题", "来源扩展参数");
            Unicorn.openServiceActivity(context, "智能客服", source);
        }
    }

    /**
     * Accepts text containing any ideograph from U+4E00 to U+9FA5, or any ASCII digit or letter.
     * Text made only of punctuation, spaces or other scripts is rejected. Null throws.
     */
    public static boolean isValidText(String content) {
        // Newlines become spaces first, because "." in String.matches does not match line
        // terminators and ".*[0-9].*" would fail on multi-line text.
        content = content.replaceAll("\n", " ").replaceAll("\r\n", " ");
        boolean hasDigit = content.matches(".*[0-9].*");
        boolean hasLetterEn = content.matches(".*[a-zA-Z].*");
        Pattern p = Pattern.compile("[一-龥]");
        Matcher m = p.matcher(content);
        if (m.find()) {
            return true;
        }
        if (!hasDigit && !hasLetterEn) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Pushes the view's content down by the status bar height; when the height is unknown, the top
     * padding is -1.
     */
    public static void setStatusBarPadding(Context context, View view) {
        int statusbarheight = CommonUtils.getStatusBarHeight(context);
        view.setPadding(0, statusbarheight, 0, 0);
    }

    /**
     * True for null or length 0; whitespace-only strings count as non-empty.
     */
    public static boolean isEmptyString(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Generates a 32-character alphanumeric id with java.util.Random, stores it as the cached
     * "device_id" and returns it. Every call makes a new id and replaces the cached one.
     */
    private static String generateDeviceId(Context context) {
        Random random = new Random();
        StringBuilder deviceId = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            deviceId.append(ALPHANUMERIC_CHARS[random.nextInt(ALPHANUMERIC_CHARS.length)]);
        }
        CacheStore.put(context, "device_id", deviceId.toString());
        return deviceId.toString();
    }

    /**
     * Reads ANDROID_ID and caches it in AppConfig.androidId; it is read again only while that
     * field is empty.
     */
    public static String getAndroidId() {
        if (StringUtil.isEmptyText(AppConfig.androidId)) {
            AppConfig.androidId = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return AppConfig.androidId;
    }

    /**
     * Asks once for consent to the payment provider's data disclosure before paying. payway 1 uses
     * the "wechat_pay_tip" flag and any other value uses "alipay_pay_tip". If the flag is set, the
     * callback gets 1 at once. Otherwise the tip dialog appears: accepting stores the flag and
     * reports 1, while declining reports 0 and stores nothing, so the dialog appears again next
     * time.
     */
    public static void checkPayAgreement(Activity activity, int payway, IndexCallback callback) {
        if (payway == 1) {
            if ((Boolean) CacheStore.get(activity, "wechat_pay_tip", false)) {
                callback.onIndex(1);
            } else {
                showTipDialog(activity,
                        "为实现让用户在" + activity.getString(R.string.app_name) + "应用中使用微信支付功能，微信会收集用户发起支付时" + activity.getString(R.string.app_name) + "应用生成的微信支付订单标识并向微信APP传输，并在用户进行支付操作后向" + activity.getString(R.string.app_name) + "应用传输本次支付是否成功的状态信息。请注意，微信支付功能由财付通支付科技有限公司（下称“财付通公司”）提供服务。如需进一步了解微信支付功能的隐私政策，请在浏览器打开以下链接进行查看：\n" +
                                " https://posts.tenpay.com/posts/18ed0968618e3db204d4931651708953.html ",
                        "不同意", "同意",
                        new IndexCallback() {
                            @Override
                            public void onIndex(final int position) {
                                if (position == 1) {
                                    CacheStore.put(activity, "wechat_pay_tip", true);
                                    callback.onIndex(1);
                                } else {
                                    callback.onIndex(0);
                                }
                            }
                        });
            }
        } else {
            if ((Boolean) CacheStore.get(activity, "alipay_pay_tip", false)) {
                callback.onIndex(1);
            } else {
                showTipDialog(activity,
                        activity.getString(R.string.app_name) + "应用中使用支付宝支付功能，为了保障您的账户和资金安全以及支付服务的安全稳定运行，同时为了履行反洗钱、反恐怖融资、反电信网络诈骗等法定义务" +
                                "，支付宝需要收集和使用您的下列个人信息：不可变更设备唯一标识、可变更设备唯一标识、基本设备信息、软件安装列表以及网络信息。为实现网络链路的选择和优化，以提升用户体验，支付宝需要收集和使用网络信息。" +
                                "如需进一步了解支付宝支付功能的隐私政策，请在浏览器打开以下链接进行查看：\n https://opendocs.alipay.com/common/02kiq3",
                        "不同意", "同意",
                        new IndexCallback() {
                            @Override
                            public void onIndex(final int position) {
                                if (position == 1) {
                                    CacheStore.put(activity, "alipay_pay_tip", true);
                                    callback.onIndex(1);
                                } else {
                                    callback.onIndex(0);
                                }
                            }
                        });
            }
        }
    }

    /**
     * True only when the whole string is 11 digits: a 1, then a digit from 3 to 9, then nine more
     * digits. Spaces, dashes or a country prefix make it fail.
     */
    public static boolean isPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        String regex = "[1][3456789]\\d{9}";
        return phone.matches(regex);
    }

    /**
     * Shows the shared dialog with one acknowledge button and no action attached. Unlike
     * showTipDialog, it does not check for a null or finishing context.
     */
    public static void showHintDialog(Activity context, String tip) {
        if (null != currentDialog) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        currentDialog = new ConfirmDialog(context);
        currentDialog.setTitleText("温馨提示");
        currentDialog.setMessageText(tip);
        currentDialog.setPositive("知道了", R.drawable.bg_tip, R.color.white, null);
        currentDialog.show();
    }

    /**
     * 截取屏幕中指定控件的位图
     *
     * @param Activity
     * @param control  需要截取的控件
     * @return 控件对应的位图
     * @throws Exception
     */
    public static Bitmap captureScreenArea(Activity Activity, View control) throws Exception {
        // Forces the decor view to re-measure with unspecified size and lay out from (0,0),
        // snapshots it through the drawing cache, then crops the control's on-screen rectangle
        // from the snapshot. The crop throws IllegalArgumentException if the control reaches past
        // the snapshot's edges.
        View right_layout = Activity.getWindow().getDecorView();
        right_layout.setDrawingCacheEnabled(true);
        right_layout.buildDrawingCache();
        right_layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        right_layout.layout(0, 0, right_layout.getMeasuredWidth(),
                right_layout.getMeasuredHeight());
        Bitmap saveBmpWholeScreen = Bitmap.createBitmap(right_layout.getDrawingCache());
        right_layout.setDrawingCacheEnabled(false);
        if (saveBmpWholeScreen != null) {
            int left = control.getWidth();
            int height = control.getHeight();
            int[] location = new int[2];
            control.getLocationOnScreen(location);
            // The control's screen coordinates match snapshot coordinates only while the decor
            // view sits at the screen's top-left corner.
            saveBmpWholeScreen = Bitmap.createBitmap(saveBmpWholeScreen, location[0],
                    location[1], left, height);
            control.setDrawingCacheEnabled(false);
        }
        return saveBmpWholeScreen;
    }

    /**
     * 判断有无网络
     *
     * @return true 有网, false 无网.
     */
    public static boolean isNetworkAvailable(Context context) {
        // True when an active network exists and reports itself available; it does not test
        // whether any server is reachable.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    /**
     * Creates only the config, images, tmp, log and sign directories, each if missing;
     * createAppDirectories builds these and the rest.
     */
    public static void createCacheDirs() {
        File configDir = new File(PathConfig.internalConfDirPath());
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        File imgDir = new File(PathConfig.imagesDirPath());
        if (!imgDir.exists()) {
            imgDir.mkdirs();
        }
        File tmpDir2 = new File(PathConfig.tmpDirPath());
        if (!tmpDir2.exists()) {
            tmpDir2.mkdirs();
        }
        File logDir = new File(PathConfig.logDirPath());
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        File signDir = new File(PathConfig.signDirPath());
        if (!signDir.exists()) {
            signDir.mkdirs();
        }
    }

    /**
     * Resolves the device id in order. First comes the hashed id from MyApplication, also written
     * to the cache. Next is the cached "device_id". Then, when MANAGE_EXTERNAL_STORAGE is granted
     * and the id file written by initAppData is valid, the file's content, which is cached again.
     * Failing all of these, a newly generated id is used.
     */
    public static String getDeviceIdOrGenerate(Context context) {
        String deviceId = MyApplication.getHashedDeviceId();
        if (StringUtil.isEmptyText(deviceId)) {
            deviceId = (String) CacheStore.get(context, "device_id", "");
            if (StringUtil.isEmptyText(deviceId)) {
                if (CommonUtils.hasPermission(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                    if (FileUtil.isValidFile(PathConfig.randomDeviceIdPath())) {
                        deviceId = FileUtil.readTextFile(PathConfig.randomDeviceIdPath());
                        CacheStore.put(context, "device_id", deviceId);
                    } else {
                        deviceId = generateDeviceId(context);
                    }
                } else {
                    deviceId = generateDeviceId(context);
                }
            }
        } else {
            CacheStore.put(context, "device_id", deviceId);
        }
        return deviceId;
    }

    /**
     * A generic consent dialog: declining sets the cache flag named by permissionKey to true, and
     * agreeing runs callback without touching the flag. Tapping outside does not close it.
     */
    public static void showUsageTipDialog(final Context context, String declare, String permissionKey, DoneCallback callback) {
        ConfirmDialog cd = new ConfirmDialog(context);
        cd.setTitleText("使用提示");
        cd.setMessageText(declare);
        cd.setNegative("不同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheStore.put(context, permissionKey, true);
            }
        });
        cd.setPositive("同意", 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDone();
            }
        });
        cd.setCanceledOnTouchOutside(false);
        cd.show();
    }

    /**
     * Like showStoragePermissionDialog, but with caller-supplied text and fixed labels.
     * refuse_sdcard is set on open and on decline, and agreeing only runs callback.
     */
    public static void showSdcardTipDialog(final Context context, String declare, DoneCallback callback) {
        CacheStore.put(context, "refuse_sdcard", true);
        ConfirmDialog cd = new ConfirmDialog(context);
        cd.setTitleText("使用提示");
        cd.setMessageText(declare);
        cd.setNegative("不同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheStore.put(context, "refuse_sdcard", true);
            }
        });
        cd.setPositive("同意", 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDone();
            }
        });
        cd.show();
    }

    /**
     * Hides the soft keyboard for view's window 100 ms later. Posting through the decor view runs
     * the work on the UI thread, and the context must be an Activity for the cast.
     */
    public static void hideKeyboardDelayed(Context context, View view) {
        ((Activity) context).getWindow()
                .

                        getDecorView()

                .

                        postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            InputMethodManager imm = (InputMethodManager) context
                                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                                            if (imm != null) {
                                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                            }
                                        }
                                    }

                        , 100);
    }

    /**
     * Reports whether initOcr has succeeded and shows a toast when it has not; it does not start
     * initialisation itself.
     */
    public static boolean isOcrReady() {
        if (!ocrInitialized) {
            ToastUtil.showToast(MyApplication.getInstance()
                    , "拍照朗读初始化失败");
        }
        return ocrInitialized;
    }

    /**
     * On Lollipop and later it clears translucency and lets content draw under a transparent
     * status bar with stable layout insets. On KitKat it sets translucent status and navigation
     * bars instead, and earlier versions are left unchanged. Content then usually needs top
     * padding, as setStatusBarPadding gives.
     */
    public static void setStatusBarTransparent(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.

                    getWindow();
            window.

                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView()

                    .

                            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View
                                    .

                                            SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.

                    FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * The record-permission variant: "refuse_record" is set on open and by declining, and agreeing
     * only runs callback.
     */
    public static void showRecordPermissionDialog(Context context, DoneCallback callback) {
        CacheStore.put(context, "refuse_record", true);
        ConfirmDialog cd = new ConfirmDialog(context);
        cd.setTitleText(context.getString(R.string.使用提示));
        cd.setMessageText(context.getString(R.string.录音权限用于记录声音));
        cd.setNegative(context.getString(R.string.不同意), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheStore.put(context, "refuse_record", true);
            }
        });

        cd.setPositive(context.getString(R.string.同意), 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDone();
            }
        });
        cd.show();
    }

    /**
     * An Activity counts as alive while not finishing, a Service while isServiceRunning finds its
     * class, and an Application always. Null and other contexts, such as a ContextWrapper around
     * an Activity, return false.
     */
    public static boolean isContextAlive(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    return true;
                }
            } else if (context instanceof Service) {
                if (isServiceRunning(context, context.getClass().getName())) {
                    return true;
                }
            } else if (context instanceof Application) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes a fixed list of ASCII and full-width punctuation, newlines, and ordinary, no-break
     * and ideographic spaces, then turns remaining control characters into spaces. The
     * replacements run in order, so each pattern sees the output of the earlier ones. A full-width
     * dollar becomes an ASCII "$" instead of being removed. Any exception, such as null input,
     * returns the string as far as it got.
     */
    public static String removeSpecialChars(String orgi) {
        try {
            orgi = orgi.replaceAll("\n", "");
            orgi = orgi.replaceAll("｀", "");
            orgi = orgi.replaceAll("～", "");
            orgi = orgi.replaceAll("！", "");
            orgi = orgi.replaceAll("@", "");
            orgi = orgi.replaceAll("＃", "");
            // "$" must be escaped in a replacement string
            orgi = orgi.replaceAll("＄", "\\$");
            orgi = orgi.replaceAll("……", "");
            orgi = orgi.replaceAll("&", "");
            orgi = orgi.replaceAll("＊", "");
            orgi = orgi.replaceAll("（", "");
            orgi = orgi.replaceAll("）", "");
            orgi = orgi.replaceAll("＋", "");
            orgi = orgi.replaceAll("—", "");
            orgi = orgi.replaceAll("[：]", "");
            orgi = orgi.replaceAll("？", "");
            orgi = orgi.replaceAll("／", "");
            orgi = orgi.replaceAll("｜", "");
            orgi = orgi.replaceAll("[《]", "");
            orgi = orgi.replaceAll("[》]", "");
            orgi = orgi.replaceAll("[；]", "");
            orgi = orgi.replaceAll("[。]", "");
            orgi = orgi.replaceAll("。", "");
            orgi = orgi.replaceAll("？", "");
            orgi = orgi.replaceAll("、", "");
            orgi = orgi.replaceAll("，", "");
            orgi = orgi.replaceAll("~", "");
            orgi = orgi.replaceAll("!", "");
            orgi = orgi.replaceAll(",", "");
            orgi = orgi.replaceAll("\\?", "");
            orgi = orgi.replaceAll("@", "");
            orgi = orgi.replaceAll("#", "");
            orgi = orgi.replaceAll("&", "");
            orgi = orgi.replaceAll("/^", "");
            orgi = orgi.replaceAll("[:]", "");
            orgi = orgi.replaceAll("[?]", "");
            orgi = orgi.replaceAll("[*]", "");
            orgi = orgi.replaceAll("[(]", "");
            orgi = orgi.replaceAll("[)]", "");
            orgi = orgi.replaceAll("[-]", "");
            orgi = orgi.replaceAll("[+]", "");
            orgi = orgi.replaceAll("[|]", "");
            orgi = orgi.replaceAll("[<]", "");
            orgi = orgi.replaceAll("[>]", "");
            orgi = orgi.replaceAll("[;]", "");

            // Spaces are removed before replaceControlChars runs, so tabs and other control
            // characters come back as spaces in the result.
            orgi = orgi.replaceAll(" ", "");
            orgi = orgi.replaceAll("\u00A0", "");
            orgi = orgi.replaceAll("\u3000", "");

            orgi = replaceControlChars(orgi);
        } catch (Exception e) {

        }
        return orgi;
    }

    /**
     * Reads the whole file with line breaks dropped. With a non-empty token, the text is decrypted
     * by DesCipher.decryptMy using that token. Returns "" on any failure, including a missing file
     * or a decryption error.
     */
    public static String readFileContent(String filePath, String token) {
        String result = "";
        try {
            StringBuilder sb = new StringBuilder();
            File file = new File(filePath);
            InputStream instream = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            while ((line = buffreader.readLine()) != null) {
                sb.append(line);
            }
            instream.close();
            if (!StringUtil.isEmptyText(token)) {
                result = DesCipher.decryptMy(sb.toString(), token);
            } else {
                result = sb.toString();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * A fixed binary literal; every call returns the same value.
     */
    public static int getFixedCode() {
        return 0b100001;
    }

    /**
     * Quality rises with size: under 1000 gives 70, under 5000 gives 80, under 10000 gives 85, and
     * anything larger gives 90. Negative sizes fall in the first band.
     */
    public static int getJpegQuality(int size) {
        if (size < 1000)
            return 70;
        if (size < 5000)
            return 80;
        if (size < 10000)
            return 85;
        return 90;
    }

    /**
     * A formula shaped like calculateChunkCount's but from a known duration. A ratio of 0 becomes
     * 1, and a duration shorter than one chunk gives 1. Otherwise the result is (durationMs −
     * 1000·offsetSec − 1000·ratio + 1000·sampleRate) / (chunkMs + 1000·sampleRate), truncated. For
     * example, chunk 2000, duration 10000, offset 0, sampleRate 1 and ratio 1 give 10000 / 3000 =
     * 3.
     */
    public static int estimateSegmentCount(long chunkMs, long durationMs, float offsetSec, float sampleRate, float ratio) throws IOException {
        if (ratio == 0) {
            ratio = 1f;
        }
        if (durationMs < chunkMs) {
            return 1;
        } else {
            sampleRate = sampleRate * 1000;
            return (int) ((durationMs - offsetSec * 1000 - ratio * 1000 + sampleRate) / (chunkMs + sampleRate));
        }
    }

    /**
     * Always returns false.
     */
    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Bands: under 1000 gives 10, under 5000 gives 20, under 10000 gives 30, under 15000 gives 40,
     * and 15000 or more gives 15.
     */
    public static int getSpeedLimit(int importance) {
        if (importance < 1000)
            return 10;
        if (importance < 5000)
            return 20;
        if (importance < 10000)
            return 30;
        if (importance < 15000)
            return 40;
        return 15;
    }
}

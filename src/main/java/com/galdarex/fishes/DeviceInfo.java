/*
 * Gathers app and device attributes into one shared object whose public fields stay unset until
 * init runs. MyApplication.initAnalytics calls init and then copies these fields into the
 * analytics SDK's device record. Each init call reads the version, display size, install
 * identifier, user agent, channel and signing-certificate hashes again.
 */
package com.galdarex.fishes;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.prefs.SignatureUtil;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.share.ShareSigner;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DisplayHelper;

public class DeviceInfo {

    private static DeviceInfo instance;
    public String appVersion;
    public String userAgent;
    public String installSource;
    public String appChannel;
    public String language;
    public String deviceSummary;
    public String platform;
    public String signatureSha1="";
    public String signatureMd5;
    public String extra;
    public String extraInfo="";

    //获取版本名称
    private String getAppVersionName() {
        // Stays null when the package manager cannot find this package, so appVersion can be null.
        String versionName = null;
        try {
            String pkName = MyApplication.getInstance().getPackageName();
            PackageManager packageManager = MyApplication.getInstance().getPackageManager();
            // PackageInfo对象保存着所有清单文件的信息
            PackageInfo packageInfo = packageManager.getPackageInfo(pkName,0);
            versionName = packageInfo.versionName;
        } catch  (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static DeviceInfo getInstance(){
        if(instance == null){
            instance = new DeviceInfo();
        }
        return instance;
    }

    public void init(){
        platform = "android";

        language = "zh_hans";

        appVersion = getAppVersionName();

        // Pipe-joined brand, product, model and OS release, then width*height, e.g.
        // "brand|product|model|13|1080*2400".
        deviceSummary = "" + Build.BRAND + "|" + Build.PRODUCT + "|" + Build.MODEL+"|"+Build.VERSION.RELEASE+"|"+ DisplayHelper.getScreenWidth(MyApplication.getInstance())+
        "*"+ DisplayHelper.getScreenHeight(MyApplication.getInstance());

        // A logged-in session's stored device id takes precedence; otherwise CommonUtils reads or
        // generates one for the device.
        if(AccountSession.getInstance().isLoggedIn()) {
            installSource = AccountSession.getInstance().deviceId;
        }else {
            installSource = CommonUtils.getDeviceIdOrGenerate(MyApplication.getInstance());
        }

        // API 17 added the static getDefaultUserAgent; older releases need a WebView instance to
        // read the string.
        if (Build.VERSION.SDK_INT >= 17) {
            userAgent = WebSettings.getDefaultUserAgent(MyApplication.getInstance());
        } else {
            userAgent = new WebView(MyApplication.getInstance()).getSettings().getUserAgentString();
        }


        appChannel =CommonUtils.getChannelName();

        // Both hashes come from the first signing certificate: SHA-1 via SignatureUtil with
        // whitespace trimmed, and MD5 as a hex string of the certificate bytes.
        signatureSha1 = SignatureUtil.getFirstSignatureHash(MyApplication.getInstance(), MyApplication.getInstance().getPackageName(), "SHA1").trim();
        signatureMd5=ShareSigner.md5Hex(SignatureUtil.getSignatures(MyApplication.getInstance(), MyApplication.getInstance().getPackageName())[0].toByteArray());
    }
}

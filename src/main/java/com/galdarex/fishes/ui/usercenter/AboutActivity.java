/*
 * Drives the settings "about" screen: it fills in the title and version line, decides which
 * optional rows are visible, then routes every bound click through one switch. That switch opens
 * other screens, opens help pages built from a configurable backend URL, or shows a toast. A
 * hidden gesture keeps a sliding window of logo tap times and shows the channel name when three
 * taps land within one second. Static helpers check whether a package is installed and open a
 * store's details page, trying a fixed list of store packages in priority order.
 */
package com.galdarex.fishes.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.galdarex.fishes.R;
import com.galdarex.fishes.AppConfig;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DebugLog;
import com.galdarex.fishes.personal.PersonalActivity;
import com.galdarex.fishes.ui.main.BaseActivity;

import text.util.log.TtsLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: setting- about
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned by AboutActivity_ViewBinding, which also attaches click listeners to mLogLl,
     * mPublicityLl and mThirdPartLl; unbind sets all six back to null.
     */
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_version_num_tv)
    TextView mVersionNumTv;
    @BindView(R.id.m_log_ll)
    LinearLayout mLogLl;
    @BindView(R.id.m_publicity_ll)
    LinearLayout mPublicityLl;
    @BindView(R.id.m_third_part_ll)
    LinearLayout mThirdPartLl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }


    private void resetTapState() {
    }

    //判断应用是否已经安装
    public static boolean isAppInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        int i = 0;
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        List<String> packages_list = new ArrayList<>();
        if (packs != null) {
            for (; i < packs.size(); i++) {
                PackageInfo p = packs.get(i);
                packages_list.add(p.packageName);
            }
        }
        return packages_list.contains(packagename);
    }

    /**
     * Stores are tried in the order written, and the details page for this app's package opens in
     * the first one installed; later stores are not checked, and when none is installed nothing
     * happens.
     */
    private void openMarket() {
        //腾讯应用宝
        if (isAppInstalled(this, "com.tencent.android.qqdownloader")) {
            openAppStore(AboutActivity.this, "com.galdarex.fishes", "com.tencent.android.qqdownloader");
        }
        //华为应用商店
        else if (isAppInstalled(this, "com.huawei.appmarket")) {
            openAppStore(AboutActivity.this, "com.galdarex.fishes", "com.huawei.appmarket");
        }
        //vivo应用商店
        else if (isAppInstalled(this, "com.bbk.appstore")) {
            openAppStore(AboutActivity.this, "com.galdarex.fishes", "com.bbk.appstore");

        }
        //OPPO应用商店
        else if (isAppInstalled(this, "com.oppo.market")) {
            openAppStore(AboutActivity.this, "com.galdarex.fishes", "com.oppo.market");
        }
        //三星应用商店
        else if (isAppInstalled(this, "com.sec.android.app.samsungapps")) {
            openAppStore(AboutActivity.this, "com.galdarex.fishes", "com.sec.android.app.samsungapps");
        }
        //小米商店
        else if (isAppInstalled(this, "com.xiaomi.market")) {
            openAppStore(AboutActivity.this, "com.galdarex.fishes", "com.xiaomi.market");
        }
        //360手机助手
        else if (isAppInstalled(this, "com.qihoo.appstore")) {
            openAppStore(AboutActivity.this, "com.galdarex.fishes", "com.qihoo.appstore");
        }
        //百度手机助手
        else if (isAppInstalled(this, "com.baidu.appsearch")) {
            openAppStore(AboutActivity.this, "com.galdarex.fishes", "com.baidu.appsearch");
        }
        // 豌豆荚
        else if (isAppInstalled(this, "com.wandoujia.phoenix2")) {
            openAppStore(AboutActivity.this, "com.galdarex.fishes", "com.wandoujia.phoenix2");
        }//淘宝应用市场
        else if (isAppInstalled(this, "com.taobao.appcenter")) {
            openAppStore(AboutActivity.this, "com.galdarex.fishes", "com.taobao.appcenter");
        }//安卓市场
        else if (isAppInstalled(this, "com.hiapk.marketpho")) {
            openAppStore(AboutActivity.this, "com.galdarex.fishes", "com.hiapk.marketpho");
        }//安智市场
        else if (isAppInstalled(this, "cn.goapk.market")) {
            openAppStore(AboutActivity.this, "com.galdarex.fishes", "cn.goapk.market");
        }
    }

    int clickCount = 0;
    final int tapCount = 3;
    /**
     * Sliding window of the uptime, in milliseconds, of the last tapCount logo taps, with the
     * oldest at index 0; slots not yet filled hold 0.
     */
    long[] tapTimestamps = new long[tapCount];//3次点击

    //打开APP应用商店
    public static void openAppStore(Context context, String appPkg, String marketPkg) {
        try {
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Each call records one tap: the shift drops the oldest time and the newest is stored last,
     * and the gesture fires when the oldest kept tap is no older than limitTime. With limitTime
     * 1000, taps at 5000, 5300 and 5800 leave [5000, 5300, 5800], and 5000 >= 5800 - 1000, so it
     * fires; taps at 5000, 5600 and 6200 give 5000 < 5200, so nothing happens.
     */
    private void checkRapidTaps(final int tapCount, long limitTime) {
        //数组左移一位，丢弃最早的点击时间
        System.arraycopy(tapTimestamps, 1, tapTimestamps, 0, tapTimestamps.length - 1);
        //存入当前点击时间到最后一个位置
        tapTimestamps[tapTimestamps.length - 1] = SystemClock.uptimeMillis();
        //最早记录的点击发生在限定时间之内
        if (tapTimestamps[0] >= (SystemClock.uptimeMillis() - limitTime)) {
            //在限定时间内连续快速点击

            //触发后将tapTimestamps清空。
            tapTimestamps = new long[tapCount];
            Toast.makeText(this, CommonUtils.getChannelName(),
                    Toast.LENGTH_SHORT).show();
            resetTapState();
        }
    }


    @Override
    protected void initView() {
        mTitleTv.setText(R.string.about);
        CommonUtils.setStatusBarPadding(this, mRootLl);
        mVersionNumTv.setText(getVersionText());
        TtsLogger.error("about", "df==" + CommonUtils.getChannelName());

        // The log row, and so its case in onClick, is reachable only while DebugLog.enabled is
        // set.
        if (DebugLog.enabled) {
            mLogLl.setVisibility(View.VISIBLE);
        } else {
            mLogLl.setVisibility(View.GONE);
        }

        // The publicity row shows for one sessionValue only; equals is called on the literal, so a
        // null sessionValue just hides the row.
        if ("oppo".equals(AppConfig.sessionValue)) {
            mPublicityLl.setVisibility(View.VISIBLE);
        } else {
            mPublicityLl.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the about_ver_prefix text, a space and the installed versionName. If the package
     * lookup throws, the stack trace is printed and the about_ver_get_fail text is returned
     * instead.
     */
    public String getVersionText() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            return getString(R.string.about_ver_prefix) + " " + pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getString(R.string.about_ver_get_fail);
    }

    @OnClick({R.id.m_back_iv, R.id.m_eva_ll, R.id.m_contact_ll, R.id.m_version_ll,
            R.id.m_feedback_ll, R.id.m_log_ll, R.id.m_privacy_ll, R.id.m_user_statement_ll,
            R.id.m_personal_ll, R.id.m_publicity_ll, R.id.logo, R.id.icp_tv, R.id.m_third_part_ll})
    @Override
    public void onClick(View view) {
        // One Intent is created up front and used only by the cases that call setClass on it; the
        // other cases leave it untouched.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.logo:
                // Fires when three logo taps fall within 1000 ms, as checkRapidTaps works out.
                checkRapidTaps(tapCount, 1000);
                break;
            case R.id.m_back_iv: {
                finish();
                break;
            }
            case R.id.m_eva_ll: {
                intent.setClass(this, EvaActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.m_contact_ll: {
                intent.setClass(this, ContactActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.m_feedback_ll: {
                intent.setClass(this, FeedBackActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.m_personal_ll: {
                intent.setClass(this, PersonalActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.m_log_ll: {
                intent.setClass(this, LogActivity.class);
                startActivity(intent);
                resetTapState();
                break;
            }

            case R.id.m_version_ll: {
                // The message is fixed; no version lookup or update check is made.
                showToast("已是最新版");
                break;
            }

            case R.id.m_privacy_ll:
                // The base URL comes from the fishes.backend system property, falling back to the
                // literal default when it is unset; the path and query are appended exactly as
                // written.
                HelpActivity.startWithTitle(this, getString(R.string.app_name) + getString(R.string.隐私政策), System.getProperty("fishes.backend", "http://www.app-docs.example") + "/newapp/default/#/pages/privacy/xz/privacy?app=配音鱼&abb=示例网络&c=示例网络有限公司&type=py&appid=YOUR_APP_ID");
                break;
            case R.id.m_user_statement_ll:
                HelpActivity.startWithTitle(this, getString(R.string.用户服务条款), System.getProperty("fishes.backend", "http://www.app-docs.example") + "/newapp/default/#/?app=配音鱼&abb=示例网络&c=示例网络有限公司&type=py");
                break;
            case R.id.m_publicity_ll:
                startActivity(new Intent(this, PublicityActivity.class));
                break;
            case R.id.icp_tv:
                HelpActivity.startWithTitle(this, "ICP备案", "https://beian.miit.gov.cn/#");
                break;
            case R.id.m_third_part_ll:
                HelpActivity.startWithTitle(this, "第三方共享SDK", System.getProperty("fishes.backend", "https://www.app-docs.example") + "/newapp/default/#/pages/thirdParty/py?app=配音鱼&c=示例网络有限公司&type=py&abb=示例网络&appid=YOUR_APP_ID");
                break;
            // Ids not listed above are ignored.
            default:
                break;
        }
    }
}

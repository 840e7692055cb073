/*
 * Runs process-wide setup and tracks activity lifecycle state. onCreate does lightweight setup: a
 * consent reset on a version change, logging, toasts, the request manager and the crypto helper.
 * init does the heavier SDK and analytics setup once and registers this class for activity
 * callbacks. Those callbacks keep a list of started activities for restartApp, count started
 * activities to tell foreground from background, and arm a timer that marks a long stay in the
 * background.
 */
package com.galdarex.fishes;

import lib.log.core.Logger;

import app.prefs.CacheStore;
import app.prefs.CrashHandler;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.fenvero.common.SdkManager;
import com.fenvero.jni.curl.utils.CryptographicUtils;
import com.galdarex.fishes.LiliIlll.EncodeUtils;
import com.galdarex.fishes.LiliIlll.GravityTracker;
import com.galdarex.fishes.api.request.RequestManagerHolder;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.bl.bizinterface.model.PersonalInfo;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.personal.PersonalInfoCache;
import com.galdarex.fishes.tracking.AdTrackerHelper;
import com.galdarex.fishes.ui.main.SplashActivity;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.GlideImageLoader;
import com.galdarex.fishes.util.Md5Utils;
import com.galdarex.fishes.api.util.UnicornEventHandler;
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.event.EventProcessFactory;
import com.qiyukf.unicorn.api.event.SDKEvents;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.tencent.tauth.Tencent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.socialize.PlatformConfig;
import text.util.chars.StringUtil;

import tech.oom.idealrecorder.IdealRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Application entry point: initializes the SDKs and keeps track of the
 * started activities so that the whole app can be restarted.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks{
    private static final String TAG = MyApplication.class.getSimpleName();

	private static MyApplication instance;
    private boolean initialized;
    public static boolean isDebug= false;
    
    public static Activity currentActivity;
    public static String oaid;
    public static String deviceId;


    /**
     * On Android 11 (R) and later the initiating installer from getInstallSourceInfo is used, and
     * earlier releases use getInstallerPackageName. Either may be null, and on any exception the
     * exception message is returned in place of a package name.
     */
    public static String getInstallerPackage() {
        try {
            PackageManager manager = MyApplication.getInstance().getPackageManager();
            String packageName = MyApplication.getInstance().getPackageName();
            String installerPackageName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installerPackageName = manager.getInstallSourceInfo(packageName).getInitiatingPackageName();
            } else {
                installerPackageName = manager.getInstallerPackageName(packageName);
            }
            return installerPackageName;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Appends a timestamped OAID entry to the list cached under oaidPrefKey, then sets the static
     * deviceId.
     */
    private void saveOaidRecord() {
        List<PersonalInfo> list = PersonalInfoCache.getInstance().loadPersonalInfo(PersonalInfoCache.oaidPrefKey);
        PersonalInfo personalInfo = new PersonalInfo();
        personalInfo.time = CommonUtils.formatTimestamp("" + System.currentTimeMillis() / 1000, "yyyy年MM月dd日  HH:mm:ss");
        personalInfo.content = oaid;
        personalInfo.timestamp = "" + System.currentTimeMillis();
        list.add(personalInfo);
        PersonalInfoCache.getInstance().savePersonalInfo(PersonalInfoCache.oaidPrefKey, list);
        if (!StringUtil.isEmptyText(oaid)) {
            // OAIDs over 50 characters are replaced by Md5Utils.md5Padded of the value, so a
            // 64-character OAID becomes its hash while a 36-character one is used as is. The
            // result is also handed to cryptoUtils.
            if (oaid.length() > 50) {
                deviceId = Md5Utils.md5Padded(oaid);
            } else {
                deviceId = oaid;
            }
            cryptoUtils.setDeviceId(deviceId);
        }
    }

    private YSFOptions buildUnicornOptions() {
        YSFOptions options = new YSFOptions();
        StatusBarNotificationConfig statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.statusBarNotificationConfig = statusBarNotificationConfig;
        SDKEvents sdkEvents = new SDKEvents();
        // The factory supplies a UnicornEventHandler only for event type 5 and returns null for
        // every other type.
        sdkEvents.eventProcessFactory = new EventProcessFactory() {
            @Override
            public UnicornEventBase eventOf(int eventType) {
                switch (eventType) {
                    case 5:
                        return new UnicornEventHandler(MyApplication.getInstance());
                    default:
                        return null;
                }
            }
        };
        options.sdkEvents = sdkEvents;
        return options;
    }

    /**
	 * Create activity management pile
	 */
	private List<Activity> activityStack;

	/**
	 * The framework constructs the Application, so this assignment makes getInstance return the
	 * real instance from then on.
	 */
	public MyApplication() {
		instance = this;
	}

	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}
    CryptographicUtils cryptoUtils;

	@Override
    public void onCreate() {
		super.onCreate();
        // The stored "version" defaults to 0 when absent. When it is below
        // CommonUtils.getFixedCode, the consent flag and "uminit" are reset to false and empty
        // before enableFlag reads the flag.
        int version = (int) CacheStore.get(this,"version", 0);
        if(version< CommonUtils.getFixedCode()) {
            CacheStore.put(this, "agree_permission", Boolean.FALSE);
            CacheStore.put(this, "uminit", "");
        }
        AppConfig.sessionValue = CommonUtils.getChannelName();
        // Read after the possible reset above, so a version change always yields false here.
        AppConfig.enableFlag = (boolean)CacheStore.get(this,"agree_permission",Boolean.FALSE);
        //logger
        Logger.init(false,"KLog");
        //toast
        com.hjq.toast.Toaster.init(this);
        com.hjq.toast.Toaster.setDebugMode(false);
        com.hjq.toast.Toaster.setStyle(new com.hjq.toast.style.WhiteToastStyle());

        RequestManagerHolder.INSTANCE.initialize(this);
        // cryptoUtils must exist before saveOaidRecord runs, since that method calls setDeviceId
        // on it.
        cryptoUtils= new CryptographicUtils();
        cryptoUtils.initAppinfo("1", "baidu", "1", "", this);
	}

    public boolean isInForeground() {
        return this.activeActivityCount > 0;
    }

    public static String getTrackerClientId(){
        GravityTracker gravityTracker = GravityTracker.getInstance(true);
        return gravityTracker.getClientId();
    }

    private void initAnalytics(){
        // DeviceInfo.init must run first because it fills every DeviceInfo field copied below.
        DeviceInfo.getInstance().init();
        com.fenvero.common.deviceinfo.DeviceInfo deviceInfo = new com.fenvero.common.deviceinfo.DeviceInfo();
        deviceInfo.setSha1(DeviceInfo.getInstance().signatureSha1);
        deviceInfo.setDf(AppConfig.sessionValue);
        deviceInfo.setUserId(AccountSession.getInstance().userId);
        deviceInfo.setSid(AccountSession.getInstance().sessionId);
        deviceInfo.setDeviceId(DeviceInfo.getInstance().installSource);
        deviceInfo.setOsId(DeviceInfo.getInstance().platform);
        deviceInfo.setLg(DeviceInfo.getInstance().language);
        deviceInfo.setVersion(DeviceInfo.getInstance().appVersion);
        deviceInfo.setUa(DeviceInfo.getInstance().deviceSummary);
        deviceInfo.setAp("wifi");
        deviceInfo.setAppId("YOUR_SDK_APP_ID");
        deviceInfo.setUag(DeviceInfo.getInstance().userAgent);
        deviceInfo.setAppKey("");
        deviceInfo.setManufacturer("");
        deviceInfo.setToken("");
        deviceInfo.setEnabled(false);
        try {
            // The ad tracker id is looked up only when no token is cached yet; a failure is logged
            // and leaves the track id unset.
            if(StringUtil.isEmptyText(AppConfig.currentToken))AppConfig.currentToken = AdTrackerHelper.getAdTrackerId("com.galdarex.fishes");
            deviceInfo.setTrackId(AppConfig.currentToken);
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
        deviceInfo.setChannel(RemoteConfig.getInstance().getAdUrl());

        SdkManager.getInstance().setOaidAndConfig("YOUR_SDK_APP_ID", deviceInfo);
        // The listener stores the OAID in the static field and, when it is non-empty, records it
        // and derives deviceId through saveOaidRecord.
        SdkManager.getInstance().fetchOaid(this, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                MyApplication.oaid = oaid;
                Logger.log("oaid:: " + oaid);
                if (!StringUtil.isEmptyText(oaid)) {
                    saveOaidRecord();
                }
            }
        });
        // The Android ID and its padded MD5 are set on the record after it has been passed to the
        // SDK; an empty ID gives an empty MD5 field.
        deviceInfo.setAndroidId(AppConfig.getAndroidId());
        if (StringUtil.isEmptyText(AppConfig.getAndroidId())) {
            deviceInfo.setAndroidIdMd5("");
        } else {
            deviceInfo.setAndroidIdMd5(Md5Utils.md5Padded(AppConfig.getAndroidId()));
        }
    }

    public static String getHashedDeviceId(){
        return deviceId;
    }
    /**
     * Returns the OAID held in the SDK config, or "-1" after logging when that lookup throws.
     */
    public static String getDeviceToken() {
        try{
            return SdkManager.getInstance().getConfig().getOaid();
        }catch (Exception e){
            Logger.log(e.getMessage());
        }
        return "-1";
    }

	/**
	 * Removes the destroyed activity so restartApp does not try to finish it.
	 */
	@Override
	public void onActivityDestroyed(Activity activity) {
		// Pop the stack activity
		activityStack.remove(activity);
	}

	/**
	 *
	 * Added activity to the stack
	 * @param activity
	 * activity
	 */
	@Override
	public void onActivityStarted(Activity activity) {
		// Add Activiti to the stack
		if (!activityStack.contains(activity)) activityStack.add(activity);
        activeActivityCount++;
        // Returning to the foreground cancels a pending background timer, so timedOut only becomes
        // true if no activity starts within the delay.
        if(backgroundTimer!=null){
            backgroundTimer.cancel();
            backgroundTimer = null;
        }
        // A refresh flagged through setNeedsRefresh triggers one remote config request on the next
        // activity start and is then cleared.
        if(needsRefresh){
            RemoteConfig.getInstance().requestConfig(null);
            needsRefresh = false;
        }

	}

	@Override
	public void onActivityStopped(Activity activity) {
	    activeActivityCount--;
	    // When the last started activity stops, the app is in the background. BackgroundTimerTask
	    // is scheduled after RemoteConfig's splash ad refresh time, and timedOut is reset. Because
	    // onActivityStarted cancels and nulls the timer, a new Timer is created here for each
	    // background period after the first.
	    if(activeActivityCount==0){
            if(backgroundTimer==null){
                backgroundTimer = new Timer();
            }
            backgroundTimer.schedule(new BackgroundTimerTask(),RemoteConfig.getInstance().getSplashAdRefreshTime());
            timedOut = false;
        }
	}
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityTracker.getInstance().setCurrentActivity(activity);
    }

    @Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	/**
	 * Finishes all activities, relaunches the splash screen and kills the process.
	 */
	public void restartApp() {
        // Each tracked activity and its task affinity are finished before the splash screen is
        // started.
        try {
			if(activityStack!=null && activityStack.size()>0){
				for (Activity activity : activityStack) {
					activity.finishAffinity();
					activity.finish();
				}
			}
			activityStack.clear();
			Intent intent = new Intent(this, SplashActivity.class);
			// NEW_TASK is needed because the activity is started from the application context, not
			// from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// The process is killed right after the start request, so the splash screen runs in a
			// fresh process with all static fields back at their initial values.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    public void init() {
        // initialized is set only at the end, so a call that throws part way leaves it false and a
        // later call runs every step again.
        if (initialized) return ;
        EncodeUtils.init(this);
        CrashHandler.getInstance().init(getInstance());
        // Initialize the Qiyu customer service SDK
        Unicorn.init(this, "YOUR_QIYU_APP_KEY", buildUnicornOptions(), new GlideImageLoader(this));
        // The list is created before registerActivityLifecycleCallbacks, so the callbacks that add
        // to and remove from it never see it null.
        activityStack = new ArrayList<Activity>();
        //Strict mode
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        //Monitor the lifecycle of the activity
        registerActivityLifecycleCallbacks(this);
        CommonUtils.setupRefreshCreators();
        // preInit
        UMConfigure.preInit(this,"YOUR_UMENG_APP_KEY",CommonUtils.getChannelName());

        IdealRecorder.getInstance().init(getInstance());


        initAnalytics();
        initialized = true;
    }
    /**
     * EncodeUtils.attach runs before the base context is attached, and its failure is only
     * printed. MultiDex.install follows super because it needs the attached base context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            EncodeUtils.attach();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }

    public void initUmeng(){
        // Runs only while the analytics SDK reports itself uninitialized. It submits the policy
        // grant, turns off IMSI, IMEI and ICCID collection, initializes with the channel name, and
        // configures the sharing platforms and their file provider.
        if(!UMConfigure.getInitStatus()) {
            UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
            UMConfigure.enableImsiCollection(false);
            UMConfigure.enableImeiCollection(false);
            UMConfigure.enableIccidCollection(false);
            UMConfigure.init(getApplicationContext(), "YOUR_UMENG_APP_KEY", CommonUtils.getChannelName(), UMConfigure.DEVICE_TYPE_PHONE, "");
            PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
            PlatformConfig.setWXFileProvider("com.galdarex.fishes.fileprovider");
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
            PlatformConfig.setQQFileProvider("com.galdarex.fishes.fileprovider");
            Tencent.setIsPermissionGranted(true);
            UMConfigure.setLogEnabled(false);
        }
    }

    /**
     * Starts as a live Timer; onActivityStarted cancels and nulls it, and onActivityStopped
     * recreates it when needed.
     */
    private Timer backgroundTimer = new Timer();
    private int activeActivityCount =0;
    /**
     * Set by BackgroundTimerTask and cleared each time the app goes to the background.
     */
    private boolean timedOut = false;

    private boolean needsRefresh = false;

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    // Marks that the app stayed in the background longer than the configured delay.
    class BackgroundTimerTask extends TimerTask {
        @Override
        public void run() {
            MyApplication.this.timedOut = true;
        }
    }

}

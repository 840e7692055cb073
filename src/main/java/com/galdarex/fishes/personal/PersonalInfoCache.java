/*
 * Stores and reads lists of PersonalInfo under string keys, using Hawk backed by SharedPreferences
 * with MEDIUM encryption. A lazily created singleton keeps the application context in a static
 * field. Each load or save first calls initHawk, which builds Hawk from that context only if it is
 * not built yet. The class also holds a set of public static key and label strings.
 */
package com.galdarex.fishes.personal;

import android.content.Context;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.bl.bizinterface.model.PersonalInfo;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;
import com.orhanobut.hawk.LogLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息记录的保存和读取
 */
public class PersonalInfoCache {
    private static PersonalInfoCache instance;
    private static Context appContext;

    /**
     * The context comes from the application object, not an activity, and every construction
     * overwrites the static field.
     */
    public PersonalInfoCache() {
        appContext = MyApplication.getInstance();
    }

    public static PersonalInfoCache getInstance() {
        //双重校验锁定，仅在未被实例化时进行同步
        if (instance == null) {
            synchronized (PersonalInfoCache.class) {
                if (instance == null)
                    instance = new PersonalInfoCache();
            }
        }
        return instance;
    }

    public List<PersonalInfo> loadPersonalInfo(String flag) {
        initHawk();
        // An absent key yields a new empty ArrayList, so the result of a first load can be filled
        // and passed to savePersonalInfo.
        if (Hawk.contains(flag)) {
            return Hawk.get(flag);
        }
        return new ArrayList<>();
    }

    public void savePersonalInfo(String flag, List<PersonalInfo> list) {
        initHawk();
        // The whole list stored under flag is replaced; nothing is merged with what was stored
        // before.
        Hawk.put(flag, list);
    }

    public void initHawk() {
        // The isBuilt check makes repeat calls cheap and keeps the configuration of the first
        // build.
        if (!Hawk.isBuilt()) {
            Hawk
                    .init(appContext)
                    .setEncryptionMethod(HawkBuilder.EncryptionMethod.MEDIUM) // 是否开启加密
                    .setStorage(HawkBuilder.newSharedPrefStorage(appContext))
                    .setLogLevel(LogLevel.NONE) // 关闭Log
                    .build();
        }
    }

    public static String modelKey = "model";
    public static String modelLabel = "硬件型号(Model)";
    /**
     * Pairs such as androidIdPrefKey and androidIdKey, and serialNumberKey and serialKey, hold
     * identical strings, so they cannot be told apart by value.
     */
    public static String androidIdPrefKey = "AndroidID";
    public static String androidIdKey = "AndroidID";
    public static String oaidPrefKey = "OAID";
    public static String oaidKey = "OAID";
    public static String systemVersionKey = "system_version";
    public static String systemVersionLabel = "操作系统版本";
    public static String clipboardLabel = "剪切板";
    public static String clipboardKey = "clipboard";
    public static String userInfoPhoneKey = "userinfo_phone";
    public static String phoneLoginLabel = "手机号登录";
    public static String userInfoThirdKey = "userinfo_third";
    public static String thirdPartyLoginLabel = "三方登录";
    public static String systemLogKey = "system_log";
    public static String systemLogLabel = "系统日志";
    public static String resolutionLabel = "分辨率";
    public static String serialNumberKey = "SN";
    public static String carrierLabel = "运营商";
    public static String ipInfoKey = "ip_info";
    public static String loginIpLabel = "登录IP信息";
    public static String packageInfoKey = "package_info";
    public static String appInstallLabel = "App安装信息";
    public static String serialKey = "SN";
    public static String screenDisplayKey = "screen_display";
    public static String wifiStatusKey = "wifi_status";
}

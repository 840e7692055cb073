/*
 * Keeps the signed-in user's profile and login state in one lazily created object, and persists it
 * as a DesCipher-encrypted JSON file named after a hash of the device id. The constructor loads
 * the internal copy. If that copy is absent but the external copy exists and the storage
 * permission is held, it first moves the external file inward. saveToFile writes the fields back,
 * replaces the internal file and mirrors it to the external directory when permitted, so the two
 * copies form a round trip with the constructor. userId and sessionId are static and shared.
 * isLoggedIn drops the singleton when neither login check passes, so the next getInstance rebuilds
 * it from disk.
 */
package com.galdarex.fishes.api.session;

import lib.log.core.Logger;

import android.Manifest;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.fenvero.jni.curl.utils.CryptographicUtils;
import com.galdarex.fishes.core.download.DownloadManager;
import com.galdarex.fishes.core.download.DownloadTask;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.login.GuestIds;
import com.galdarex.fishes.login.LoginApi;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;
import com.umeng.analytics.MobclickAgent;

import app.prefs.CacheStore;
import app.prefs.DesCipher;

import text.util.chars.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录账号信息
 */
public class AccountSession {
    /**
     * Starts at 2, and logout sets it back to 2.
     */
    public int userLevel;
    private static final String defaultKey = "";
    /**
     * Static, so loadFromFile and logout change these for every holder of the class, and they
     * outlive the singleton being dropped by isLoggedIn.
     */
    public static String userId = "";
    public static String sessionId = "";
    /**
     * Created on the first getInstance call; isLoggedIn sets it back to null when the user is not
     * logged in.
     */
    private static AccountSession instance;
    public String email;
    public String qq;
    public String nickname;
    public int netCoins;
    public String telephone;
    public String weixin;
    public String province;
    public String city;
    public String area;
    public String authType;
    public String authName;
    public String authPassword;
    public String authUnionid;
    /**
     * Starts as "0" in the constructor, but logout resets it to an empty string.
     */
    public String serverUpdateIndex;
    /**
     * Not written by saveToFile, so it always starts false after a reload.
     */
    public boolean isSyncing;
    public boolean isUserApiLogin;
    public String guestId;
    public String userCode;
    /**
     * Kept in memory as a list and on disk as one "|"-joined string; see parseMusicIds and
     * joinMusicIds.
     */
    public ArrayList<String> musicIds;
    public String deviceId;
    public String photo;
    public String userName;
    public String account;
    public String avatarUrl;
    public String district;


    /**
     * Passed to DownloadManager and to the permission checks in loadFromFile and saveToFile.
     */
    private Context appContext;

    /**
     * Every field is set to an empty default before loading. loadFromFile overwrites most fields
     * only when their key is present, so a key missing from the file leaves these defaults in
     * place.
     */
    private AccountSession(Context ApplicationContext) {
        nickname = "";
        userLevel = 2;
        qq = "";
        telephone = "";
        weixin = "";
        email = "";
        photo = "";
        netCoins = 0;
        authType = "";
        authName = "";
        authPassword = "";
        authUnionid = "";
        province = "";
        deviceId = "";
        city = "";
        area = "";
        serverUpdateIndex = "0";
        isSyncing = false;
        isUserApiLogin = false;
        guestId = "";
        userCode = "";
        musicIds = new ArrayList<>();
        // Each path call recomputes the user hash, which reads the device id again.
        Logger.log(getInternalFilePath());
        Logger.log(getExternalFilePath());
        File f = new File(getInternalFilePath());
        // Must be assigned before loadFromFile below, which hands it to DownloadManager and the
        // permission check.
        appContext = ApplicationContext;
        Logger.log("f.exists() = " + f.exists());
        // The internal file wins; the external copy is looked at only when no internal file
        // exists.
        if (f.exists()) {
            loadFromFile(f);
        } else {
            File f2 = new File(getExternalFilePath());
            Logger.log("f2.exists() = " + f2.exists());
            Logger.log(("") + (f2.exists() &&  PermissionUtil.hasPermission(MyApplication.getInstance(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)));
            // Migration order is copy, delete the external file, then load. If the copy throws,
            // the trace is printed and every field keeps its constructor default. When neither
            // file is usable, nothing is loaded at all.
            if (f2.exists() && PermissionUtil.hasPermission(MyApplication.getInstance(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                try {
                    FileUtil.copyFile(f2, f);
                    f2.delete();
                    loadFromFile(f);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized on the class, so two threads making the first call still share a single
     * instance built with the application context.
     */
    public synchronized static AccountSession getInstance() {
        if (instance == null)
            instance = new AccountSession(MyApplication.getInstance());
        return instance;
    }

    /**
     * When the device id is empty, the file name becomes "default". Otherwise it is the name
     * xUtils' MD5FileNameGenerator gives to deviceId + "userinfo"; for example, device id "abc"
     * hashes the text "abcuserinfo". A changed device id therefore points to a different file.
     */
    public static String getUserHash() {
        String deviceId = CommonUtils.getDeviceIdOrGenerate(MyApplication.getInstance());

        if (StringUtil.isEmptyText(deviceId))
            return "default";

        final MD5FileNameGenerator gener = new MD5FileNameGenerator();
        return gener.generate(deviceId + "userinfo");
    }

    private static String getInternalFilePath() {
        // The hash is appended straight to the directory path string.
        return PathConfig.internalConfDirPath() + getUserHash();
    }

    private static String getExternalFilePath() {
        return PathConfig.externalConfDirPath() + getUserHash();

    }

    /**
     * Reads the saved account file again, so fields another screen saved are picked up.
     */
    public void reloadFromFile() {
        // Reads only the internal file. Fields whose keys are absent keep their current in-memory
        // values instead of going back to defaults.
        loadFromFile(new File(getInternalFilePath()));
    }

    /**
     * Decrypts the whole file with DesCipher and parses it as JSON. The byte buffer is sized by
     * available() and filled with a single read.
     */
    private void loadFromFile(File f) {
        FileInputStream in = null;
        if (f.exists()) {
            try {
                in = new FileInputStream(f);
                byte[] enBytes = new byte[in.available()];
                in.read(enBytes);
                byte[] deStr = DesCipher.decrypt(enBytes, defaultKey.getBytes());
                String str = new String(deStr);
                JSONObject jo = JSON.parseObject(str);
                // These three are assigned whether or not their keys exist. A missing
                // "userApiLogin" gives false, and a missing "usercode" gives a null userCode.
                isUserApiLogin = jo.getBooleanValue("userApiLogin");
                guestId = GuestIds.normalizeId(jo.getString("guestid"));
                userCode = jo.getString("usercode");

                // From here on, each field changes only when its key is present, so older files
                // without a key keep the current value.
                if (jo.containsKey("name"))
                    nickname = jo.getString("name");
                if (jo.containsKey("")) {
                    userLevel = jo.getIntValue("");
                }
                if (jo.containsKey("qq"))
                    qq = jo.getString("qq");
                if (jo.containsKey("telephone"))
                    telephone = jo.getString("telephone");
                if (jo.containsKey("weixin"))
                    weixin = jo.getString("weixin");
                if (jo.containsKey("email"))
                    email = jo.getString("email");
                if (jo.containsKey("photo"))
                    photo = jo.getString("photo");
                if (jo.containsKey("netCoins"))
                    netCoins = jo.getIntValue("netCoins");
                if (jo.containsKey("authType"))
                    authType = jo.getString("authType");
                if (jo.containsKey("authName"))
                    authName = jo.getString("authName");
                if (jo.containsKey("authPassword"))
                    authPassword = jo.getString("authPassword");
                if (jo.containsKey("province"))
                    province = jo.getString("province");
                if (jo.containsKey("city"))
                    city = jo.getString("city");
                if (jo.containsKey("area"))
                    area = jo.getString("area");
                if (jo.containsKey("serverupdateindexinclient"))
                    serverUpdateIndex = jo.getString("serverupdateindexinclient");
                if (jo.containsKey("userid"))
                    userId = jo.getString("userid");
                if (jo.containsKey("deviceId"))
                    deviceId = jo.getString("deviceId");
                if (jo.containsKey(""))
                    sessionId = jo.getString("");
                if (jo.containsKey("authUnionid"))
                    authUnionid = jo.getString("authUnionid");
                if (jo.containsKey("musicids"))
                    parseMusicIds(jo.getString("musicids"));
                in.close();
            } catch (Exception e) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                e.printStackTrace();
            }

            // Runs even after a failed parse. An empty list is seeded with the task ids of
            // DownloadManager's pending tasks.
            if (0 == musicIds.size()) {
                ArrayList<DownloadTask> dts = DownloadManager.getInstance(appContext).getPendingTasks();
                for (int j = 0; j < dts.size(); j++) {
                    DownloadTask dt = dts.get(j);
                    musicIds.add(dt.taskId);
                }
            }
        } else {
            // Used when the target file is missing. With the permission held, it takes the first
            // file under the internal conf directory whose path does not end in "data" and whose
            // FileUtil size is over 120, strips backslashes from its path, and moves it to f. This
            // call only moves the file; the fields are not updated until a later load.
            if (CommonUtils.hasPermission(appContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                try {
                    List<File> listExFile = FileUtil.listFilesRecursive(PathConfig.internalConfDirPath());
                    for (int i = 0; i < listExFile.size(); i++) {
                        File exFile = (File) listExFile.get(i);
                        String path = exFile.getPath();
                        path = path.replace("\\", "");
                        if (!path.endsWith("data") && FileUtil.getFileSize(appContext, path) > 120) {
                            File ifile = new File(path);
                            FileUtil.copyFile(ifile, f);
                            ifile.delete();
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Normalizes again, so a guest id stored in any form counts only if normalizeId leaves
     * something non-empty.
     */
    public boolean isGuestLoggedIn() {
        return !GuestIds.normalizeId(guestId).isEmpty();
    }

    /**
     * VIP as the charge cache has it for the current user.
     */
    public boolean isVip() {
        // Delegates entirely to ChargeCache; neither userLevel nor the VIP values in UserSettings
        // are consulted.
        return com.galdarex.fishes.charge.cache.ChargeCache.getInstance().checkAvailability();
    }

    /**
     * The guest check comes first, then LoginApi validates the static userId and sessionId
     * together with the API-login flag. On failure, it has a side effect: the singleton is
     * dropped, while callers already holding this object can still use it.
     */
    public boolean isLoggedIn() {
        if (isGuestLoggedIn()) {
            return true;
        }
        if (LoginApi.isValidValue(userId, sessionId, isUserApiLogin)) {
            return true;
        }
        instance = null;
        return false;
    }

    /**
     * Clears the profile and credential fields, the cached guest id, the VIP and rights values in
     * UserSettings, and the user id in CryptographicUtils. It then signs off analytics and saves,
     * so the cleared state replaces the stored file.
     */
    public void logout(Context ctx) {
        nickname = "";
        email = "";
        userLevel = 2;
        qq = "";
        telephone = "";
        weixin = "";
        photo = "";
        netCoins = 0;
        authName = "";
        authPassword = "";
        province = "";
        city = "";
        area = "";
        serverUpdateIndex = "";
        authPassword = "";
        userId = "";
        sessionId = "";
        isUserApiLogin = false;
        guestId = "";
        userCode = "";
        CacheStore.remove(ctx, "guestid");
        musicIds = new ArrayList<>();
        serverUpdateIndex = "";
        UserSettings.getInstance().setVipEndTime("");
        // VIP and SVIP status use "-1", not an empty string, for the logged-out state.
        UserSettings.getInstance().setVipStatus("-1");
        UserSettings.getInstance().setRightsUserId("");
        UserSettings.getInstance().setRightsSnapshot("");
        UserSettings.getInstance().setSVipStatus("-1");
        UserSettings.getInstance().setSVipEndTime("");
        new CryptographicUtils().setUserId("", ctx);
        MobclickAgent.onProfileSignOff();
        // Overwrites the internal file, and the external mirror when permitted, so a restart does
        // not bring back the old session.
        saveToFile();
    }

    /**
     * The loop index reaches size only when no element matched. For example, with [a, b], adding c
     * gives i = 2 == size and c is appended, while adding a breaks at i = 0 and nothing is added.
     */
    public void addMusicId(String id) {
        int i = 0;
        for (i = 0; i < musicIds.size(); i++) {
            if (musicIds.get(i).equals(id))
                break;
        }
        if (i == musicIds.size()) {
            musicIds.add(id);
        }
    }

    /**
     * An empty string leaves the current list untouched rather than clearing it. Otherwise the
     * list is replaced by the pieces split on a literal "|" (escaped for the regex). For example,
     * "12|34" gives [12, 34], "12||34" keeps an empty middle entry, and trailing empty pieces are
     * dropped by String.split.
     */
    public void parseMusicIds(String s) {
        if (s.length() == 0) {
            return;
        }
        String[] strings = s.split("\\|");
        musicIds = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            musicIds.add(strings[i]);
        }
    }

    /**
     * Inverse of parseMusicIds, for example [12, 34] becomes "12|34". A separator is added only
     * once res is non-empty, so [, x] becomes "x".
     */
    public String joinMusicIds() {
        String res = "";
        for (int i = 0; i < musicIds.size(); i++) {
            String s = musicIds.get(i);
            if (res.length() != 0) {
                res += "|";
            }
            res += s;
        }
        return res;
    }

    /**
     * A linear scan using equals; it returns false for an empty list.
     */
    public boolean containsMusicId(String id) {
        for (int i = 0; i < musicIds.size(); i++) {
            if (musicIds.get(i).equals(id))
                return true;
        }
        return false;
    }

    /**
     * Serializes every persisted field, but not isSyncing. The keys must match the ones
     * loadFromFile reads, for example nickname goes under "name" and serverUpdateIndex under
     * "serverupdateindexinclient".
     */
    public void saveToFile() {
        Logger.log("saveToFile");
        JSONObject jo = new JSONObject();
        jo.put("name", nickname);
        jo.put("", userLevel);
        jo.put("qq", qq);
        jo.put("telephone", telephone);
        jo.put("weixin", weixin);
        jo.put("email", email);
        jo.put("photo", photo);
        jo.put("netCoins", netCoins);
        jo.put("authType", authType);
        jo.put("authName", authName);
        jo.put("authPassword", authPassword);
        jo.put("authUnionid", authUnionid);
        jo.put("province", province);
        jo.put("city", city);
        jo.put("area", area);
        jo.put("serverupdateindexinclient", serverUpdateIndex);
        jo.put("userid", userId);
        jo.put("", sessionId);
        jo.put("userApiLogin", isUserApiLogin);
        jo.put("guestid", guestId);
        jo.put("usercode", userCode);
        jo.put("musicids", joinMusicIds());
        jo.put("deviceId", deviceId);

        try {
            String jstr = jo.toString();
            File file = new File(getInternalFilePath());
            // The old file is removed before the new encrypted bytes are written.
            if (file.exists())
                file.delete();

            FileOutputStream outStream = new FileOutputStream(file);
            byte[] enBytes = DesCipher.encrypt(jstr.getBytes(), defaultKey.getBytes());
            outStream.write(enBytes);
            outStream.close();

            // This external mirror is the copy the constructor moves back when the internal file
            // is missing.
            if (PermissionUtil.hasPermission(appContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE))
                FileUtil.copyFile(file, new File(getExternalFilePath()));


        } catch (JSONException e) {
            // Failures are only printed: the caller is not told, and the in-memory fields stay as
            // they are.
            e.printStackTrace();
        } catch (IOException | IllegalArgumentException e) { // defaultKey is a hidden string (""): "Empty key"
            e.printStackTrace();
        }
    }
}

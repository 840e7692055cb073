/*
 * Holds the process-wide list of recharge products and splits it into products of type "1" and all
 * the others. The list comes from the network, an encrypted local file or a bundled asset.
 * refreshCache decides by remote version and by the two-hour age of the last download, and
 * downloadCharges calls ChargeInfoFetcher with the file and the asset as fallbacks. loadFromFile
 * may start a new download when the file cannot be used. The split lists are rebuilt by
 * splitByProductType after a file read or saveCharges, and the two type getters fall back to the
 * asset when their list is empty. The VIP checks compare the stored rights with the current
 * session user.
 */
package com.galdarex.fishes.charge.cache;

import android.content.Context;

import app.prefs.CacheStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdarex.fishes.charge.refresh.RefreshListener;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.api.account.VipInfo;
import com.galdarex.fishes.api.request.ChargeInfoFetcher;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.bl.bizinterface.model.ChargeInfo;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DesCipher;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Charge cache
 */
public class ChargeCache extends RefreshListener {
    private Context context;
    private static ChargeCache instance;
    /**
     * Remote version read at the last refresh; it is the value stored as the saved version after a
     * good download, file read or saveCharges.
     */
    private int cacheVersion = 0;
    private int savedVersion = 0;
    private List<ChargeInfo> charges = new ArrayList<>();
    private List<ChargeInfo> otherCharges = new ArrayList<>();
    private List<ChargeInfo> typeOneCharges = new ArrayList<>();

    /**
     * One key both encrypts the cache file and decrypts the file and the charge.data asset.
     */
    private static final String CHARGE_KEY = "charge_key^";

    /**
     * Set only by refreshCache; saveCharges writes to this path too, so a refresh has to run
     * before saving.
     */
    private String cachePath;

    public ChargeCache(Context context) {
        this.context = context;
    }

    // 远端版本更新或缓存超过两小时则重新下载，否则读本地缓存
    private void refreshCache(){
        cachePath = PathConfig.chargeDataPath();
        savedVersion = UserSettings.getInstance().getRechargeVersion();
        cacheVersion = RemoteConfig.getInstance().getChargeVersion();
        File file = new File(cachePath);
        // A newer remote version discards the file whatever its age.
        if (cacheVersion > savedVersion) {
            file.delete();
            downloadCharges();
        }else {
            // A missing stamp reads as 0, so the first refresh always downloads; 7200 seconds is
            // the two-hour limit, as in the character cache.
            long oldtime = (long) CacheStore.get(context,"charge_time", 0L);
            long currenttime = System.currentTimeMillis()/1000;
            if (currenttime - oldtime > 60*60*2){
                if (file.exists()){
                    file.delete();
                }
                downloadCharges();
            }else {
                // A non-empty list is kept within the window; only an empty one reads the file or
                // downloads.
                if (charges == null || charges.size() == 0) {
                    if (file.exists()) {
                        loadFromFile(file);
                    } else {
                        downloadCharges();
                    }
                }
            }

        }
    }

    /**
     * Lazy singleton built on the application context, so no caller's context is held.
     */
    public static ChargeCache getInstance() {
        if (instance == null) {
            synchronized (ChargeCache.class) {
                if (instance == null) {
                    instance = new ChargeCache(MyApplication.getInstance());
                }
            }
        }
        return instance;
    }


    private void downloadCharges(){
        if(CommonUtils.isNetworkAvailable(context)){
            // The stamp is written before the request, so a failed download still starts a new
            // two-hour window.
            CacheStore.put(context,"charge_time", System.currentTimeMillis()/1000);
            ChargeInfoFetcher feather = new ChargeInfoFetcher(context);
            feather.fetchChargeInfo(new ChargeInfoFetcher.ChargeInfoCallback() {
                @Override
                public void onSuccess(List<ChargeInfo> charges) {
                    // The parameter shadows the field, hence the qualified assignment; the split
                    // lists are not rebuilt here and keep their old contents until a file read,
                    // saveCharges or an empty getter rebuilds them.
                    ChargeCache.this.charges = charges;
                    UserSettings.getInstance().setRechargeVersion(cacheVersion);
                    Gson gson = new Gson();
                    FileUtil.writeTextToFile(cachePath, DesCipher.encryptMy(gson.toJson(ChargeCache.this.charges), CHARGE_KEY),false);
                }

                @Override
                public void onFailed(String msg) {
                    // The cached file is preferred and the asset is the last resort; the asset
                    // path does not change the saved version.
                    File file = new File(cachePath);
                    if (file.exists()){
                        loadFromFile(file);
                    }else {
                        String txt = CommonUtils.readAssetText(context,"charge.data");
                        txt = DesCipher.decryptMy(txt, CHARGE_KEY);
                        Gson gson = new Gson();
                        charges = gson.fromJson(txt, new TypeToken<List<ChargeInfo>>() {}.getType());
                    }
                }
            });
        }else {
            File file = new File(cachePath);
            if (file.exists()){
                loadFromFile(file);
            }else {
                String txt = CommonUtils.readAssetText(context,"charge.data");
                txt = DesCipher.decryptMy(txt, CHARGE_KEY);
                Gson gson = new Gson();
                charges = gson.fromJson(txt, new TypeToken<List<ChargeInfo>>() {}.getType());
            }
        }

    }

    /**
     * Clears both lists and refills them from charges on every call, so entries never build up
     * across calls; charges must be non-null and every product type must be non-null.
     */
    private void splitByProductType(){
        otherCharges.clear();
        typeOneCharges.clear();
        for (int i=0;i<charges.size();i++){
            if (charges.get(i).getProductType().equals("1")){
                typeOneCharges.add(charges.get(i));
            }else{
                otherCharges.add(charges.get(i));
            }
        }
    }

    /**
     * In-place bubble sort on prices parsed as doubles, largest first, returning the same list.
     * For prices "5", "12", "3", the first pass swaps 5 and 12 and leaves 3 last, giving 12, 5, 3.
     * A price that is not a number makes parseDouble throw.
     */
    private static List<ChargeInfo> sortByPriceDesc(List<ChargeInfo> list){
        // After pass i the i+1 smallest prices sit at the end, so each inner loop stops one place
        // earlier than the last.
        for(int i=0;i<list.size()-1;i++){
            for(int j=1;j<list.size()-i;j++){
                if(Double.valueOf(Double.parseDouble(list.get(j-1).getPrice())).compareTo(Double.parseDouble(list.get(j).getPrice())) < 0){
                    ChargeInfo info = list.get(j-1);
                    list.set(j-1,list.get(j));
                    list.set(j,info);
                }
            }
        }
        return list;
    }

    private void loadFromFile(File file){
        InputStream in;
        try {
            in = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader buffer=new BufferedReader(inputStreamReader);
            String line;
            // Each line replaces charges; the writer stores the list as one encrypted string.
            while ((line  = buffer.readLine()) != null){
                Gson gson = new Gson();
                String strance = line;
                strance = DesCipher.decryptMy(strance, CHARGE_KEY);
                charges = gson.fromJson(strance, new TypeToken<List<ChargeInfo>>() {}.getType());
                if (charges == null){
                    // The file is only marked for removal when the virtual machine exits, so it
                    // stays on disk while the new download runs.
                    file.deleteOnExit();
                    downloadCharges();
                    return;
                }
                if (gson.toJson(charges.get(0)).equals("{}")){
                    file.deleteOnExit();
                    downloadCharges();
                    return;
                }
            }
            // Reached only after every line parsed, so the version and the split lists both
            // reflect the file that was read.
            UserSettings.getInstance().setRechargeVersion(cacheVersion);
            splitByProductType();
            in.close();
        } catch (Exception e) {
        }
    }

    public List<ChargeInfo> getCharges() {
        return charges;
    }

    /**
     * An empty list here triggers a reparse of the asset into charges, which replaces any
     * downloaded list, followed by a new split.
     */
    public List<ChargeInfo> getOtherCharges() {
        if (otherCharges == null || otherCharges.size() == 0){
            String s = CommonUtils.readAssetText(context, "charge.data");
            s = DesCipher.decryptMy(s, CHARGE_KEY);
            Gson parser = new Gson();
            charges = parser.fromJson(s,
                    new TypeToken<List<ChargeInfo>>() {
                    }.getType());
            splitByProductType();
        }
        return otherCharges;
    }
    /**
     * 判读用户是否为VIP会员
     */
    @Deprecated
    public boolean isAvailable (){
        return checkAvailability();
    }


    @Override
    public void onRefresh(String arg) {
        refreshCache();
    }

    /**
     * 更新充值数据，然后加密保存到本地
     */
    public void saveCharges(List<ChargeInfo> info){
        this.charges = info;
        splitByProductType();
        // Stores the version read at the last refresh, or 0 if no refresh has run.
        UserSettings.getInstance().setRechargeVersion(cacheVersion);
        Gson gson = new Gson();
        FileUtil.writeTextToFile(cachePath, DesCipher.encryptMy(gson.toJson(info), CHARGE_KEY),false);
    }

    public List<ChargeInfo> getTypeOneCharges() {
        // Same asset fallback as getOtherCharges; it also overwrites charges.
        if (typeOneCharges == null || typeOneCharges.size() == 0){
            String s = CommonUtils.readAssetText(context, "charge.data");
            s = DesCipher.decryptMy(s, CHARGE_KEY);
            Gson parser = new Gson();
            charges = parser.fromJson(s,
                    new TypeToken<List<ChargeInfo>>() {
                    }.getType());
            splitByProductType();
        }
        return typeOneCharges;
    }

    /**
     * 判断用户是否为VIP会员
     */
    public boolean checkAvailability (){
        // The result rests wholly on VipInfo.isSameAccount, given the stored VIP status, the user
        // id the rights belong to and the current session user id.
        return VipInfo.isSameAccount(UserSettings.getInstance().getVipStatus(),
                UserSettings.getInstance().getRightsUserId(),
                AccountSession.userId);
    }


    /**
     * Null items are ignored; otherwise isVip is overwritten with a fresh check each call.
     */
    public void fillStatus(TrackInfo item) {
        if (item == null)
            return;
        item.isVip = checkAvailability();
    }

    /**
     * Maps the VIP check to 0 for a member and -1 for anyone else.
     */
    public int getStatusCode() {
        if (checkAvailability()){
            return 0;
        }else{
            return -1;
        }
    }
}

/*
 * Keeps one list of ChargeInfo entries for the whole process and rebuilds it when a refresh event
 * arrives, drawing on the network, an encrypted local file or a bundled asset. onRefresh calls
 * loadCharges, which weighs the remote package version against the saved one and checks how long
 * ago the last fetch ran. fetchCharges asks ChargeInfoApi and falls back to loadFromFile or the
 * asset. loadFromFile can call fetchCharges again when the file cannot be used. The saved version
 * moves forward only after a good fetch or file read, and getCharges returns whatever list the
 * last path stored.
 */
package com.galdarex.fishes.charge.cache;

import android.content.Context;

import app.prefs.CacheStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdarex.fishes.charge.refresh.RefreshListener;
import com.galdarex.fishes.api.request.ChargeInfoApi;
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

public class CharCache extends RefreshListener {
    private Context context;
    private static CharCache instance;
    private List<ChargeInfo> charges = new ArrayList<>();
    private List<ChargeInfo> otherCharges = new ArrayList<>();
    private List<ChargeInfo> typeOneCharges = new ArrayList<>();
    private int cacheVersion = 0;
    /**
     * Holds the version last stored in UserSettings; a remote version greater than this forces a
     * refetch whatever the file's age.
     */
    private int savedVersion = 0;

    /**
     * Set only at the start of loadCharges, so fetchCharges and loadFromFile depend on a refresh
     * having run first.
     */
    private String cachePath;

    /**
     * The same key encrypts the cache file and decrypts both that file and the char.data asset.
     */
    private static final String CHAR_KEY ="char_key";

    public CharCache(Context context) {
        this.context = context;
    }

    /**
     * Double-checked lazy creation; the context from the first call is kept for the life of the
     * process and contexts passed later are ignored.
     */
    public static CharCache getInstance(Context context) {
        if (instance == null) {
            synchronized (CharCache.class){
                if (instance == null) {
                    instance = new CharCache(context);
                }
            }
        }
        return instance;
    }

    // 远端版本更新或缓存超过两小时则重新获取，否则读本地缓存
    private void loadCharges() {
        cachePath = PathConfig.charDataPath();
        savedVersion = UserSettings.getInstance().getCharacterVersion();
        cacheVersion = RemoteConfig.getInstance().getCharacterPackageVersion();
        File file = new File(cachePath);
        // A newer remote version throws away the file at once, even when it is fresh.
        if (cacheVersion > savedVersion) {
            file.delete();
            fetchCharges();
        }else{
            // Seconds stamp written by fetchCharges just before the request; it reads as 0 when
            // absent, so a first run always counts as expired.
            long oldtime = (long) CacheStore.get(context,"char_time", 0L);
            long currenttime = System.currentTimeMillis()/1000;
            // The window is 7200 seconds: with a stored time of 1000 and a current time of 8300
            // the difference is 7300 and a refetch starts, while at 8100 the difference is 7100
            // and the cache is kept.
            if (currenttime - oldtime > 60*60*2){
                if (file.exists()){
                    file.delete();
                }
                fetchCharges();
            }else {
                // Inside the window a list that is already filled stays as it is; only a null or
                // empty list leads to a file read, or to a fetch when there is no file.
                if (charges == null || charges.size() == 0) {
                    if (file.exists()) {
                        loadFromFile(file);
                    } else {
                        fetchCharges();
                    }
                }
            }

        }
    }



    private void loadFromFile(File file){
        InputStream in;
        try {
            in = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader buffer=new BufferedReader(inputStreamReader);
            String line;
            // Each line is decrypted and parsed on its own, so if the file has several lines the
            // last one decides; fetchCharges writes the whole list as one encrypted string.
            while ((line  = buffer.readLine()) != null){
                Gson gson = new Gson();
                String strance = line;
                strance = DesCipher.decryptMy(strance, CHAR_KEY);
                charges = gson.fromJson(strance, new TypeToken<List<ChargeInfo>>() {
                }.getType());
                // A null parse, or a first entry that serializes to an empty JSON object, marks
                // the file as unusable; it is deleted and a new fetch is started in its place.
                if (charges == null){
                    file.delete();
                    fetchCharges();
                    return;
                }
                if (gson.toJson(charges.get(0)).equals("{}")){
                    file.delete();
                    fetchCharges();
                    return;
                }
            }
            // Reached only once every line has parsed, so the saved version always describes a
            // file that was actually read.
            UserSettings.getInstance().setCharacterVersion(cacheVersion);
            in.close();
        } catch (Exception e) {
        }
    }

    private void fetchCharges() {
        if (CommonUtils.isNetworkAvailable(context)) {
            // The stamp is stored before the request, so a failed request still opens a new
            // two-hour window.
            CacheStore.put(context,"char_time", System.currentTimeMillis()/1000);
            ChargeInfoApi feather = new ChargeInfoApi(context);
            feather.fetchChargeProducts(new ChargeInfoApi.ChargeInfoCallback() {
                @Override
                public void onFailed(String msg) {
                    File file = new File(cachePath);
                    if (file.exists()){
                        loadFromFile(file);
                    }else {
                        String txt = CommonUtils.readAssetText(context,"char.data");
                        txt = DesCipher.decryptMy(txt, CHAR_KEY);
                        Gson gson = new Gson();
                        charges = gson.fromJson(txt, new TypeToken<List<ChargeInfo>>() {
                        }.getType());
                    }
                }

                @Override
                public void onSuccess(List<ChargeInfo> info) {
                    // Replaces the list, records the remote version and rewrites the encrypted
                    // cache file from the received list.
                    charges = info;
                    UserSettings.getInstance().setCharacterVersion(cacheVersion);
                    Gson gson = new Gson();
                    FileUtil.writeTextToFile(cachePath, DesCipher.encryptMy(gson.toJson(info), CHAR_KEY),false);
                }
            });
        }else {
            // With no network the same fallback order applies: the file first, then the asset.
            File file = new File(cachePath);
            if (file.exists()){
                loadFromFile(file);
            }else {
                String txt = CommonUtils.readAssetText(context,"char.data");
                txt = DesCipher.decryptMy(txt, CHAR_KEY);
                Gson gson = new Gson();
                charges = gson.fromJson(txt, new TypeToken<List<ChargeInfo>>() {
                }.getType());
            }
        }

    }

    @Override
    public void onRefresh(String arg) {
        loadCharges();
    }

    public List<ChargeInfo> getCharges() {
        return charges;
    }
}

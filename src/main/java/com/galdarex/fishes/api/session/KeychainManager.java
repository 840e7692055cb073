/*
 * Keeps a few user asset values (a voice purchase bit, a local coin count, a purchase flag and a
 * shared flag) in memory, backed by an encrypted JSON file. The shared instance loads the file
 * once, at construction. loadState resets the values to defaults, then, if the file exists,
 * decrypts it with DesCipher and parses it with fastjson into a UserAssetInfo. Every setter
 * changes the in-memory value and then calls saveState, which rewrites the whole file. The getters
 * only read memory. The file path is PathConfig's internal config directory plus a suffix from
 * getUserSuffix.
 */
package com.galdarex.fishes.api.session;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.galdarex.fishes.util.PathConfig;

import app.prefs.DesCipher;
import text.util.chars.StringUtil;
import text.util.log.LogSwitch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用户钥匙串管理器
 */
public class KeychainManager {
    private static final String TAG = "KeychainManage";
    private static KeychainManager instance;
    private static final String EMPTY = "";
    /**
     * This is the in-memory copy that every getter reads. loadState replaces it as a whole, and
     * saveState writes it out in full.
     */
    private UserAssetInfo state = new UserAssetInfo();

    /**
     * The context argument is not used, and construction reads the stored state from disk right
     * away.
     */
    public KeychainManager(Context context) {
        loadState();
    }
    /**
     * The single shared instance is created lazily under the class lock. Only the first call's
     * context reaches the constructor, and later calls return the same object.
     */
    public static synchronized KeychainManager getInstance(Context context){
        if(instance == null)
            instance = new KeychainManager(context);
        return instance;
    }
    private void loadState() {
        // Defaults are reset first, so a missing or unreadable file leaves zero counts and false
        // flags.
        state.voicePurchaseBit = 0;
        state.localCoinCount = 0;
        state.isVoicePurchased = false;
        state.isSharedWeibo = false;
        File file = new File(getDbPath());
        FileInputStream firs = null;

        if (file.exists()) {
            try {
                firs = new FileInputStream(file);
                // The buffer is sized from available() and filled by a single read. The bytes are
                // then decrypted with DesCipher using the class's key bytes and parsed into a new
                // UserAssetInfo.
                byte[] raw_pwd = new byte[firs.available()];
                firs.read(raw_pwd);
                String json = new String(DesCipher.decrypt(raw_pwd, EMPTY.getBytes()));
                JSONObject object = JSON.parseObject(json);
                state = new UserAssetInfo(object);
                firs.close();
            } catch (Exception e) {
                if (firs != null)
                    try {
                        firs.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                e.printStackTrace();
            }
        }
    }

    private static String getDbPath() {
        String path = PathConfig.internalConfDirPath() + getUserSuffix();
        LogSwitch.warn(TAG, "getDbPathName: " + path);
        return path;
    }

    /**
     * Returns "default" when both checked strings are empty. Otherwise their concatenation is
     * hashed by MD5FileNameGenerator into the file name.
     */
    private static String getUserSuffix() {
        if (StringUtil.isEmptyText(EMPTY) && StringUtil.isEmptyText(EMPTY))
            return "default";
        else {
            String str = EMPTY + EMPTY;
            str = new MD5FileNameGenerator().generate(str);
            return str;
        }
    }

    /**
     * Rewrites the whole file from the current in-memory state: the four fields become a JSON
     * object, any old file is deleted, and the encrypted bytes are written to a new file.
     */
    private void saveState() {
        JSONObject object = new JSONObject();
        try {
            object.put("voicePurchaseBit", state.voicePurchaseBit);
            object.put(EMPTY, state.isVoicePurchased);
            object.put("localCoinCount", state.localCoinCount);
            object.put("isSharedWeibo", state.isSharedWeibo);

            String jsonString = object.toString();
            File file = new File(getDbPath());
            if (file.exists())
                file.delete();

            // If encryption returns null, the stream is still opened and closed, which leaves an
            // empty file at the path.
            FileOutputStream fors = new FileOutputStream(file);
            byte[] raw_pwd = DesCipher.encrypt(jsonString.getBytes(), EMPTY.getBytes());
            if (raw_pwd != null) {
                fors.write(raw_pwd);
            }
            fors.close();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException | IllegalArgumentException e) { // EMPTY is a hidden string (""): "Empty key"
            e.printStackTrace();
        }
    }

    public int getVoicePurchaseBit() {
        return state.voicePurchaseBit;
    }

    /**
     * Each setter updates memory and then persists the full state, so every call costs one
     * encrypt-and-write.
     */
    public void setVoicePurchaseBit(int bit) {
        state.voicePurchaseBit = bit;
        saveState();
    }

    public void setSharedWeibo(boolean flag) {
        state.isSharedWeibo = flag;
        saveState();
    }

    public int getLocalCoinCount() {
        return state.localCoinCount;
    }

    public void setLocalCoinCount(int localCoinCount) {
        state.localCoinCount = localCoinCount;
        saveState();
    }

    public boolean isSharedWeibo() {
        return state.isSharedWeibo;
    }

    public boolean isPurchased() {
        return state.isVoicePurchased;
    }

    public void setPurchased(boolean purchased) {
        state.isVoicePurchased = purchased;
        saveState();
    }

}

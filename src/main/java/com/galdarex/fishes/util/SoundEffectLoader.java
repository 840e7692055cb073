/*
 * Loads lists of sound-effect entries from JSON assets, choosing an "_en" variant of the asset
 * whenever CommonUtils.isFeatureDisabled() is true. A single lazily created instance is shared.
 * getSoundEffects parses its asset once and caches the list, while loadSounds reads a named asset
 * on every call and answers through SoundLoadCallback. Only the first line of each asset is read,
 * so the JSON array must sit on one line.
 */
package com.galdarex.fishes.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.content.Context;
import android.content.res.AssetManager;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.bl.bizinterface.model.SoundEffectBean;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class SoundEffectLoader {
    /**
     * volatile lets the double-checked locking in getInstance safely hand a fully built instance
     * to other threads.
     */
    private volatile static SoundEffectLoader instance;
    private Context context = MyApplication.getInstance();
    private List<SoundEffectBean> soundEffects;

    private SoundEffectLoader() {
    }

    public static SoundEffectLoader getInstance() {
        if (instance == null) {
            synchronized (SoundEffectLoader.class) {
                if (instance == null) {
                    instance = new SoundEffectLoader();
                }
            }
        }
        return instance;
    }

    public interface SoundLoadCallback {
        void onLoaded(List<SoundEffectBean> soundEffects);

        void onLoadFail();
    }

    public List<SoundEffectBean> getSoundEffects() {
        // The cache is set only when loading succeeds. A failure is swallowed and returns null,
        // and the next call tries again.
        if (soundEffects == null) {
            try {
                final AssetManager.AssetInputStream soundEffectsInputStream;
                if (CommonUtils.isFeatureDisabled()) {
                    soundEffectsInputStream = (AssetManager.AssetInputStream) context.getAssets().open("soundType_en.data");
                } else {
                    soundEffectsInputStream = (AssetManager.AssetInputStream) context.getAssets().open("soundType.data");
                }
                if (soundEffectsInputStream != null) {
                    InputStreamReader soundEffectsIsr = new InputStreamReader(soundEffectsInputStream);
                    BufferedReader soundBufferReader = new BufferedReader(soundEffectsIsr);
                    Gson soundGson = new Gson();
                    String soundEffectString = soundBufferReader.readLine();
                    soundEffects = soundGson.fromJson(soundEffectString, new TypeToken<List<SoundEffectBean>>() {
                    }.getType());
                    soundEffectsInputStream.close();
                }
            } catch (Exception e) {
            }
        }
        return soundEffects;
    }

    /**
     * Runs synchronously on the caller's thread and caches nothing. An exception thrown inside
     * onLoaded is caught here too, so the same callback then also receives onLoadFail.
     */
    public void loadSounds(final String soundName, final SoundLoadCallback soundLoadCallback) {
        try {
            final InputStream inputStream;
            if (CommonUtils.isFeatureDisabled()) {
                inputStream = context.getAssets().open(soundName + "_en.txt");
            } else {
                inputStream = context.getAssets().open(soundName + ".txt");
            }
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            Gson gson = new Gson();
            // For an empty asset readLine returns null, Gson then yields null, and that null is
            // passed to onLoaded.
            String jsonString = bufferedReader.readLine();
            List<SoundEffectBean> sounds = gson.fromJson(jsonString, new TypeToken<List<SoundEffectBean>>() {
            }.getType());
            inputStream.close();
            if (soundLoadCallback != null) {
                soundLoadCallback.onLoaded(sounds);
            }
        } catch (Exception e) {
            if (soundLoadCallback != null) {
                soundLoadCallback.onLoadFail();
            }
        }
    }
}

/*
 * Holds four sample data sets in one shared instance: text samples, text sample types, record
 * samples and record sample types. Each set comes from a network request, a file on local storage
 * or a bundled asset. Each load compares the version saved in UserSettings with the one from
 * RemoteConfig. If the saved version is older, the local file is deleted and the set is fetched
 * again; otherwise the cached object or the local file is reused. Sample files hold one
 * DesCipher-encrypted Gson JSON item per line, while type files hold one plain JSON document. Each
 * set reports to a single registered listener and keeps a loaded/loading flag pair that the get
 * methods consult.
 */
package com.galdarex.fishes.bl.tts;

import com.google.gson.Gson;


import text.util.log.TtsLogger;

import android.Manifest;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.galdarex.fishes.charge.refresh.RefreshListener;
import com.galdarex.fishes.api.request.RecordSamplesApi;
import com.galdarex.fishes.api.request.SampleTypesRequest;
import com.galdarex.fishes.api.request.TextSampleFetcher;
import com.galdarex.fishes.api.request.TextSamplesApi;
import com.galdarex.fishes.bl.bizinterface.model.RecordSamples;
import com.galdarex.fishes.bl.bizinterface.model.RecordSamplesType;
import com.galdarex.fishes.bl.bizinterface.model.TextSamples;
import com.galdarex.fishes.bl.bizinterface.model.TextSamplesType;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DesCipher;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Refresh entry point is onRefresh, which reloads either the text sets or the record sets
 * depending on the skill string.
 */
public class SamplesManager extends RefreshListener {

    /**
     * Single shared instance, created lazily by instance() and never replaced afterwards.
     */
    private static SamplesManager mSelf;
    private static final String TAG = "SamplesManager";
    private Context mContext;
    /**
     * The same key is passed to DesCipher both when sample lines are written and when they are
     * read back, so a file only reads correctly with the key that wrote it.
     */
    private static final String KEY = "iioo00_^";
    /**
     * Cached results stay null until the first successful load; the get methods answer from these
     * without touching disk or network.
     */
    private TextSamples mTextSamples;
    private TextSamplesType mTextSamplesType;
    private RecordSamplesType mRecordSamplesType;
    private RecordSamples mRecordSamples;
    /**
     * Only one listener is kept per data set, and every get call overwrites it, so asynchronous
     * results reach only the most recent caller.
     */
    private TextSamplesListener mTextSamplesListener;
    private TextSamplesTypeListener mTextSamplesTypeListener;
    private RecordSamplesListener mRecordSamplesListener;
    private RecordSamplesTypeListener mRecordSamplesTypeListener;

    /**
     * For each set, loading goes true when a load starts and back to false when any path finishes;
     * loaded goes true on both success and failure.
     */
    private boolean mTextSamplesloaded = false;
    private boolean mTextSamplesloading = false;
    private boolean mTextSamplesTypeloaded = false;
    private boolean mTextSamplesTypeloading = false;
    private boolean mRecordSamplesloaded = false;
    private boolean mRecordSamplesloading = false;
    private boolean mRecordSamplesTypeloaded = false;
    private boolean mRecordSamplesTypeloading = false;

    private SamplesManager() {
        mContext = MyApplication.getInstance();
    }

    /**
     * Synchronized so that two threads calling this at the same time for the first time still get
     * one instance.
     */
    public static synchronized SamplesManager instance() {
        if (null == mSelf) {
            mSelf = new SamplesManager();
        }
        return mSelf;
    }

    /**
     * Receives either the whole cached text sample set or a new set filtered by type.
     */
    public interface TextSamplesListener {

        void onSuccess(TextSamples savedClones);

        void onFail();
    }

    public interface TextSamplesTypeListener {

        void onSuccess(TextSamplesType savedClones);

        void onFail();
    }

    public interface RecordSamplesListener {

        void onSuccess(RecordSamples savedClones);

        void onFail();
    }

    public interface RecordSamplesTypeListener {

        void onSuccess(RecordSamplesType savedClones);

        void onFail();
    }

    /**
     * Download record samples
     */
    private void downloadRecordSamples(final String filePath, final int servVer) {

        // With a connection the server is always used; without one, only the given file or the
        // bundled asset is read and the server is never contacted.
        if (CommonUtils.isNetworkAvailable(mContext)) {
            RecordSamplesApi textSamplesApi = new RecordSamplesApi(mContext);
            textSamplesApi.fetchRecordSamples(new RecordSamplesApi.RecordSamplesCallback() {
                @Override
                public void onFailed(String errMsg) {
                    TtsLogger.debug(TAG,"Record sample download error");

                    if (mRecordSamplesListener != null) {
                        mRecordSamplesListener.onFail();
                    }
                    mRecordSamplesloaded = true;
                    mRecordSamplesloading = false;
                }

                @Override
                public void onSuccess(RecordSamples result) {
                    // The old file is deleted first because each item is then written with the
                    // append flag set; without the delete, new lines would pile up after the
                    // previous download's lines.
                    String path = PathConfig.recordSamplesPath();
                    FileUtil.deleteFile(path);

                    List<RecordSamples.ItemsBean> itemsBeans = new ArrayList<RecordSamples.ItemsBean>();

                    Gson jsonParser = new Gson();
                    mRecordSamples = result;
                    // Each item becomes one encrypted JSON line followed by a newline, which is
                    // exactly the format loadRecordSamplesDetail splits and decrypts line by line.
                    for (RecordSamples.ItemsBean item : result.getItems()) {
                        String itemJson = jsonParser.toJson(item);
                        RecordSamples.ItemsBean detail = jsonParser.fromJson(itemJson, RecordSamples.ItemsBean.class);
                        itemsBeans.add(detail);
                        FileUtil.writeTextToFile(path, DesCipher.encryptMy(itemJson, KEY) + "\n", true);

                    }
                    // The server version is saved only after every line is written, so the saved
                    // version always describes a complete file.
                    UserSettings.getInstance().setRecordSamplesVersion(servVer);

                    if (mRecordSamplesListener != null) {
                        mRecordSamplesListener.onSuccess(result);
                    }

                    mRecordSamplesloaded = true;
                    mRecordSamplesloading = false;
                }
            });
        } else {
            // Offline, the local file is used only if it exists and MANAGE_EXTERNAL_STORAGE is
            // granted; otherwise the bundled asset is read with decryption on, so the asset must
            // use the same encrypted-line format.
            File file = new File(filePath);
            try {
                if (file.exists()) {
                    if(CommonUtils.hasPermission(mContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE)){
                        loadRecordSamplesDetail(new FileInputStream(file), true);
                    }else{
                        loadRecordSamplesDetail(mContext.getAssets().open("record_samples.data"), true);

                    }
                } else {
                    loadRecordSamplesDetail(mContext.getAssets().open("record_samples.data"), true);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Download text samples
     */
    private void downloadTextSamples(final String absoluteFileName, final int servVer) {

        // Same flow as downloadRecordSamples, but for text samples and their listener and flags.
        if (CommonUtils.isNetworkAvailable(mContext)) {
            TextSamplesApi textSamplesApi = new TextSamplesApi(mContext);
            textSamplesApi.fetchTextSamples(new TextSamplesApi.TextSamplesCallback() {
                @Override
                public void onFailed(String errMsg) {
                    TtsLogger.debug(TAG,"Anchor details download error");

                    if (mTextSamplesListener != null) {
                        mTextSamplesListener.onFail();
                    }
                    mTextSamplesloaded = true;
                    mTextSamplesloading = false;
                }

                @Override
                public void onSuccess(TextSamples result) {
                    String path = PathConfig.textSamplesPath();
                    FileUtil.deleteFile(path);

                    List<TextSamples.ItemsBean> itemsBeans = new ArrayList<TextSamples.ItemsBean>();

                    Gson jsonParser = new Gson();
                    mTextSamples = result;
                    // Unlike the record flow, the version is saved here before the lines are
                    // written.
                    UserSettings.getInstance().setTextSamplesVersion(servVer);
                    for (TextSamples.ItemsBean item : result.getItems()) {
                        String itemJson = jsonParser.toJson(item);
                        TextSamples.ItemsBean detail = jsonParser.fromJson(itemJson, TextSamples.ItemsBean.class);
                        itemsBeans.add(detail);
                        FileUtil.writeTextToFile(path, DesCipher.encryptMy(itemJson, KEY) + "\n", true);
                    }

                    if (mTextSamplesListener != null) {
                        mTextSamplesListener.onSuccess(result);
                    }

                    mTextSamplesloaded = true;
                    mTextSamplesloading = false;
                }
            });
        } else {
            try {

                File file = new File(absoluteFileName);
                if (file.exists()) {
                    if (CommonUtils.hasPermission(mContext,Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                        // servVer is passed on only so that loadTextSamplesDetail can retry a
                        // download if it is given a null stream.
                        loadTextSamplesDetail(new FileInputStream(file), true, servVer);
                    } else {
                        loadTextSamplesDetail(mContext.getAssets().open("text_samples.data"), true, servVer);
                    }
                } else {
                    loadTextSamplesDetail(mContext.getAssets().open("text_samples.data"), true, servVer);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a RecordSamples from a stream of one JSON item per line, decrypting each line first
     * when decry is true, then notifies the record listener and clears the loading flag.
     */
    private void loadRecordSamplesDetail(InputStream inputStream, boolean decry) {
        if (inputStream != null) {
            try {
                InputStreamReader inputreader = new InputStreamReader(inputStream);
                BufferedReader buffreader = new BufferedReader(inputreader);

                String line;
                // The cache is replaced before reading starts, and its items are set only after
                // the whole stream has been read.
                mRecordSamples = new RecordSamples();
                List<RecordSamples.ItemsBean> items = new ArrayList<RecordSamples.ItemsBean>();
                //Read line by line
                while ((line = buffreader.readLine()) != null) {
                    String result = line;
                    if (decry) {
                        result = DesCipher.decryptMy(line, KEY);
                        if (result == null) {
                            String path = PathConfig.recordSamplesPath();
                            File file = new File(path);
                            file.delete();

                            loadRecordSamplesDetail(mContext.getAssets().open("record_samples.data"), true);

                            return;
                        }
                    }
                    Gson jsonParser = new Gson();

                    // Lines that Gson turns into null, such as blank lines, are skipped rather
                    // than added as empty items.
                    RecordSamples.ItemsBean detail = jsonParser.fromJson(result, RecordSamples.ItemsBean.class);
                    if (detail != null) {
                        items.add(detail);
                    }
                }

                // The stream is closed here only on the normal path; the exception path below does
                // not close it.
                inputStream.close();
                mRecordSamples.setItems(items);

                if (mRecordSamplesListener != null) {
                    mRecordSamplesListener.onSuccess(mRecordSamples);
                }

                mRecordSamplesloaded = true;
                mRecordSamplesloading = false;
            } catch (Exception e) {
                TtsLogger.error(TAG,"Read record samples file error: " + e.getMessage());

                if (mRecordSamplesListener != null) {
                    mRecordSamplesListener.onFail();
                }
                mRecordSamplesloaded = true;
                mRecordSamplesloading = false;
            }
        }
    }

    /**
     * Text counterpart of loadRecordSamplesDetail. The one difference is that a null stream starts
     * downloadTextSamples with the standard text samples path and servVer instead of doing
     * nothing.
     */
    private void loadTextSamplesDetail(InputStream inputStream, boolean decry, int servVer) {
        try {
            if (inputStream != null) {
                InputStreamReader inputreader = new InputStreamReader(inputStream);
                BufferedReader buffreader = new BufferedReader(inputreader);

                String line;
                mTextSamples = new TextSamples();

                List<TextSamples.ItemsBean> items = new ArrayList<TextSamples.ItemsBean>();
                //Read line by line
                while ((line = buffreader.readLine()) != null) {

                    String result = line;
                    if (decry) {
                        result = DesCipher.decryptMy(line, KEY);
                        // On a line that cannot be decrypted, the local text file is deleted and
                        // the asset is parsed instead. The same servVer is passed along so a later
                        // null-stream retry still uses it.
                        if (result == null) {
                            String path = PathConfig.textSamplesPath();
                            File file = new File(path);
                            file.delete();

                            loadTextSamplesDetail(mContext.getAssets().open("text_samples.data"), true, servVer);
                            return;
                        }
                    }

                    Gson jsonParser = new Gson();

                    TextSamples.ItemsBean detail = jsonParser.fromJson(result, TextSamples.ItemsBean.class);
                    if (detail != null) {
                        items.add(detail);
                    }
                }

                inputStream.close();
                mTextSamples.setItems(items);

                if (mTextSamplesListener != null) {
                    mTextSamplesListener.onSuccess(mTextSamples);
                }

                mTextSamplesloaded = true;
                mTextSamplesloading = false;

            } else {
                // When there is no stream, this falls back to a download, which offline means the
                // local file or the asset again.
                String textSamplesFile = PathConfig.textSamplesPath();
                downloadTextSamples(textSamplesFile, servVer);
            }
        } catch (Exception e) {
            TtsLogger.error(TAG,"Read text samples file error: " + e.getMessage());

            if (mTextSamplesListener != null) {
                mTextSamplesListener.onFail();
            }
            mTextSamplesloaded = true;
            mTextSamplesloading = false;
        }
    }

    /**
     * Saves the given version before reading anything. Every line is parsed as a whole
     * RecordSamplesType and overwrites the previous one, so the last line wins. The file is
     * written as one line by requestRecordSamplesType. An empty file leaves the earlier cached
     * value in place and still reports success with it.
     */
    private void readRecordFileData(File file, int version) {
        try {
            InputStream inputStream = new FileInputStream(file);
            UserSettings.getInstance().setRecordSamplesVersion(version);
            InputStreamReader inputreader = new InputStreamReader(inputStream);
            BufferedReader buffreader = new BufferedReader(inputreader);

            String line;

            //Read line by line
            while ((line = buffreader.readLine()) != null) {
                Gson jsonParser = new Gson();

                mRecordSamplesType = jsonParser.fromJson(line, RecordSamplesType.class);
            }

            inputStream.close();
            if (mRecordSamplesTypeListener != null) {
                mRecordSamplesTypeListener.onSuccess(mRecordSamplesType);
            }
            mRecordSamplesTypeloading = false;
            mRecordSamplesTypeloaded = true;

        } catch (Exception e) {
            TtsLogger.error(TAG,"Read record samples file error: " + e.getMessage());

            if (mRecordSamplesTypeListener != null) {
                mRecordSamplesTypeListener.onFail();
            }
            mRecordSamplesTypeloading = false;
            mRecordSamplesTypeloaded = true;
        }
    }

    /**
     * Text type counterpart of readRecordFileData, with one extra check: the parsed result must
     * have at least one item to count as loaded.
     */
    private void readTextFileData(File file, int version) {
        try {
            UserSettings.getInstance().setTextSamplesVersion(version);
            InputStream inputStream = new FileInputStream(file);

            InputStreamReader inputreader = new InputStreamReader(inputStream);
            BufferedReader buffreader = new BufferedReader(inputreader);

            String line;

            //Read line by line
            while ((line = buffreader.readLine()) != null) {
                Gson jsonParser = new Gson();

                mTextSamplesType = jsonParser.fromJson(line, TextSamplesType.class);
            }

            inputStream.close();

            // A file that parses to null or to an empty item list is treated as bad: the cache is
            // cleared, the file is deleted and loadTextSamplesType runs again. Because the file is
            // now missing, that rerun goes to requestTextSamplesType, which uses the network or
            // the asset. For example, a file containing an object with an empty items array
            // follows this path.
            if (mTextSamplesType != null && mTextSamplesType.getItems() != null && mTextSamplesType.getItems().size() != 0) {
                if (mTextSamplesTypeListener != null) {
                    mTextSamplesTypeListener.onSuccess(mTextSamplesType);
                }
                mTextSamplesTypeloaded = true;
                mTextSamplesTypeloading = false;
            } else {
                mTextSamplesType = null;
                FileUtil.deleteFile(PathConfig.textSamplesTypeFile());
                loadTextSamplesType();
            }

        } catch (Exception e) {
            TtsLogger.error(TAG,"Read text samples type file error: " + e.getMessage());

            if (mTextSamplesTypeListener != null) {
                mTextSamplesTypeListener.onFail();
            }
            mTextSamplesTypeloaded = true;
            mTextSamplesTypeloading = false;
        }
    }

    /**
     * Request record samples type
     */
    private void requestRecordSamplesType(final String filePath, int version) {
        // Online, the types are fetched and the file is overwritten in full (append flag false)
        // before the version is saved. Offline, the local file is read if present, and otherwise
        // the asset is parsed.
        if (CommonUtils.isNetworkAvailable(mContext)) {
            SampleTypesRequest req = new SampleTypesRequest(mContext);
            req.loadSampleTypes(new SampleTypesRequest.SampleTypesCallback() {
                @Override
                public void onFailed(String errMsg) {
                    if (mRecordSamplesTypeListener != null) {
                        mRecordSamplesTypeListener.onFail();
                    }
                    mRecordSamplesTypeloading = false;
                    mRecordSamplesTypeloaded = true;

                }

                @Override
                public void onSuccess(RecordSamplesType result) {
                    mRecordSamplesType = result;

                    // The file is written with fastjson but read back with Gson in
                    // readRecordFileData, so both libraries must map RecordSamplesType's fields
                    // the same way.
                    String str = JSON.toJSONString(result);
                    FileUtil.writeTextToFile(filePath, str, false);
                    UserSettings.getInstance().setRecordSamplesVersion(version);
                    if (mRecordSamplesTypeListener != null) {
                        mRecordSamplesTypeListener.onSuccess(mRecordSamplesType);
                    }
                    mRecordSamplesTypeloading = false;
                    mRecordSamplesTypeloaded = true;

                }
            });
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                readRecordFileData(file, version);
            } else {
                // The type asset is plain JSON, not the encrypted-line format used by the sample
                // assets.
                String content = CommonUtils.readAssetText(mContext, "record_samples_type.data");
                Gson jsonParser = new Gson();

                mRecordSamplesType = jsonParser.fromJson(content, RecordSamplesType.class);
                if (mRecordSamplesTypeListener != null) {
                    mRecordSamplesTypeListener.onSuccess(mRecordSamplesType);
                }
                mRecordSamplesTypeloading = false;
                mRecordSamplesTypeloaded = true;
            }
        }
    }

    /**
     * Request text samples type
     */
    private void requestTextSamplesType(final String filePath, int version) {
        // Same flow as requestRecordSamplesType, but for text types, using TextSampleFetcher and
        // the text version key.
        if (CommonUtils.isNetworkAvailable(mContext)) {
            TextSampleFetcher textSampleFetcher = new TextSampleFetcher(mContext);
            textSampleFetcher.fetchTextSamples(new TextSampleFetcher.TextSampleCallback() {

                @Override
                public void onFailed(String errMsg) {
                    if (mTextSamplesTypeListener != null) {
                        mTextSamplesTypeListener.onFail();
                    }
                    mTextSamplesTypeloaded = true;
                    mTextSamplesTypeloading = false;
                }

                @Override
                public void onSuccess(TextSamplesType result) {
                    mTextSamplesType = result;
                    String str = JSON.toJSONString(result);
                    FileUtil.writeTextToFile(filePath, str, false);
                    UserSettings.getInstance().setTextSamplesVersion(version);
                    if (mTextSamplesTypeListener != null) {
                        mTextSamplesTypeListener.onSuccess(mTextSamplesType);
                    }
                    mTextSamplesTypeloaded = true;
                    mTextSamplesTypeloading = false;
                }
            });
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                readTextFileData(file, version);
            } else {
                String content = CommonUtils.readAssetText(mContext, "text_samples_type.data");
                Gson jsonParser = new Gson();
                mTextSamplesType = jsonParser.fromJson(content, TextSamplesType.class);
                if (mTextSamplesTypeListener != null) {
                    mTextSamplesTypeListener.onSuccess(mTextSamplesType);
                }
                mTextSamplesTypeloaded = true;
                mTextSamplesTypeloading = false;
            }
        }
    }

    /**
     * Load text samples from local storage or remote server
     */
    public void getTextSamples(TextSamplesListener callback) {
        // The listener is stored before the flag checks so that a load already in progress reports
        // to this caller when it finishes. If the set is neither loaded nor loading, nothing
        // happens, so loadTextSamples or onRefresh must have run first.
        mTextSamplesListener = callback;

        if (mTextSamplesloading) {
            return;
        }

        if (mTextSamplesloaded) {
            if (mTextSamples != null) {
                // A cached result is delivered synchronously on the calling thread.
                mTextSamplesListener.onSuccess(mTextSamples);
            } else {
                loadTextSamples();
            }
        }
    }

    /**
     * Get text sample file by type
     */
    public void getTextSamplesByType(TextSamplesListener listener, String type) {
        // Filters only what is already cached and never starts a load. A null type returns without
        // calling the listener. For example, cached items of type "1", "2" and "1" filtered by "1"
        // give a new set of 2 items. If nothing is cached, onFail is called.
        if (type == null) {
            return;
        }
        mTextSamplesListener = listener;

        if (mTextSamples != null && mTextSamples.getItems() != null) {
            List<TextSamples.ItemsBean> items = new ArrayList<TextSamples.ItemsBean>();
            for (TextSamples.ItemsBean item : mTextSamples.getItems()) {
                if (type.equals(item.getType())) {
                    items.add(item);
                }
            }

            TextSamples samples = new TextSamples();
            samples.setItems(items);
            listener.onSuccess(samples);
        } else {
            listener.onFail();
        }
    }

    /**
     * Load text samples from the local file or the server, depending on the stored version.
     */
    public void loadTextSamples() {
        // The flags are set before any branch, so getTextSamples callers wait for this load rather
        // than starting another.
        mTextSamplesloading = true;
        mTextSamplesloaded = false;

        String path = PathConfig.textSamplesPath();

        File file = new File(path);

        // For example, saved 3 and remote 5 means the file is deleted and downloaded again. Saved
        // 5 and remote 5 means the cache or the local file is reused.
        int oldVersion = UserSettings.getInstance().getTextSamplesVersion();
        int newVersion = RemoteConfig.getInstance().getTextSampleVersion();
        // Without MANAGE_EXTERNAL_STORAGE the local file is never read here, and a download is
        // always attempted (offline that falls back to the asset).
        if(CommonUtils.hasPermission(mContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE)){
            if (oldVersion >= newVersion) {
                if (mTextSamples == null) {
                    try {
                        // Writing newVersion also lowers a saved version that was ahead of the
                        // remote one, so later comparisons use the remote value.
                        UserSettings.getInstance().setTextSamplesVersion(newVersion);

                        if (file.exists()) {
                            if(CommonUtils.hasPermission(mContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE)){
                                loadTextSamplesDetail(new FileInputStream(file), true, newVersion);
                            }else{
                                downloadTextSamples(path, newVersion);
                            }

                        } else {
                            downloadTextSamples(path, newVersion);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        if (mTextSamplesListener != null) {
                            mTextSamplesListener.onFail();
                        }
                        mTextSamplesloaded = true;
                        mTextSamplesloading = false;
                    }
                } else {
                    // When the data is already cached, the flags are simply reset and no listener
                    // is called.
                    mTextSamplesloaded = true;
                    mTextSamplesloading = false;
                }
            } else {
                file.delete();
                downloadTextSamples(path, newVersion);
            }
        }else{
            downloadTextSamples(path, newVersion);
        }

    }

    /**
     * Answers synchronously from the cache when possible; otherwise it starts loadTextSamplesType,
     * which reports to this listener.
     */
    public void getTextSamplesType(TextSamplesTypeListener listener) {
        mTextSamplesTypeListener = listener;

        if (mTextSamplesType != null) {
            mTextSamplesTypeListener.onSuccess(mTextSamplesType);
        } else {
            loadTextSamplesType();
        }
    }

    /**
     * Load text samples type from the local file, the server or the bundled asset
     */
    public void loadTextSamplesType() {
        // Without MANAGE_EXTERNAL_STORAGE, the type asset is parsed synchronously and neither the
        // file nor the network is used.
        mTextSamplesTypeloaded = false;
        mTextSamplesTypeloading = true;

        if(CommonUtils.hasPermission(mContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE)){
            // Text types are compared against the same saved version as text samples, so saving a
            // version for one set also changes the comparison for the other.
            int oldVersion = UserSettings.getInstance().getTextSamplesVersion();
            int newVersion = RemoteConfig.getInstance().getTextSampleVersion();
            String path = PathConfig.textSamplesTypeFile();
            File file = new File(path);
            if (oldVersion >= newVersion) {

                // If the versions are current and the types are already cached, nothing is loaded
                // and no listener is called.
                if (mTextSamplesType == null) {

                    if (file.exists()) {
                        readTextFileData(file, newVersion);
                    } else {
                        requestTextSamplesType(path, newVersion);
                    }
                }
            } else {
                file.delete();

                requestTextSamplesType(path,newVersion);
            }
        }else{
            String content = CommonUtils.readAssetText(mContext,"text_samples_type.data");
            Gson jsonParser = new Gson();

            mTextSamplesType = jsonParser.fromJson(content, TextSamplesType.class);
            if (mTextSamplesTypeListener != null) {
                mTextSamplesTypeListener.onSuccess(mTextSamplesType);
            }
        }
    }

    /**
     * Same waiting and caching rules as getTextSamples, applied to record samples.
     */
    public void getRecordSamples(RecordSamplesListener listener) {
        mRecordSamplesListener = listener;

        if (mRecordSamplesloading) {
            return;
        }

        if (mRecordSamplesloaded) {
            if (mRecordSamples != null) {
                mRecordSamplesListener.onSuccess(mRecordSamples);
            } else {
                loadRecordSamples();
            }
        }
    }

    /**
     * Filters the cached record samples by type. Unlike the text version, no listener is called
     * when nothing is cached.
     */
    public void getRecordSamplesByType(RecordSamplesListener listener, String type) {
        if (type == null) {
            return;
        }

        mRecordSamplesListener = listener;

        if (mRecordSamples != null && mRecordSamples.getItems() != null) {
            List<RecordSamples.ItemsBean> items = new ArrayList<RecordSamples.ItemsBean>();
            for (RecordSamples.ItemsBean item : mRecordSamples.getItems()) {
                if (type.equals(item.getType())) {
                    items.add(item);
                }
            }

            RecordSamples result = new RecordSamples();
            result.setItems(items);
            listener.onSuccess(result);
        }
    }

    /**
     * Counts the cached record items whose type is exactly "1". For example, types "1", "2" and
     * "1" give 2. The result is 0 when nothing is loaded.
     */
    public int getRecordSamplesSize() {
        int count = 0;
        if (mRecordSamples != null && mRecordSamples.getItems() != null) {
            for (RecordSamples.ItemsBean item : mRecordSamples.getItems()) {
                if ("1".equals(item.getType())) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Answers from the cache when possible; otherwise it starts loadRecordSamplesType.
     */
    public void getRecordSamplesType(RecordSamplesTypeListener listener) {
        mRecordSamplesTypeListener = listener;

        if (mRecordSamplesType != null) {
            mRecordSamplesTypeListener.onSuccess(mRecordSamplesType);
        } else {
            loadRecordSamplesType();
        }
    }

    /**
     * Unlike loadTextSamples, there is no permission check up front. When the versions are current
     * and the file exists, the file is read if permission is granted and the asset otherwise, and
     * no download is started.
     */
    public void loadRecordSamples() {
        mRecordSamplesloaded = false;
        mRecordSamplesloading = true;

        String path = PathConfig.recordSamplesPath();
        File file = new File(path);
        int oldVersion = UserSettings.getInstance().getRecordSamplesVersion();
        int newVersion = RemoteConfig.getInstance().getRecordSampleVersion();
        if (oldVersion >= newVersion) {
            if (mRecordSamples == null) {
                try {
                    UserSettings.getInstance().setRecordSamplesVersion(newVersion);
                    if (file.exists()) {
                        if (CommonUtils.hasPermission(mContext,  Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                            loadRecordSamplesDetail(new FileInputStream(file), true);
                        } else {
                            loadRecordSamplesDetail(mContext.getAssets().open("record_samples.data"), true);
                        }

                    } else {
                        downloadRecordSamples(path, newVersion);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    if (mRecordSamplesListener != null) {
                        mRecordSamplesListener.onFail();
                    }
                    mRecordSamplesloaded = true;
                    mRecordSamplesloading = false;
                }
            } else {
                mRecordSamplesloaded = true;
                mRecordSamplesloading = false;
            }
        } else {
            file.delete();
            downloadRecordSamples(path, newVersion);
        }
    }

    /**
     * Compared against the same saved version as the record samples, and like the text types, it
     * does nothing when the types are already cached and current.
     */
    public void loadRecordSamplesType() {
        mRecordSamplesTypeloading = true;
        mRecordSamplesTypeloaded = false;

        String path = PathConfig.recordSamplesTypePath();
        File file = new File(path);
        int oldVersion = UserSettings.getInstance().getRecordSamplesVersion();
        int newVersion = RemoteConfig.getInstance().getRecordSampleVersion();

        if (oldVersion >= newVersion) {
            if (mRecordSamplesType == null) {
                if (file.exists()) {
                    readRecordFileData(file, newVersion);
                } else {
                    requestRecordSamplesType(path, newVersion);
                }
            }
        } else {
            file.delete();
            requestRecordSamplesType(path, newVersion);
        }
    }

    /**
     * Returns the cache directly, which may be null or may be an object that is still being
     * filled.
     */
    public TextSamples getTextSamples() {
        return mTextSamples;
    }

    /**
     * skill must not be null. "text" reloads the text sets, and any other value reloads the record
     * sets. Types are loaded before samples each time.
     */
    @Override
    public void onRefresh(String skill) {
        if (skill.equals("text")) {
            loadTextSamplesType();
            loadTextSamples();
        } else {
            loadRecordSamplesType();
            loadRecordSamples();
        }
    }
}

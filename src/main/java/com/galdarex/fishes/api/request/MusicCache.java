/*
 * Keeps two background-music lists, the user list and the online list, as JSON text files in
 * PathConfig.musicDirPath(), and refreshes them from the server through
 * ChatRequestHelper.requestStatusOnce. loadOnlineMusic chooses between the cached online file and
 * a fetch by comparing the version saved in UserSettings with the count from RemoteConfig. A
 * successful fetch stores that count as the new local version and rewrites the file.
 * refreshUserMusic fetches the user list into the file that loadUserMusic reads back. All file
 * access goes through readMusicFile and writeMusicFile.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.bl.bizinterface.model.BgMusics;
import com.galdarex.fishes.bl.bizinterface.model.UserMusicItems;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;

import app.prefs.JsonUtil;
import text.util.log.TtsLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicCache extends BaseApi {
    private static final String TAG = "l1iL";
    /**
     * The full path is musicDirPath() followed directly by this name, with no separator added in
     * between.
     */
    static final String USER_MUSIC_FILE = "usermusic.data";
    static final String ONLINE_MUSIC_FILE = "onlinemusic.data";

    /**
     * Receives the online list. onEmpty covers a non-zero status, a one-argument onFailed from the
     * request, and an exception while sending.
     */
    public interface MusicCallback {
        void onLoaded(List<BgMusics.ItemsBean> musics);
        void onEmpty();
    }

    /**
     * Requests the user list with action 1019 and no parameters. The raw reply is cached to
     * USER_MUSIC_FILE only after it parses as JSON with a status field.
     */
    private void fetchUserMusic(Context context) {
        try {
            ResultCallback callbackAdapter = new ResultCallback() {
                @Override
                public void onFailed(String message) {

                }

                @Override
                public void onFailed(String status, String message) {

                    CallbackDispatcher.notifyFailed(this, status, message);
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws JSONException when the reply is not JSON or has no
                        // status. That skips the write below and leaves the previous file in
                        // place.
                        String status = jsonObject.getString("status");

                        // 本地存储
                        writeMusicFile(result, USER_MUSIC_FILE);

                        // 结构化data
                        UserMusicItems model = JSON.parseObject(result, UserMusicItems.class);
                        if (model.status.equalsIgnoreCase("0")){
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            };
            String action = "1019";
            ChatRequestHelper.requestStatusOnce(this.context, action,
                    "", callbackAdapter);

        }catch (Exception e){
        }

    }

    /**
     * 读取本地存储的音频文件列表
     * @return 音频列表
     */
    private String readMusicFile(Context context, String filename){
        // Returns the whole file decoded as UTF-8. Returns null, after logging, when the file is
        // missing or any read fails.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            String fullpath = PathConfig.musicDirPath() + filename;
            FileInputStream fis = new FileInputStream(fullpath);
            byte[] buffer = new byte[1024];
            int len = fis.read(buffer);
            while (len > 0) {
                bytes.write(buffer, 0, len);
                len = fis.read(buffer);
            }
            fis.close();

            // 读完后整体解码，避免多字节字符被分块截断
            return bytes.toString("UTF-8");
        }
        catch (IOException e) {
            e.printStackTrace();
            TtsLogger.error(TAG, "Read music data fail: " + e.getMessage());
            return null;
        }
    }

    /**
     * 从后台获取最新在线音频列表
     * @param callback 回调接口
     */
    private void fetchOnlineMusic(final MusicCallback callback, Context context, final int version) {
        // Requests the online list with action 1018 and starts no thread of its own. version is
        // the remote count to remember if the reply succeeds.
        try {
            ResultCallback callbackAdapter = new ResultCallback() {
                @Override
                public void onFailed(String message) {
                    TtsLogger.debug(TAG, "no result: " + message);
                    callback.onEmpty();
                }

                @Override
                public void onFailed(String status, String message) {

                    CallbackDispatcher.notifyFailed(this, status, message);
                }

                @Override
                public void onSuccess(String result) {
                    Gson jsonParser = new Gson();
                    BgMusics bgMusics = jsonParser.fromJson(result, BgMusics.class);
                    // Only status 0 counts as a result. The version is saved first, then onLoaded
                    // runs, then the file is written. A later loadOnlineMusic with an unchanged
                    // remote count therefore reads this file.
                    if (bgMusics.getStatus().equalsIgnoreCase("0")){
                        UserSettings.getInstance().setBackgroundMusicVersion(version);
                        callback.onLoaded(bgMusics.getItems());

                        //本地存储
                        writeMusicFile(result, ONLINE_MUSIC_FILE);
                    }else{
                        TtsLogger.debug(TAG, "no result");
                        callback.onEmpty();
                    }

                }
            };
            String action = "1018";
            ChatRequestHelper.requestStatusOnce(context, action,
                    "", callbackAdapter);

        }catch (Exception e){
            TtsLogger.debug(TAG, "no result Exception");
            callback.onEmpty();
        }
    }

    /**
     * 本地存储音频列表数据
     * @param file 列表数据
     */
    private void writeMusicFile(String file, String filename){
        // Replaces the named file with the UTF-8 bytes of the text. An IOException is only logged,
        // so callers get no signal that the cache was not written.
        try {
            //删除旧文件
            File dest = new File(PathConfig.musicDirPath() + filename);
            if (dest.exists()) {
                dest.delete();
            }
            FileOutputStream fos = new FileOutputStream(PathConfig.musicDirPath() + filename);
            fos.write(file.getBytes("UTF-8"));
            fos.close();
        }
        catch (IOException e) {
            e.printStackTrace();

            TtsLogger.error(TAG, "Write music data fail: " + e.getMessage());
        }
    }

    /**
     * 加载本地保存的用户音频列表
     * @return 用户音频列表
     */
    public UserMusicItems loadUserMusic(Context context){
        // Returns the cached user list as last saved by fetchUserMusic. Returns null when the file
        // cannot be read or JsonUtil yields no model.
        String jsonStr = readMusicFile(context, USER_MUSIC_FILE);
        if (null != jsonStr){
            UserMusicItems model = JsonUtil.fromJson(jsonStr, UserMusicItems.class);
            if (null != model) {
                return model;
            }
        }
        return null;
    }

    /**
     * 加载最新在线音频列表
     * @param callback 回调接口
     */
    public void loadOnlineMusic(boolean forceOnline, final MusicCallback callback, Context context) {
        final int localVersion = UserSettings.getInstance().getBackgroundMusicVersion();
        final int remoteVersion = RemoteConfig.getInstance().getOnlineMusicCount();
        // 强制刷新或远程版本更新时，直接从远程获取
        boolean fetch = forceOnline || (remoteVersion > 0 && remoteVersion > localVersion);
        if (!fetch){
            File f = new File(PathConfig.musicDirPath() + ONLINE_MUSIC_FILE);
            if (f.exists()) {
                //本地音频列表直接读取
                String jsonStr = readMusicFile(context, ONLINE_MUSIC_FILE);
                if (null != jsonStr){
                    Gson jsonParser = new Gson();
                    BgMusics model = jsonParser.fromJson(jsonStr, BgMusics.class);
                    if (null != model) {
                        callback.onLoaded(model.getItems());
                        return;
                    }
                }
            }
        }

        // Reached when forced, when the remote count is newer, or when the cached file is absent,
        // unreadable or parses to null. In those last cases a remote count of 0 is what gets
        // stored on success.
        fetchOnlineMusic(callback, context, remoteVersion);
    }

    public void refreshUserMusic(Context context){
        fetchUserMusic(context);
    }

}

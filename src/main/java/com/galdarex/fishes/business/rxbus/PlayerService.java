/*
 * Plays audio on request from bus events tagged "music" and reports playback state and position
 * back on the same tag, while running as a started foreground Android service. A "play_music_pcm"
 * event copies paths and options into fields, then playCurrentSource picks PCM playback through
 * PcmPlayer or MP3 playback through MediaPlayer, either a local copy in the temp directory or a
 * remote URL that is downloaded at the same time. Completion and listener callbacks notify the
 * screen when it is alive and playMode is 1; otherwise they restart the same source from the
 * start. A Handler posts the current position every 200 and 500 ms while the screen shows
 * progress, and a looping raw-resource player runs from onStartCommand. onDestroy starts the
 * service again unless a "stop_play" event arrived on the "refresh" tag.
 */
package com.galdarex.fishes.business.rxbus;

import lib.log.core.Logger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import audio.player.PcmPlayer;
import audio.player.PlayerListener;
import audio.pcm.source.PcmFileSource;
import text.util.chars.StringUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.util.CryptoUtil;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.DebugLog;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.net.download.FileDownloader;
import com.galdarex.fishes.LiliIlll.BoundedThreadPool;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 播放器通信服务类
 * - 通过rxbus接收播放事件, 播放mp3与pcm音频, 并以"music"标签回传播放状态和进度
 */
public class PlayerService extends Service implements PlayerListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Used in onCreate to create the notification channel before startForeground.
     */
    private NotificationManager notificationManager;
    /**
     * Created lazily by preparePlayer; set back to null after release by onCompletion, onError,
     * stopPlayback and prepareLocalPlayer, so a null value means no MP3 is loaded.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Looping player built in onCreate from a raw resource and started on a pool thread in
     * onStartCommand.
     */
    private MediaPlayer silentPlayer;
    /**
     * Gets this service as listener, so its onStarted, onFinished, onStopped and similar callbacks
     * arrive below; null until PCM playback or a seek in PCM mode needs it.
     */
    private PcmPlayer pcmPlayer;

    /**
     * Used both to create the channel and in buildNotification on Android O and later, so the two
     * must match.
     */
    private String channelId = "serviceid";
    private String channelName = "servicename";

    /** rxbus是否已注册 */
    private volatile boolean busRegistered = false;

    /**
     * Application context used for toasts, the notification sound URI and the data manager.
     */
    private Context appContext;

    /** 为1时向界面发送播放事件 */
    int playMode;
    /** 合成音频的本地路径 */
    String pcmPath;
    /** 缓存音频路径 */
    String cachePath;
    /** 备用本地路径, 远程音频下载后也会更新 */
    String localPath;
    /** 远程音频地址, 播放时同时下载到本地 */
    String remoteUrl;
    /** mp3播放完成次数 */
    int completionCount;
    /** 下次播放开始的位置 */
    int seekPosition;
    /** 实际播放的音频路径 */
    String playPath;
    /** mediaPlayer是否prepare完成. 停止播放后重置 */
    boolean mediaPrepared = false;
    /** mp3是否从本地文件播放 */
    boolean playLocal = true;
    /** 是否允许使用缓存音频播放 */
    boolean cacheEnabled;
    /** 当前是否在播放缓存音频 */
    boolean playingFromCache;
    /** 当前是否为pcm播放 */
    boolean pcmMode = false;
    /** 播放是否已结束 */
    boolean playFinished = false;
    /** 播放界面是否已销毁 */
    boolean activityDestroyed;
    /** 用于查询本地记录的上传id */
    String uploadId;
    /** 收到stop_play后, 销毁时不再重启服务 */
    boolean stopPlayReceived = false;

    /**
     * progressbar实时进度显示
     */
    Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each case reposts its own message type, so a loop runs until
            // removeCallbacksAndMessages(null) clears the queue: on stop, completion, error,
            // "activity_destroy" and onDestroy.
            switch (msg.what) {
                case 1:
                    TrackInfo track = new TrackInfo("update_seekbar");
                    if (pcmMode) {
                        // The position travels in the bitrate field: the PCM player's played count
                        // in PCM mode, otherwise the MediaPlayer position in milliseconds.
                        track.bitrate = pcmPlayer.getPlayedCount();
                    } else {
                        track.bitrate = mediaPlayer.getCurrentPosition();
                    }
                    RxBus.get().post("music", track);
                    // Reposting with a 200 ms delay gives about five "update_seekbar" events a
                    // second while the loop runs.
                    Message message = progressHandler.obtainMessage(1);     // 消息
                    progressHandler.sendMessageDelayed(message, 200);        // 延时post
                    break;
                case 2:
                    track = new TrackInfo("update_dur");
                    if (pcmMode) {
                        track.bitrate = pcmPlayer.getPlayedCount();
                    } else {
                        track.bitrate = mediaPlayer.getCurrentPosition();
                    }
                    RxBus.get().post("music", track);
                    message = progressHandler.obtainMessage((2));     // 消息
                    // The duration text refreshes every 500 ms, about twice a second.
                    progressHandler.sendMessageDelayed(message, 500);        // 延时post
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, and that method
            // has no override here.
            return false;
        }
    });

    /**
     * These values must equal the literal what values 1 and 2 handled in the callback above and
     * posted from onPrepared.
     */
    private static final int MSG_UPDATE_SEEKBAR = 1; // 进度条播放时长
    private static final int MSG_UPDATE_DURATION = 2; // 底部文字播放时长

    /**
     * Target of local MP3 playback. It is deleted on each "play_music_pcm" and after the first
     * completion, and it differs from the download target "play.mp3" in the same directory.
     */
    private String getPcmFilePath() {
        return PathConfig.tmpDirRootPath() + ".play.mp3";
    }

    /**
     * 构建通知配置
     */
    private Notification buildNotification() {
        // Builds an android.resource URI from the package name and the raw resource id to use as
        // the notification sound.
        Uri uri = Uri.parse("android.resource://" + appContext.getPackageName() + "/" + R.raw.silent);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)     // 设置小图标
                .setSound(uri)
                .setContentTitle("语音合成助手")  // 通知标题
                .setContentText("正在运行中");

        // On Android O and later the notification must name the channel created in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        return builder.build();
    }

    /**
     * 准备mp3播放: 本地播放时使用本地mp3(不存在时从缓存复制或重新生成), 否则播放远程地址并下载到本地
     */
    private void preparePlayer() {
        // Stops a PCM player that is still playing, so the two players never sound at once.
        if (pcmPlayer != null && pcmPlayer.isPlaying()) {
            pcmPlayer.stop();
            pcmPlayer = null;
        }

        // An existing player is reused; the reset below returns it to the idle state before a new
        // data source is set.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        // 1.选定播放路径
        if (playLocal) {
            // 本地mp3不存在时从缓存复制或重新生成
            String pcmFile = getPcmFilePath();
            // The file is built only when it is missing. Example: on the first play
            // completionCount is 0, so convertPcmToMp3 fills it. After a completion the file is
            // deleted and completionCount is 1, so the next pass copies the cache when caching is
            // enabled and cachePath is valid.
            if (!new File(pcmFile).exists()) {
                if (cacheEnabled) {
                    if (completionCount > 0 && !StringUtil.isEmptyText(cachePath)
                            && FileUtil.isValidFile(cachePath)) {
                        playingFromCache = true;
                        FileUtil.copyFileQuietly(cachePath, pcmFile);
                    } else {
                        playingFromCache = false;
                        convertPcmToMp3(pcmFile);
                    }
                } else {
                    playingFromCache = false;
                    convertPcmToMp3(pcmFile);
                }
            }
            playPath = pcmFile;
        } else {
            playingFromCache = false;
            // A non-empty file at the sample path for this URL is played directly; otherwise
            // MediaPlayer streams the URL.
            File file = new File(PathConfig.getSamplePath(remoteUrl));
            if (file.exists() && file.length() > 0) {
                playPath = file.getAbsolutePath();
            } else {
                playPath = remoteUrl;
            }
            // The download starts on every remote prepare, even when a local sample already
            // exists.
            downloadRemoteAudio();
        }

        // 2.准备播放
        try {
            // 初始状态为idle
            mediaPlayer.reset();
            // The listeners route the async prepare, completion and errors back to onPrepared,
            // onCompletion and onError in this service.
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);    // mp3文件设置后调用prepareAsync(), OnPrepared<->start()
            mediaPlayer.setDataSource(playPath);       // to Initialized
            // Returns at once; playback begins only in onPrepared, and a failure reaches onError.
            mediaPlayer.prepareAsync();                 // to prepared 异步非阻塞
            if (DebugLog.enabled) {
                Logger.debug(playPath + " ;isPlayLocal" + playLocal);
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            // Setup failures are only printed: no playback starts and mediaPrepared stays false.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers pcmPath and falls back to localPath. A name ending in "mp3" is copied as is; any
     * other file is decoded from Base64 through CryptoUtil. The localPath branch writes to
     * getPcmFilePath(), which is the targetPath every caller here passes.
     */
    private void convertPcmToMp3(String targetPath) {
        try {
            if (StringUtil.hasText(pcmPath) && FileUtil.isValidFile(pcmPath)) {
                if (pcmPath.endsWith("mp3")) {
                    FileUtil.copyFileQuietly(pcmPath, targetPath);
                } else {
                    CryptoUtil.writeBase64ToFile(pcmPath, targetPath);
                }
            } else if (FileUtil.isValidFile(localPath)) {
                if (localPath.endsWith("mp3")) {
                    FileUtil.copyFileQuietly(localPath, getPcmFilePath());
                } else {
                    CryptoUtil.writeBase64ToFile(localPath, getPcmFilePath());
                }
            } else {
                // When neither source is a valid file the user sees a toast, and preparePlayer
                // goes on with a path that has no file behind it.
                Toast.makeText(appContext, "文件丢失", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            // If decoding throws, the source is copied raw instead, again preferring pcmPath.
            if (DebugLog.enabled) {
                Logger.error(e.getMessage());
            }

            if (StringUtil.hasText(pcmPath) && FileUtil.isValidFile(pcmPath)) {
                FileUtil.copyFileQuietly(pcmPath, targetPath);
            } else {
                FileUtil.copyFileQuietly(localPath, targetPath);
            }
        }

    }

    /**
     * 初始化配置
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // A channel has to exist on Android O and later before startForeground can show the
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  // 8.0
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Notification id 1 keeps the service in the foreground.
        startForeground(1, buildNotification());

        //  后台播放背景静音音乐
        silentPlayer = MediaPlayer.create(getApplicationContext(), R.raw.silent);
        // Looping keeps the raw-resource player running until stopSilentPlayer.
        silentPlayer.setLooping(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand can run many times, so the flag keeps the service from registering on the
        // bus more than once.
        if (!busRegistered) {
            RxBus.get().register(this);
            busRegistered = true;
        }

        // The looping player is started on a pool thread instead of the calling thread.
        BoundedThreadPool.getInstance().execute(this::startSilentPlayback);
        return super.onStartCommand(intent, flags, startId);
    }

    private void startSilentPlayback() {
        startSilentPlayer();
    }

    private void startSilentPlayer() {
        if (silentPlayer != null) {
            Log.d("PlayerService", "启动后台播放音乐");
            silentPlayer.start();
        }
    }

    /**
     * Besides stopping the looping player, this also releases the MP3 player when one exists.
     */
    private void stopSilentPlayer() {
        if (silentPlayer != null) {
            Log.d("PlayerService", "关闭后台播放音乐");
            silentPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: leave the foreground, stop both players, clear pending progress
        // messages, then decide on a restart.
        stopForeground(true);
        stopSelf();
        stopSilentPlayer();
        stopPlayback();
        progressHandler.removeCallbacksAndMessages(null);

        // Without "stop_play", destroying the service starts it again, as a foreground service on
        // Android O and later.
        if (!stopPlayReceived) {
            // 未收到stop_play时重新拉起服务
            Intent localIntent = new Intent(getApplicationContext(), PlayerService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(localIntent);    // 后台拉起当前服务
            } else {
                startService(localIntent);
            }
        }

        // Unregisters so the bus holds no handlers of a destroyed instance; a restarted instance
        // registers again in onStartCommand.
        if (busRegistered) {
            RxBus.get().unregister(this);
            busRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only the started form of the service is supported, so binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * 音乐事件处理
     *
     * @param msg str 目前只有stop_play
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onMusicEvent(TagMessage msg) {
        // Only "stop_play" is handled; it sets the flag that onDestroy reads to skip the restart.
        switch (msg.tag) {
            case "stop_play" :
                stopPlayReceived = true;
                break;
        }
    }


    /**
     * 播放事件:
     *
     * @param trackInfo event key值判断
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("music")})
    public void onPlayEvent(TrackInfo trackInfo) {
        // Each key maps to one action; unknown keys are ignored.
        switch (trackInfo.key) {
            case "activity_destroy":
                // After this, completion callbacks replay the audio instead of posting to the
                // screen, and the progress loops stop.
                activityDestroyed = true;
                progressHandler.removeCallbacksAndMessages(null);
                break;
            case "stop_music_pcm":
                // Does nothing when no PCM player exists; otherwise tells the screen to reset and
                // drops the player.
                if (pcmPlayer != null) {
                    RxBus.get().post("music", new TrackInfo("reset_music"));
                    progressHandler.removeCallbacksAndMessages(null);
                    pcmPlayer.release();
                    pcmPlayer = null;
                }
                break;
            case "pause_music_pcm":
                stopPlayback();
                break;
            case "play_music_pcm":
                // Event fields are reused as carriers: lyrics holds the PCM path, genre the cache
                // path, album the local path, artist the URL, bitrate the start position and title
                // the upload id.
                pcmPath = trackInfo.lyrics;
                cachePath = trackInfo.genre;
                localPath = trackInfo.album;
                remoteUrl = trackInfo.artist;
                seekPosition = trackInfo.bitrate;
                uploadId = trackInfo.title;
                playMode = trackInfo.playMode;
                activityDestroyed = false;
                cacheEnabled = trackInfo.selected;
                // Play mode 0 clears the completion count, so the cache copy is not chosen until
                // this audio completes again.
                if (playMode == 0) {
                    completionCount = 0;
                }

                // mp3下载名称
                File file = new File(getPcmFilePath());
                // Deletes the previous local MP3 so preparePlayer rebuilds it from the new
                // sources.
                if (file.exists()) {
                    file.delete();
                }
                playCurrentSource();
                break;
            case "stop_tracking_touch":
                seekPosition = trackInfo.bitrate;
                // In PCM mode playback restarts on a fresh file source seeked to the new position,
                // with the same format arguments as prepareLocalPlayer.
                if (pcmMode) {
                    if (pcmPlayer != null) {
                        pcmPlayer.stop();
                    }

                    // 停止播放, 从指定位置重新播放
                    if (pcmPlayer == null) {
                        pcmPlayer = new PcmPlayer();
                        pcmPlayer.setListener(this);
                    }
                    try {
                        // 此处playPath为上一次播放pcm的路径
                        PcmFileSource source = new PcmFileSource(playPath, 16000, 1, 16);
                        source.seekToMs(seekPosition);
                        pcmPlayer.play(source);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An MP3 player that exists just seeks; without one a full prepare runs and
                    // onPrepared seeks to seekPosition.
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(seekPosition);
                    } else {
                        preparePlayer();
                    }
                }
                break;
            case "lrc_click":
                seekPosition = trackInfo.bitrate;
                if (pcmMode) {
                    if (pcmPlayer == null) {
                        pcmPlayer = new PcmPlayer();
                        pcmPlayer.setListener(this);
                    }

                    // Unlike "stop_tracking_touch", this calls stopPlayback and keeps the same
                    // player instance.
                    pcmPlayer.stopPlayback();
                    try {
                        // Starts 200 ms before the clicked position and stores the shifted value;
                        // a click at 5000 ms plays from 4800 ms.
                        seekPosition = seekPosition - 200;
                        PcmFileSource source = new PcmFileSource(playPath, 16000, 1, 16);
                        source.seekToMs(seekPosition);
                        pcmPlayer.play(source);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(seekPosition);
                    } else {
                        // 尝试下再启动
                        preparePlayer();
                    }
                }
                break;
        }
    }

    /**
     * 播放歌曲
     */
    private void playCurrentSource() {
        // The suffix picks the mode: "a.pcm" goes to the PCM player, any other non-empty path is
        // treated as local MP3. The URL is used only when pcmPath is empty, and with neither set
        // nothing plays.
        if (StringUtil.hasText(pcmPath)) {    // 合成为pcm
            if (pcmPath.endsWith("pcm")) { // 合成为pcm
                pcmMode = true;
                playLocal = false;
                prepareLocalPlayer();
            } else {    // 合成为mp3
                pcmMode = false;
                playLocal = true;
                preparePlayer();
            }
        } else if (StringUtil.hasText(remoteUrl)) { // 只有远程地址时播放远程音频
            pcmMode = false;
            playLocal = false;
            preparePlayer();
        }
    }

    /**
     * 播放pcm音频, 优先使用可用的缓存音频
     */
    private void prepareLocalPlayer() {
        // PCM playback releases the MP3 player completely.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // A call while the PCM player is still playing stops and drops it, as preparePlayer does,
        // so the new audio plays on a new player and the old one's pending finish can't end it.
        if (pcmPlayer != null && pcmPlayer.isPlaying()) {
            pcmPlayer.stop();
            pcmPlayer = null;
        }

        if (pcmPlayer == null) {
            pcmPlayer = new PcmPlayer();
            pcmPlayer.setListener(this);
        }

        // 直接播放本地文件
        if (!StringUtil.hasText(pcmPath)
                || !FileUtil.isValidFile(pcmPath)) {
            // Without a valid pcmPath the local path is played.
            playPath = localPath;
        } else {
            if (cacheEnabled) {
                // The cache is used only after at least one completion; when no branch assigns it,
                // playPath keeps its previous value.
                if (completionCount > 0 && !StringUtil.isEmptyText(cachePath)
                        && FileUtil.isValidFile(cachePath)) {
                    playPath = cachePath;
                } else {
                    if (new File(pcmPath).exists()) {
                        playPath = pcmPath;
                    }
                }
            } else {
                if (new File(pcmPath).exists()) {
                    playPath = pcmPath;
                }
            }
        }
        // The cache flag follows the chosen path, and the screen gets a "loop_status" event on the
        // "refresh" tag.
        playingFromCache = (playPath != null && playPath.equals(cachePath));
        RxBus.get().post("refresh", new TagMessage("loop_status"));

        try {
            // Failures opening or seeking the source show a toast and leave nothing playing.
            PcmFileSource source = new PcmFileSource(playPath, 16000, 1, 16);
            source.seekToMs(seekPosition);
            pcmPlayer.play(source);
        } catch (Exception e) {
            Toast.makeText(appContext, "播放错误", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 停止所有播放
     */
    private void stopPlayback() {
        // In PCM mode the player is stopped and dropped. In MP3 mode the progress loops are
        // cleared and the player is released only once prepared, so a player still preparing is
        // kept.
        if (pcmMode) {
            if (pcmPlayer != null) {
                pcmPlayer.stop();
                pcmPlayer = null;
            }
        } else {
            progressHandler.removeCallbacksAndMessages(null);
            if (mediaPlayer != null && mediaPrepared) {
                mediaPrepared = false;
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private void downloadRemoteAudio() {
        // Without a URL there is nothing to download.
        if (StringUtil.isEmptyText(remoteUrl)) {
            return;
        }

        try {
            // The file is saved as "play.mp3" in the temp root, which onSuccess then reads back.
            FileDownloader.getInstance().download(new URL(remoteUrl)
                    , PathConfig.tmpDirRootPath()
                    , "play.mp3"
                    , new FileDownloader.DownloadCallback() {
                        @Override
                        public void onProgress(int progress) {
                        }

                        /**
                         *  mp3下载完成, 复制到语音目录, 并更新本地记录中的音频路径
                         * @param file 下载好的文件
                         */
                        @Override
                        public void onSuccess(File file) {
                            String mixFileName;
                            // The availability check picks the stored form: a plain copy named
                            // with a leading dot and "mix.mp3", or a Base64 file ending
                            // "mix.mykj". Example: 12345678 ms gives 12345, so ".12345mix.mp3".
                            if (ChargeCache.getInstance().checkAvailability()) {
                                mixFileName = PathConfig.voiceDataDirPath() + "." + System.currentTimeMillis() / 1000 + "mix.mp3";
                                FileUtil.copyFileQuietly(PathConfig.tmpDirRootPath() + "play.mp3", mixFileName);
                            } else {
                                mixFileName = PathConfig.voiceDataDirPath() + System.currentTimeMillis() / 1000 + "mix.mykj";
                                CryptoUtil.encodeFileToBase64(PathConfig.tmpDirRootPath() + "play.mp3", mixFileName);
                            }
                            // Both paths now point at the saved file. A ".mykj" name does not end
                            // in "pcm", so the next play takes the local MP3 path and
                            // convertPcmToMp3 decodes it.
                            localPath = pcmPath = mixFileName;

                            // 先查询本地数据库, 再更新记录中的本地路径
                            Logger.debug("uploadId = " + uploadId);
                            // An uploadId with no local record has nothing to update.
                            com.galdarex.fishes.api.session.TrackInfo record = TTSDataManager.getInstance(appContext).getRecordByUploadId(uploadId);
                            if (record != null) {
                                // Both record fields take the saved path before the record is
                                // written back.
                                record.choiceMusic = mixFileName;
                                record.checkStatus = mixFileName;
                                TTSDataManager.getInstance(appContext).updateRecordFields(record);
                            }
                            // The "refresh_data" event tells the screen to reload its records.
                            RxBus.get().post("music", new TrackInfo("refresh_data")); // 通知界面重新加载
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        } catch (MalformedURLException e) {
            // A malformed URL is only printed; nothing is downloaded.
            e.printStackTrace();
        }
    }

    /**
     * mp3准备完成后开始播放, 并开始更新进度
     *
     * @param mp 播放对象
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // 从记录的位置开始播放
        if (seekPosition > 0) {
            // Resumes from the recorded position; zero starts from the beginning.
            mediaPlayer.seekTo(seekPosition);
        }
        mediaPlayer.start();
        // Set only after start, because stopPlayback releases the player only while this flag is
        // true.
        mediaPrepared = true;

        // Only a live screen in play mode 1 gets the duration and start position, and only then do
        // both progress loops start.
        if (!activityDestroyed && playMode == 1) {
            TrackInfo info = new TrackInfo("play_start");
            info.favorite = playingFromCache;
            info.trackNumber = mediaPlayer.getDuration();
            info.bitrate = mediaPlayer.getCurrentPosition();
            RxBus.get().post("music", info);

            Message message = progressHandler.obtainMessage(1);    //  消息绑定
            progressHandler.sendMessageDelayed(message, 200);        //  延时post

            Message message2 = progressHandler.obtainMessage(2);
            progressHandler.sendMessageDelayed(message2, 500);
        }
    }

    /**
     * mp3播放完成: 界面可见时通知界面, 否则从头重新播放
     *
     * @param mp 媒体对象
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The finished player is released and nulled, so the next pass builds a new one.
        if (mediaPlayer != null) {
            mediaPrepared = false;
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        playFinished = true;
        completionCount++;
        // The first completion deletes the local MP3, so the next preparePlayer copies the cache
        // or converts again.
        if (completionCount == 1) {
            FileUtil.deleteFile(getPcmFilePath());
        }

        // With the screen gone or playMode not 1, the same source replays from position 0 and
        // loops.
        if (!activityDestroyed && playMode == 1) {
            RxBus.get().post("music", new TrackInfo("play_mp3_completion"));
            progressHandler.removeCallbacksAndMessages(null);
        } else {
            seekPosition = 0;
            playCurrentSource();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mediaPlayer != null) {
            mediaPrepared = false;
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (!activityDestroyed && playMode == 1) {
            RxBus.get().post("music", new TrackInfo("play_mp3_error"));
            progressHandler.removeCallbacksAndMessages(null);
        }
        // Returning false makes MediaPlayer call onCompletion as well (mediaPlayer is already null
        // by then): with the screen open in play mode 1 that posts the completion; otherwise
        // onCompletion would replay the failing source, so true ends the error here.
        return activityDestroyed || playMode != 1;
    }

    @Override
    public void onStarted() {
        // Cleared on every start and set again by onFinished or onCompletion.
        playFinished = false;

        if (!activityDestroyed && playMode == 1) {
            TrackInfo info = new TrackInfo("play_start");
            info.favorite = playingFromCache;
            // The duration comes from whichever player is active, matching the progress Handler.
            if (pcmMode) {
                info.trackNumber = pcmPlayer.getDuration();     // 获取pcm时长
                info.bitrate = pcmPlayer.getPlayedCount();
            } else {
                info.trackNumber = mediaPlayer.getDuration();
                info.bitrate = mediaPlayer.getCurrentPosition();
            }

            RxBus.get().post("music", info);

            /* 底部进度条和文字进度更新 */
            Message message = progressHandler.obtainMessage(MSG_UPDATE_SEEKBAR);    //  消息绑定
            // Starts the same two polling loops as onPrepared, for PCM playback.
            progressHandler.sendMessageDelayed(message, 200);        //  延时post

            Message message2 = progressHandler.obtainMessage(MSG_UPDATE_DURATION);
            progressHandler.sendMessageDelayed(message2, 500);
        }
    }

    /**
     * Position is polled by the Handler, so progress ticks are ignored.
     */
    @Override
    public void onProgress(int playedCount) {
    }

    @Override
    public void onPaused() {
        // Pause and resume only produce screen events; no playback state changes here.
        if (!activityDestroyed && playMode == 1) {
            RxBus.get().post("music", new TrackInfo("play_pause"));
        }
    }

    @Override
    public void onResumed() {
        if (!activityDestroyed && playMode == 1) {
            TrackInfo info = new TrackInfo("play_resume");
            // Reports the PCM played count as the resume position.
            info.bitrate = pcmPlayer.getPlayedCount();
            RxBus.get().post("music", info);
        }
    }

    @Override
    public void onFinished() {
        // With the screen gone or playMode not 1, the player is dropped so prepareLocalPlayer
        // creates a new one and playback restarts at 0.
        playFinished = true;
        if (!activityDestroyed && playMode == 1) {
            RxBus.get().post("music", new TrackInfo("play_finish"));
        } else {
            seekPosition = 0;

            // pcm播放完成, 从头重新播放
            pcmPlayer = null;
            playCurrentSource();
        }
    }

    @Override
    public void onStopped() {
        if (!activityDestroyed && playMode == 1) {
            TrackInfo info = new TrackInfo("play_stop");
            // Example: with a duration of 1000, stopping at 400 reports 400, while stopping at
            // 1000 reports 0.
            if (pcmPlayer.getPlayedCount() < pcmPlayer.getDuration()) {
                info.bitrate = pcmPlayer.getPlayedCount();
            } else {
                info.bitrate = 0;   // 重置进度圆点
            }
            RxBus.get().post("music", info);
            // Stopping also ends both progress loops.
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onOpening() {
        // nothing to do
    }

    @Override
    public void onIdle() {
        // nothing to do.
    }

    @Override
    public void onError2(int errorId, String message) {
    }

    @Override
    public void onClosed() {
        //nothing to do
    }
}

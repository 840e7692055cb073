/*
 * Foreground service that records microphone audio to numbered .pcm files and streams each
 * captured buffer onto RxBus. onCreate creates the notification channel and goes foreground.
 * onStartCommand registers the service on RxBus once and announces START_RECORD. RecordEvent
 * messages on the record tag then drive start and stop. Each start points the recorder at the file
 * for the current fileIndex, and onDestroy stops it and unregisters.
 */
package com.galdarex.fishes.business.rxbus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.R;

import tech.oom.idealrecorder.IdealRecorder;
import tech.oom.idealrecorder.StatusListener;

public class RecordService extends Service {
    private IdealRecorder recorder;
    private IdealRecorder.RecordConfig audioConfig;
    /**
     * Rebuilt on every start from the tmp root, fileIndex and ".pcm", so this initial value is
     * replaced before the recorder ever reads it.
     */
    private String currentFilePath = "synthesizer";
    private int fileIndex = 0;
    private NotificationManager notificationManager;
    private StatusListener audioListener;
    /**
     * True while the service is registered on RxBus, not while audio flows; it stops repeated
     * start commands from registering twice and keeps onDestroy from unregistering when nothing
     * was registered.
     */
    private volatile boolean isRecording = false;

    private String channelId = "recordid";
    private String channelName = "recordname";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification buildNotification() {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.正在录音中));
        // The id must equal the one of the channel onCreate creates on Android 8.0 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android 8.0 适配
            builder.setChannelId(channelId);
        }
        Notification notification = builder.build();
        return notification;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android 8.0 适配
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        //将Service设置为前台服务
        Notification notification = buildNotification();
        startForeground(1, notification);
    }

    private void beginRecording() {
        startRecording();
    }

    @Override
    public void onDestroy() {
        // Audio is stopped first; unregistration follows only if onStartCommand registered the
        // service.
        stopRecording();
        super.onDestroy();
        if (isRecording) {
            RxBus.get().unregister(this);
            isRecording = false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {@Tag("record")}
    )
    public void onRecordEvent(RecordEvent recordEvent) {
        int action = recordEvent.getAction();
        switch (action) {
            case RecordEvent.START:
                // initRecorder sets fileIndex to 0, so START writes to the tmp root plus "0.pcm".
                initRecorder();
                beginRecording();
                break;
            case RecordEvent.START_WITH_VALUE:
                // Takes the index from the event, e.g. value 3 targets the tmp root plus "3.pcm";
                // if recorder is still null, startRecording calls initRecorder, which sets
                // fileIndex back to 0 before the path is built.
                fileIndex = recordEvent.getValue();
                startRecording();
                break;
            case RecordEvent.STOP:
                stopRecording();
                break;
            default:
                break;
        }
    }

    public void stopRecording() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    public void startRecording() {
        if (recorder == null) {
            initRecorder();
        }
        //录音写入临时目录下以序号命名的pcm文件
        currentFilePath = PathConfig.tmpDirRootPath() + fileIndex + ".pcm";
        recorder.setRecordFilePath(currentFilePath);
        // Integer.MAX_VALUE as the max record time leaves stopping to STOP or onDestroy.
        recorder.setRecordConfig(audioConfig)
                .setMaxRecordTime(Integer.MAX_VALUE)
                .setVolumeInterval(200);
        // A listener is set on every start; each buffer it receives is wrapped, without copying,
        // in a PcmChunk and posted on TAG_RECORD.
        recorder.setStatusListener(new StatusListener() {
            @Override
            public void onRecordData(short[] buffer, int length) {
                RxBus.get().post(TagNames.TAG_RECORD, new PcmChunk(buffer, length));
            }
        });
        recorder.start();
    }


    /**
     * Only pcm[offset] to pcm[offset + len - 1] is scaled, but the chunk carries the whole array
     * and a fixed length of 1600, whatever offset and len are.
     */
    void publishPcmChunk(short[] pcm, int offset, int len) {
        //音量缩小为四分之一
        for (int i = 0; i < len; i++) {
            // The arithmetic shift keeps the sign and rounds toward negative infinity: 1000
            // becomes 250, -1001 becomes -251.
            pcm[i + offset] = (short) (pcm[i + offset] >> 2);
        }

        PcmChunk pc = new PcmChunk(pcm, 1600);
        RxBus.get().post(TagNames.TAG_RECORD, pc);
    }

    public void initRecorder() {
        recorder = IdealRecorder.getInstance();

        // Microphone, 16000 Hz, mono, 16-bit PCM: each sample is one short, and one second is
        // 16000 samples.
        audioConfig = new IdealRecorder.RecordConfig(
                MediaRecorder.AudioSource.MIC,
                16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        fileIndex = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registers on the first start command only; every command, first or later, posts
        // START_RECORD on TAG_REFRESH.
        if (!isRecording) {
            RxBus.get().register(this);
            isRecording = true;
        }
        RxBus.get().post(TagNames.TAG_REFRESH, new TagMessage(RxEventNames.START_RECORD));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
}

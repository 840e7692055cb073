/*
 * Plays raw PCM from a PcmSource through a streaming AudioTrack. play() derives the duration from
 * the byte length and format, then builds the track with an end marker. It then starts a worker
 * thread (run) that reads chunks and writes them to the track, waiting while the state is PAUSED.
 * Periodic track callbacks advance the played position, and the end arrives through the marker
 * callback or a delayed Handler message. stop() and release() share one teardown but fire
 * different listener callbacks.
 */
package audio.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import audio.pcm.source.PcmSource;
import audio.pcm.source.PcmSource.PcmFormat;

import java.io.IOException;

/**
 * PCM播放器
 */
public class PcmPlayer extends AudioPlayerBase implements Runnable, AudioTrack.OnPlaybackPositionUpdateListener
{
    /**
     * Both the period of the position callbacks and the milliseconds added to playedCount on each
     * one.
     */
    public static final int NOTIFY_INTERVAL_MS = 10;
    private PcmSource source;
    private PcmFormat format;
    private AudioTrack audioTrack;
    private int durationMs = 0;
    private int bufferSize = 0;
    private byte[] buffer = null;
    private Thread playThread;
    private int notifyPeriod;
    /**
     * Played position in ms, seeded from the source's position and advanced by
     * onPeriodicNotification.
     */
    private int playedCount = 0;
    private PlayerListener listener;
    private PlayerState state = PlayerState.UNINIT;
    private boolean initialized = false;
    /**
     * Set by stop() and release() so that a finish signal arriving later does not reach the
     * listener; play() and resume() clear it.
     */
    private boolean stopRequested = false;
    /**
     * Keeps onFinished to once per play(), because the marker callback and the handler message
     * both lead to onPlaybackFinished.
     */
    private boolean finishNotified = false;

    /**
     * Built without an explicit Looper, so it runs on the Looper of the thread that creates the
     * player; message 0 is the end signal posted by run().
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0)
                onPlaybackFinished();
        }
    };

    /**
     * Shared end path: the state always returns to READY, but the listener hears of it only if no
     * stop was requested and no finish has been reported yet. Removing message 0 drops a pending
     * delayed end signal if the marker got here first.
     */
    private void onPlaybackFinished()
    {
        state = PlayerState.READY;
        if (stopRequested)
        {
            return;
        }
        PlayerListener listener = this.listener;
        if ((listener != null) && (!finishNotified))
        {
            finishNotified = true;
            listener.onFinished();
        }
        handler.removeMessages(0);
    }

    private int createAudioTrack()
    {
        // Any channel count other than 1 is treated as stereo, and any sample width other than 8
        // bits as 16-bit.
        int channelCfg = format.channels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        int audioFormat = format.bitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        bufferSize = AudioTrack.getMinBufferSize(format.sampleRate, channelCfg, audioFormat);
        // Sources of 2 s or longer get the platform minimum buffer. Shorter ones first try a
        // quarter of it and fall back to the full minimum if AudioTrack rejects that size.
        if (durationMs >= 2000)
        {
            buffer = new byte[bufferSize];
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, format.sampleRate, channelCfg, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
        }
        else
        {
            try
            {
                buffer = new byte[bufferSize / 4];
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, format.sampleRate, channelCfg, audioFormat, bufferSize / 4, AudioTrack.MODE_STREAM);
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                buffer = new byte[bufferSize];
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, format.sampleRate, channelCfg, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
            }
        }

        // 统计间隔
        notifyPeriod = format.sampleRate * NOTIFY_INTERVAL_MS / 1000;
        // At 16000 Hz this is 16000 * 10 / 1000 = 160 frames between callbacks.
        audioTrack.setPositionNotificationPeriod(notifyPeriod);

        // 结束
        int position = (int) ((long) format.sampleRate * durationMs / 1000L);
        // The marker sits at the frame that matches the full duration. The long cast keeps values
        // such as 44100 Hz * 60000 ms (about 2.6 billion) from overflowing int.
        audioTrack.setNotificationMarkerPosition(position);
        audioTrack.setPlaybackPositionUpdateListener(this);

        updatePosition();
        return (0);
    }

    @Override
    public boolean isPlaying()
    {
        return (state == PlayerState.PLAYING);
    }

    @Override
    public void setListener(PlayerListener listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean resume()
    {
        stopRequested = false;
        // Acts only from PAUSED. Setting PLAYING here also lets run() leave its pause wait loop.
        if (state == PlayerState.PAUSED)
        {
            audioTrack.play();
            state = PlayerState.PLAYING;
            PlayerListener listener = this.listener;
            if (listener != null)
            {
                listener.onResumed();
            }
        }
        return (false);
    }

    @Override
    public boolean pause()
    {
        if (state == PlayerState.PLAYING)
        {
            // The state changes before the track pauses, so run() stops writing after its current
            // chunk. A failure in audioTrack.pause() is printed, and the listener is still told.
            state = PlayerState.PAUSED;
            try
            {
                audioTrack.pause();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            PlayerListener listener = this.listener;
            if (listener != null)
            {
                listener.onPaused();
            }
            return (true);
        }
        return (false);
    }

    @Override
    public int play(MediaSource source)
    {
        stopRequested = false;
        // Returns -1 for a null source, and -1 again after onOpening if the source has no format.
        // The cast below throws ClassCastException for a source that is not a PcmSource.
        if (source == null)
        {
            return (-1);
        }
        finishNotified = false;
        state = PlayerState.OPENING;
        PlayerListener listener = this.listener;
        if (listener != null)
        {
            listener.onOpening();
        }
        this.source = (PcmSource) source;

        // 播放位置
        playedCount = this.source.getPositionMs();

        // 参数
        this.format = this.source.getFormat();
        if (format == null)
        {
            return (-1);
        }
        long totalSize = this.source.getLength();
        // Stereo (2 channels) halves the byte length before the duration is derived.
        if (format.channels == 2)
        {
            totalSize = totalSize / 2;
        }
        long totalMS = 1000 * 8 * totalSize;
        // ms = bytes * 8 * 1000 / (sampleRate * bitsPerSample). For example, 32000 mono 16-bit
        // bytes at 16000 Hz give 256000000 / 256000 = 1000 ms; 64000 stereo bytes are halved first
        // and give the same.
        this.durationMs = (int) (totalMS / (format.sampleRate * format.bitsPerSample));

        // Must come after the duration is set, because the buffer size choice and the end marker
        // both depend on durationMs.
        createAudioTrack();

        state = PlayerState.PLAYING;
        listener = this.listener;
        if (listener != null)
        {
            listener.onStarted();
        }
        playThread = new Thread(this);
        playThread.start();
        return (0);
    }

    @Override
    public int getDuration()
    {
        return (durationMs);
    }

    @Override
    public int getPlayedCount()
    {
        return (playedCount);
    }

    @Override
    public int seekTo(int msec)
    {
        return (0);
    }

    @Override
    public boolean supportsType(AudioSourceType type)
    {
        return (type == AudioSourceType.TypePCM);
    }

    /**
     * Same teardown as stop(), but the listener receives onFinished instead of onStopped.
     */
    public int release()
    {
        try
        {
            stopRequested = true;
            if (playThread != null)
            {
                playThread.interrupt();
                playThread = null;
            }
            if (audioTrack != null)
            {
                try
                {
                    audioTrack.stop();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                audioTrack = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (source != null)
        {
            try
            {
                source.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            source = null;
        }
        state = PlayerState.READY;
        if (listener != null)
        {
            listener.onFinished();
        }
        return (0);
    }

    @Override
    public void stopPlayback()
    {
        stop();
    }

    @Override
    public void init(Context context)
    {
        state = PlayerState.READY;
    }

    @Override
    public int stop()
    {
        try
        {
            // Raised first so that a pending end signal does not also report onFinished.
            // Interrupting the worker ends its loop, and the worker then releases its own copy of
            // the track.
            stopRequested = true;
            if (playThread != null)
            {
                playThread.interrupt();
                playThread = null;
            }
            if (audioTrack != null)
            {
                try
                {
                    audioTrack.stop();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                audioTrack = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (source != null)
        {
            try
            {
                source.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            source = null;
        }
        state = PlayerState.READY;
        if (listener != null)
        {
            listener.onStopped();
        }
        return (0);
    }

    @Override
    public boolean isSeeking()
    {
        return false;
    }

    @Override
    public PlayerState getState()
    {
        return state;
    }

    @Override
    public void onUpdate(int iCurMs, int iTotalMs)
    {
        updatePosition();
    }

    private void updatePosition()
    {
    }

    // 到达结尾
    @Override
    public void onMarkerReached(AudioTrack track)
    {
        state = PlayerState.READY;
        // Goes through the shared end path, so a later handler message does not report onFinished
        // a second time.
        onPlaybackFinished();
    }

    // 到达间隔位置
    @Override
    public void onPeriodicNotification(AudioTrack track)
    {
        // Each callback is notifyPeriod frames, which is 10 ms of audio, so playedCount tracks the
        // elapsed time in ms.
        playedCount += NOTIFY_INTERVAL_MS;
    }

    @Override
    public void run()
    {
        // Local copy of the track, so stop() or release() setting the field to null does not cut
        // off writes already under way; this copy is also the one released at the end.
        AudioTrack track = this.audioTrack;
        try
        {
            int soFarCount = 0;
            int totalCount = source.getLength();
            // The first chunk is written before play() so the track has data when it starts.
            int count = source.readChunk(buffer);
            soFarCount += count;
            track.write(buffer, 0, count);
            track.play();
            // Ends when all bytes are written, the source runs dry, stop() or release() clears the
            // thread or track field, or the thread is interrupted.
            while ((soFarCount <= totalCount) && (playThread != null) && (audioTrack != null) && (!Thread.interrupted()))
            {
                int readed = source.readChunk(buffer);
                if (readed <= 0)
                {
                    break;
                }
                soFarCount += readed;
                synchronized (this)
                {
                    if (track == null)
                    {
                        return;
                    }
                    track.write(buffer, 0, readed);
                }
                // Sleeps in 100 ms steps while paused; an interrupt during the sleep throws
                // InterruptedException, which the last catch handles.
                while (state == PlayerState.PAUSED)
                {
                    Thread.sleep(100);
                }
            }
            // End signal for onPlaybackFinished, posted with a 200 ms delay. After a stop,
            // stopRequested keeps it from reaching the listener.
            handler.sendEmptyMessageDelayed(0, 200);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (track != null)
        {
            track.release();
        }
    }
}

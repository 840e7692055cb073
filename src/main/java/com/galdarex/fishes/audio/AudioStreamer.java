/*
 * Plays the audio bytes of a file through an AudioTrack on a new background thread, skipping a
 * fixed 44-byte header and writing the rest in chunks. A play request that arrives while a stream
 * is running sets stopRequested and posts itself again to a main-looper Handler 500 ms later, so
 * the running thread ends at the next chunk before the new one starts. The filePath and
 * dataListener fields hand the latest request to that delayed message. StreamListener receives
 * start, finish, interrupt and error events, and the playWithListener path also passes every fifth
 * chunk to a DataListener.
 */
package com.galdarex.fishes.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

// Streams the PCM data of a WAV file through an AudioTrack
public class AudioStreamer {
    private static final String TAG = "l\u4e28";
    /**
     * The output format is fixed at 16 kHz, mono, 16-bit PCM in streaming mode; the header is
     * skipped rather than read, so the file data must already be in this format to sound right.
     */
    private int sampleRate = 16000;
    private int streamType = AudioManager.STREAM_MUSIC;
    private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int mode = AudioTrack.MODE_STREAM;
    private AudioTrack audioTrack;
    /**
     * Set by requestStop or by a deferred play request and checked after each chunk, so playback
     * ends on a chunk boundary; reset to false once a new track has started.
     */
    private boolean stopRequested = false;
    /**
     * True while a worker thread owns a track; a play request arriving while it is true is
     * deferred instead of starting a second track.
     */
    private boolean playing = false;
    private StreamListener listener;
    private DataListener dataListener;
    private static final int MSG_PLAY = 1;
    private static final int MSG_PLAY_WITH_LISTENER = 2;
    private String filePath;
    /**
     * Runs deferred requests on the main looper; each re-entry checks playing again and, if the
     * old stream is still running, defers once more in another 500 ms step.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_PLAY:
                    playFile(filePath);
                    break;
                case MSG_PLAY_WITH_LISTENER:
                    playWithListener(filePath, dataListener);
                    break;
            }
        }
    };

    public AudioStreamer(StreamListener listener) {
        this.listener = listener;
    }

    /**
     * Stops and releases the most recently created track and clears the StreamListener; does
     * nothing if no track has been created yet.
     */
    public void release() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            listener = null;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void playWithListener(final String path, final DataListener dataListener) {
        this.dataListener = dataListener;
        this.filePath = path;
        // A stream is still running: ask it to stop and retry this same call in 500 ms rather than
        // playing two tracks at once.
        if (playing) {
            stopRequested = true;
            handler.sendEmptyMessageDelayed(MSG_PLAY_WITH_LISTENER, 500);
            return;
        } else {
            // Drops any pending retry so a direct start is not followed by a second start of the
            // same request.
            handler.removeMessages(MSG_PLAY_WITH_LISTENER);
        }
        // Set before the thread starts so a call arriving in between is deferred too.
        playing = true;
        Thread trackThread = new Thread(new Runnable() {
            @Override
            public void run() {
                playing = true;
                DataInputStream input;
                try {
                    // filePath is read when the thread runs, so it holds the latest requested
                    // path, which may differ from the path argument.
                    input = new DataInputStream(new BufferedInputStream(new FileInputStream(filePath)));
                    input.skip(44); // skip wav header
                } catch (Exception e) {
                    playing = false;
                    listener.onError(e.getMessage());
                    return;
                }
                // Each chunk is as large as the platform's minimum buffer for this format, so one
                // write fills about one track buffer.
                int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                audioTrack = new AudioTrack(streamType, sampleRate, channelConfig,
                        audioFormat, bufferSize, mode);
                byte[] tempBuffer = new byte[bufferSize];
                int readCount;

                try {
                    audioTrack.play();
                } catch (IllegalStateException e) {
                    // If play throws IllegalStateException the track is torn down and recreated
                    // once; a second failure is not caught here.
                    if (audioTrack != null) {
                        try {
                            audioTrack.stop();
                            audioTrack.release();
                        } catch (IllegalStateException e2) {
                        }
                    }
                    audioTrack = new AudioTrack(streamType, sampleRate, channelConfig,
                            audioFormat, bufferSize, mode);
                    audioTrack.play();
                }
                if (listener != null)
                    listener.onStarted();

                // Cleared only after the track has started, so a stop request made during setup is
                // discarded.
                stopRequested = false;
                int countData = 0;
                while (true) {
                    readCount = 0;
                    try {
                        // Reads byte by byte until the chunk is full or available() reports
                        // nothing more; a short chunk is taken as the end of the data.
                        while (input.available() > 0 && readCount < bufferSize) {
                            tempBuffer[readCount++] = input.readByte();
                        }

                    } catch (IOException e) {
                        listener.onError(e.getMessage());
                    }
                    countData++;
                    // Every fifth chunk goes to the DataListener: with 1280-byte chunks that is
                    // one call per 6400 bytes. The whole array is passed, so after a short read
                    // its tail still holds bytes from the previous chunk.
                    if (countData % 5 == 0) {
                        dataListener.onData(tempBuffer);
                    }
                    // Writes only the bytes read in this chunk, so a short final chunk plays no
                    // leftover bytes from the previous chunk.
                    audioTrack.write(tempBuffer, 0, readCount);
                    // Continues only on a full chunk with no stop request; a short read or a stop
                    // ends the loop.
                    if (readCount == bufferSize && !stopRequested) continue;
                    else break;
                }
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // stopRequested tells an interrupted stream apart from one that reached the end of
                // the file.
                if (stopRequested && listener != null) {
                    listener.onInterrupted();
                } else if (listener != null) {
                    listener.onFinished();
                }
                audioTrack.stop();
                audioTrack.release();
                // Cleared only after the track is released, so a deferred request starts only once
                // the old track is gone.
                playing = false;
                playing = false;
            }
        });
        trackThread.start();


    }

    /**
     * Takes effect after the chunk being written, and the stream then reports onInterrupted.
     */
    public void requestStop() {
        stopRequested = true;
    }

    /**
     * Follows the same flow as playWithListener but without chunk callbacks; here playing becomes
     * true only once the thread runs, not before it starts.
     */
    public void playFile(final String path) {
        this.filePath = path;
        if (playing) {
            stopRequested = true;
            handler.sendEmptyMessageDelayed(MSG_PLAY, 500);
            return;
        } else {
            handler.removeMessages(MSG_PLAY);
        }

        Thread trackThread = new Thread(new Runnable() {
            @Override
            public void run() {
                playing = true;
                DataInputStream input;
                try {
                    input = new DataInputStream(new BufferedInputStream(new FileInputStream(filePath)));
                    input.skip(44); // skip wav header
                } catch (Exception e) {
                    playing = false;
                    listener.onError(e.getMessage());
                    return;
                }
                int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                audioTrack = new AudioTrack(streamType, sampleRate, channelConfig,
                        audioFormat, bufferSize, mode);
                byte[] tempBuffer = new byte[bufferSize];
                int readCount;

                try {
                    audioTrack.play();
                } catch (IllegalStateException e) {
                    if (audioTrack != null) {
                        try {
                            audioTrack.stop();
                            audioTrack.release();
                        } catch (IllegalStateException e2) {
                        }
                    }
                    audioTrack = new AudioTrack(streamType, sampleRate, channelConfig,
                            audioFormat, bufferSize, mode);
                    audioTrack.play();
                }
                if (listener != null)
                    listener.onStarted();

                stopRequested = false;
                while (true) {
                    readCount = 0;
                    try {
                        while (input.available() > 0 && readCount < bufferSize) {
                            tempBuffer[readCount++] = input.readByte();
                        }

                    } catch (IOException e) {
                        listener.onError(e.getMessage());
                    }
                    // Only the bytes read are written, even after a short read.
                    audioTrack.write(tempBuffer, 0, readCount);
                    if (readCount == bufferSize && !stopRequested) continue;
                    else break;
                }
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (stopRequested) {
                    listener.onInterrupted();
                } else {
                    listener.onFinished();
                }
                audioTrack.stop();
                audioTrack.release();
                playing = false;
                playing = false;
            }
        });
        trackThread.start();
    }

    public interface StreamListener {
        void onStarted();

        void onFinished();

        void onInterrupted();

        void onError(String error);
    }

    public interface DataListener {
        void onData(byte[] data);
    }
}

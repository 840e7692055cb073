/*
 * Wraps one MediaPlayer that loads a source asynchronously and reports preparing, started,
 * completed and stopped events to an optional PlayerCallback. play sets the data source and calls
 * prepareAsync, and onPrepared then starts playback. onPrepared and onCompletion ignore events
 * from any MediaPlayer that is not the current one, so a replaced player cannot trigger their
 * callbacks. Completion, stop and the end of a fade release the player and set it to null, and the
 * next play builds a fresh one. loading is true from a first-try setDataSource until onPrepared or
 * stop.
 */
package com.galdarex.fishes.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;

import java.io.IOException;

import text.util.log.TtsLogger;

public class SoundPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private MediaPlayer mediaPlayer;
    private String source;
    /**
     * Target volume, 1 by default; fadeOut scales down from it and onPrepared's timer sets it when
     * it finishes.
     */
    private float volume = 1;
    private PlayerCallback callback;
    private static final String TAG = SoundPlayer.class.getSimpleName();
    private boolean loading = false;

    public interface PlayerCallback {
        void onStarted();
        void onCompleted();
        void onStopped();
        void onPreparing();
    }

    public SoundPlayer() {
        initPlayer();
    }

    /**
     * Every MediaPlayer in this class is created here, so each one reports prepared and completion
     * events back to this object.
     */
    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * MediaPlayer.isPlaying can throw IllegalStateException in some player states; that case is
     * logged and counted as not playing.
     */
    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            TtsLogger.error(TAG, "Media player exception: " + e.getMessage());
        }
        return false;
    }

    public void fadeOut() {
        if (mediaPlayer != null) {
            if (isPlaying()) {
                new CountDownTimer(2000, 100) {
                    @Override
                    public void onTick(long l) {
                        // Falls linearly from volume to zero over 2000 ms in 100 ms ticks: with
                        // volume 1 and 1000 ms left, the level is 0.5.
                        float volumn = volume * l / 2000.f;
                        if (mediaPlayer != null) {
                            mediaPlayer.setVolume(volumn, volumn);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(callback != null) {
                            callback.onStopped();
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                }.start();
            } else {
                // When nothing is playing, stop is reported at once and the player is stopped and
                // dropped without a fade.
                if(callback != null) {
                    callback.onStopped();
                }
                mediaPlayer.stop();
                mediaPlayer = null;
            }
        }
    }

    public void play(String source) {
        if (mediaPlayer == null) {
            initPlayer();
        }
        if(callback != null) {
            callback.onPreparing();
        }

        try {
            mediaPlayer.setDataSource(source);
            // loading is set only when the first setDataSource succeeds; the retry path below
            // leaves it unchanged.
            loading = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException ie) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
            }
            mediaPlayer = null;
            initPlayer();
            try {
                mediaPlayer.setDataSource(source);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Failures here are swallowed; success arrives later through onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
        }
    }

    /**
     * Also changes the level fadeOut starts from and the level set after playback starts.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Reports onStopped before stopping, clears loading, and ignores state errors from stop and
     * release so the reference is still cleared.
     */
    public synchronized void stop() {
        if (mediaPlayer != null) {
            if(callback != null) {
                callback.onStopped();
            }
            loading = false;
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                }

                try {
                    mediaPlayer.release();
                } catch (Exception e) {
                }

                mediaPlayer = null;
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Completion from a player that has since been replaced is ignored.
        if (mediaPlayer != this.mediaPlayer) {
            return;
        }
        if (this.mediaPlayer != null) {
            if(callback != null) {
                callback.onCompleted();
            }
            try {
                this.mediaPlayer.release();
            } catch (Exception e) {

            }

            this.mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (mediaPlayer != this.mediaPlayer) {
            return;
        }
        loading = false;
        if (this.mediaPlayer != null) {

            mediaPlayer.start();
            CountDownTimer timer = new CountDownTimer(0, 0) {
                @Override
                public void onTick(long l) {
                    float volumn = (float) (volume - volume * l / 0);
                    if (SoundPlayer.this.mediaPlayer != null) {
                        try {
                            SoundPlayer.this.mediaPlayer.setVolume(volumn, volumn);
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void onFinish() {
                    if (SoundPlayer.this.mediaPlayer != null) {
                        try {
                            // Sets the stored volume on the current player when the timer
                            // finishes.
                            SoundPlayer.this.mediaPlayer.setVolume(volume, volume);
                        } catch (Exception e) {

                        }
                    }
                }
            };
            timer.start();
            // onStarted fires only after start has been called on the prepared player.
            if(callback != null) {
                callback.onStarted();
            }
        }
    }

    /**
     * May be null; each notification in this class checks for that first.
     */
    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }
}

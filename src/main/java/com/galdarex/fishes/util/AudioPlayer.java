/*
 * Keeps one shared MediaPlayer in static fields and plays audio from a path through it. playAsync
 * releases any earlier player, builds a new one, prepares it in the background, and forwards the
 * prepared, completion and error callbacks only while that player is still the current one. Most
 * other methods check the current player before acting on it, and report zero or false once it is
 * released. The length of a track is read from the file's metadata with a separate retriever, not
 * from the player.
 */
package com.galdarex.fishes.util;

import text.util.chars.StringUtil;

import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

public class AudioPlayer {
    /**
     * The current player, or null before the first playAsync and after release; isReleased reports
     * exactly this.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Set only by pause and cleared only by resume, so the flag outlives release and a new
     * playAsync.
     */
    private static boolean paused;
    /**
     * Last source given to playAsync; getDuration probes this path, so it still answers after the
     * player is released.
     */
    static String path;

    public static void playAsync(
            String data, MediaPlayer.OnPreparedListener preparedListener, MediaPlayer.OnCompletionListener onCompletionListener,
            Runnable tryAgain) {
        release();
        path = data;
        mediaPlayer = new MediaPlayer();
        // Kept in a local so the setup below and the catch block refer to this player even if the
        // static field is replaced meanwhile.
        MediaPlayer MYmediaPlayer = mediaPlayer;
        // Callbacks from a player that has since been replaced are ignored
        MYmediaPlayer.setOnPreparedListener(mp -> {
            if (mp == mediaPlayer && preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        });
        MYmediaPlayer.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer && onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        });
        // Returning true marks the error as handled, both for a stale player and for a retry. When
        // a retry is given, the field is cleared before it runs so the retry starts from no
        // player; otherwise the player is reset and false is returned.
        MYmediaPlayer.setOnErrorListener((mp, what, extra) -> {
            if (mp != mediaPlayer) {
                return true;
            }
            if (tryAgain != null) {
                release();
                tryAgain.run();
                return true;
            }
            mp.reset();
            return false;
        });
        try {
            MYmediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            MYmediaPlayer.setDataSource(data);
            MYmediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (MYmediaPlayer == mediaPlayer) {
                release();
            }
            if (tryAgain != null) {
                tryAgain.run();
            }
        }
    }

    public static boolean isReleased() {
        return null == mediaPlayer;
    }

    /**
     * Same as playAsync with no retry, so an error only resets the player.
     */
    public static void play(String path, MediaPlayer.OnPreparedListener preparedListener,
                            MediaPlayer.OnCompletionListener onCompletionListener) {
        playAsync(path, preparedListener, onCompletionListener, null);
    }

    public static void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    public static void release() {
        MediaPlayer MYmediaPlayer = mediaPlayer;
        if (MYmediaPlayer != null) {
            MYmediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static void start() {
        mediaPlayer.start();
    }

    /**
     * Seeking also starts playback even if the player was paused, and the paused flag is left
     * unchanged.
     */
    public static void seekTo(int duration) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(duration);
            mediaPlayer.start();
        }
    }

    public static void resume() {
        if (mediaPlayer != null && paused) {
            mediaPlayer.start();
            paused = false;
        }
    }

    public static boolean isPaused() {
        return paused;
    }

    public static int getCurrentPosition() {
        return null == mediaPlayer ? 0 : mediaPlayer.getCurrentPosition();
    }

    /**
     * Works before preparation finishes because it reads metadata, not the player. It gives 0 when
     * the last path is empty, invalid or unreadable.
     */
    public static int getDuration() {
        return probeDuration(path).intValue();
    }

    /**
     * A position of 0 or less skips the seek, so playback starts from wherever the player already
     * is.
     */
    public static void resumeFrom(int i) {
        if (i > 0) {
            mediaPlayer.seekTo(i);
        }
        mediaPlayer.start();
    }

    public static boolean isPlaying() {
        // isPlaying throws IllegalStateException on a player in an invalid state, such as after
        // reset; that case counts as not playing.
        try {
            return null != mediaPlayer && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Returns the duration metadata in milliseconds, or 0 when the path is empty, fails
     * FileUtil.isValidFile, or extraction or parsing throws.
     */
    public static Long probeDuration(String path) {
        if (!StringUtil.isEmptyText(path) && FileUtil.isValidFile(path)) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            long i = 0L;
            try {
                mediaMetadataRetriever.setDataSource(path);
                i = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
            } finally {
                try {
                    // Done in finally so the retriever is freed after both success and failure.
                    mediaMetadataRetriever.release();
                } catch (java.io.IOException e) {
                    // Nothing is held that needs closing again.
                }
            }
            return i;
        }
        return 0L;
    }
}

/*
 * Defines the contract every audio player follows. A player is initialised, asked through
 * supportsType whether it can handle a source kind, then plays a MediaSource and reports state
 * changes to a PlayerListener. Control methods that return an int report ResultCode values, with 0
 * for success and -1 for failure.
 */
package audio.player;

import android.content.Context;

public abstract class AudioPlayer
{
    public interface ResultCode
    {
        int RESULT_OK = 0;
        int RESULT_FAILED = -1;
        int RESULT_NEG_2 = -2;
        int RESULT_NEG_3 = -3;
        int RESULT_NEG_4 = -4;
        int RESULT_NEG_5 = -5;
    }

    /** 初始化 */
    public abstract void init(Context context);

    /** 播放 */
    public abstract int play(MediaSource source);

    /** 停止播放 */
    public abstract int stop();

    public abstract PlayerState getState();

    public abstract boolean isPlaying();

    public abstract boolean isSeeking();

    /**
     * Position hook with an empty default body; PcmPlayer overrides it.
     */
    public void onUpdate(int iCurMs, int iTotalMs)
    {

    }

    public abstract int getDuration();

    public abstract int getPlayedCount();

    public abstract int seekTo(int paramInt);

    public abstract boolean supportsType(AudioSourceType sourceType);

    public abstract void stopPlayback();

    public abstract void setListener(PlayerListener paramPlayerListener);

    public abstract boolean resume();

    public abstract boolean pause();
}

/*
 * Callbacks through which a player reports opening, start, pause, resume, stop, finish, progress
 * and errors.
 */
package audio.player;

/**
 * 播放器状态的回调
 */
public interface PlayerListener
{
    void onPaused();

    void onProgress(int pos);

    void onStarted();

    void onResumed();

    void onFinished();

    void onStopped();

    void onClosed();

    void onOpening();

    void onError2(int iErr, String strErr);

    void onIdle();
}

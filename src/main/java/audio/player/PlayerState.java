/*
 * Lifecycle states reported by getState; PcmPlayer uses every one except PREPARE.
 */
package audio.player;

/**
 * 播放器状态
 */
public enum PlayerState
{
    UNINIT, READY, PREPARE, OPENING, PLAYING, PAUSED;
}

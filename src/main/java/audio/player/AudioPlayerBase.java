/*
 * Adds nothing to AudioPlayer; PcmPlayer extends it rather than AudioPlayer directly.
 */
package audio.player;

public abstract class AudioPlayerBase extends AudioPlayer {
}

package audio.player;

/**
 * 音频源类型
 */
public enum AudioSourceType
{
    /**
     * Players report which of these they handle through supportsType; PcmPlayer accepts only
     * TypePCM.
     */
    TypeTTS, // TTS播放
    TypeNetMusic,
    TypeLocalMusic,
    TypeResMusic,
    TypePCM, // PCM播放
    TypeAssets // assets文件夹内的媒体资源
}

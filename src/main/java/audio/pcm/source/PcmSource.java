/*
 * Abstract base for sources that hand out raw PCM bytes: subclasses give length, format,
 * seekability and reads, and playback position defaults to 0.
 */
package audio.pcm.source;

import audio.player.MediaSource;

import java.io.IOException;

public abstract class PcmSource extends MediaSource {
    @Override
    abstract public void close() throws IOException;
    abstract public int getLength();
    abstract public PcmFormat getFormat();
    abstract public int read(byte[] buffer, int offset, int count) throws IOException;
    abstract public int readChunk(byte[] data) throws IOException;
    abstract public boolean isSeekable();
    public int getPositionMs()
    {
        return 0;
    }

    /**
     * A value of -1 marks a field the caller has not set.
     */
    public static class PcmFormat {
        public int channels = -1;
        public int sampleRate = -1;
        public int bitsPerSample = -1;
    }
}

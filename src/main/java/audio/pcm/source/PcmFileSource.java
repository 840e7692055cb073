/*
 * Serves raw PCM bytes from a file on disk, using a sample rate, channel count and sample size
 * supplied by the caller. The constructor only checks that the file exists and records its size.
 * The first read or readChunk opens the file and skips to byteOffset. A seekToMs call therefore
 * takes effect only before the first read or after closeFile, because the open handle keeps its
 * own position. isSameContent compares file paths.
 */
package audio.pcm.source;

import audio.player.AudioSourceType;
import audio.player.MediaSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PcmFileSource extends PcmSource {
    /**
     * Filled once in the constructor; getFormat hands out this same object.
     */
    private PcmFormat format = new PcmFormat();
    /**
     * Size measured at construction and not refreshed while reading.
     */
    private long fileLength = 0;
    private RandomAccessFile file;
    private String filePath;
    private int sourceId;
    /**
     * Applied only when the file is opened, so it must be set before the next open.
     */
    private int byteOffset;
    /**
     * Last position passed to seekToMs; reads do not advance it.
     */
    private int positionMs;
    public PcmFileSource(String path, int sampleRate, int channels, int bitsPerSample)
    {
        filePath = path;
        fileLength = 0;
        // A null path or a file that does not exist is rejected with IllegalArgumentException
        // before any state besides the path is kept.
        if(path == null)
        {
            throw new IllegalArgumentException("文件："+filePath+"不存在");
        }

        File srcFile = new File(filePath);
        if (!srcFile.exists()) {
            throw new IllegalArgumentException("文件："+filePath+"不存在");
        }

        fileLength += srcFile.length();

        format.channels = channels;
        format.sampleRate = sampleRate;
        format.bitsPerSample = bitsPerSample;
    }

    @Override
    public AudioSourceType getType() {
        return AudioSourceType.TypePCM;
    }

    @Override
    protected boolean isSameContent(MediaSource another)
    {
        PcmFileSource source = (PcmFileSource)another;
        // Throws ClassCastException for other source types; equality rests on the file path.
        return filePath.equals(source.filePath);
    }

    @Override
    public MediaSource.SourceType getPlayer() {
        return MediaSource.SourceType.Type_MultiPCM;
    }

    /**
     * Dropping the handle makes the next read reopen the file and reapply byteOffset.
     */
    public void closeFile() throws IOException {
        if(file != null)
        {
            file.close();
            file = null;
        }
    }

    @Override
    public void close() throws IOException {
        closeFile();
    }

    @Override
    public boolean isNetwork()
    {
        return false;
    }

    @Override
    public int getLength() {
        // Whole file size in bytes, regardless of any seek offset.
        return (int) fileLength;
    }

    @Override
    public PcmFormat getFormat() {
        return format;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        // Lazy open; the skip puts the stream at the last seek position.
        if (file == null) {
            file = new RandomAccessFile(filePath, "r");
            file.skipBytes(byteOffset);
        }
        return file.read(buffer, offset, count);
    }

    @Override
    public int readChunk(byte[] data) throws IOException {
        if (file == null) {
            file = new RandomAccessFile(filePath, "r");
            file.skipBytes(byteOffset);
        }
        return file.read(data);
    }

    @Override
    public int getPositionMs() {
        return positionMs;
    }

    public void seekToMs(int positionMs) {
        this.positionMs = positionMs;
        // Bytes per second times ms divided by 8000 (8 bits, 1000 ms); e.g. 1000 ms of 16-bit
        // stereo 44100 Hz gives 176400. The 1L keeps the product in long, but the sample-size
        // product itself is int. The result is rounded down to a frame boundary.
        long bytes = 1L * positionMs * (format.bitsPerSample * format.channels * format.sampleRate) / 8000;
        // Bytes per frame, floored at 1 so the modulo below never divides by zero, e.g. 4-bit mono
        // gives 0 and becomes 1. For 3 ms of 24-bit stereo at 44100 Hz, bytes is 793, frameBytes
        // is 6, and byteOffset becomes 792.
        int frameBytes = Math.max(1, format.bitsPerSample * format.channels / 8);
        byteOffset = (int) (bytes - bytes % frameBytes);
    }

    @Override
    public boolean isSeekable()
    {
        return true;
    }

}

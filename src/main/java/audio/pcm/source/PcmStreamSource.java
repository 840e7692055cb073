/*
 * Supplies PCM bytes from either a file named in openFile or an array given to setData, through a
 * single InputStream. Both calls close the current stream first and then open the new one at once.
 * After close(), the next read, readChunk or getLength reopens lazily. A set filePath wins over
 * data, and startOffset is skipped only for files. Format fields are set one at a time, isSeekable
 * is true only after openFile, and isSameContent matches on the name from setName2.
 */
package audio.pcm.source;

import audio.player.AudioSourceType;
import audio.player.MediaSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PcmStreamSource extends PcmSource{
    private PcmFormat format = new PcmFormat();
    /**
     * Full file or array size, including any skipped startOffset bytes; -1 after close until
     * reopened.
     */
    private int totalLength = 0;//总长度
    private boolean opened = false;
    private String filePath = null;

    private byte[] data = null;//没有调openFile就用这个

    private InputStream stream;
    private boolean fromFile;
    private String name = null;
    /**
     * Bytes skipped at the start of a file, applied only when the file stream is opened.
     */
    private int startOffset = 0;

    public PcmStreamSource(int offset)
    {
        startOffset = offset;
    }

    /**
     * Opens lazily on first read, after close() has reset opened; opened is set last, so a
     * missing file is tried again on the next read.
     */
    private synchronized void ensureOpened() throws FileNotFoundException {
        // Synchronized on this, like close, so a reopen and a close cannot interleave.
        if(!opened)
        {
            if(filePath != null) {
                File file = new File(filePath);
                totalLength = (int) file.length();
                stream = new FileInputStream(file);
                try {
                    stream.skip(startOffset);
                } catch (IOException e) {
                    // A failed skip is only printed; the stream is kept and reading starts where
                    // it stands.
                    e.printStackTrace();
                }
            } else if(data != null)
            {
                totalLength = data.length;
                stream = new ByteArrayInputStream(data);
            }
            opened = true;
        }
    }

    @Override
    public AudioSourceType getType() {
        return AudioSourceType.TypePCM;
    }

    @Override
    public MediaSource.SourceType getPlayer() {
        return MediaSource.SourceType.Type_PCM;
    }

    @Override
    protected boolean isSameContent(MediaSource another)
    {
        PcmStreamSource source = (PcmStreamSource)another;
        // A null name means no source ever counts as the same content.
        return name != null && name.equals(source.getName());
    }

    public void setStartOffset(int offset)
    {
        startOffset = offset;
    }

    public void setData(byte[] data)
    {
        try {
            close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Array data is never seekable.
        fromFile = false;
        this.data = data;
        this.filePath = null;
        // Marked open so ensureOpened keeps this array stream instead of rebuilding one.
        opened = true;
        stream = new ByteArrayInputStream(data);
        totalLength = data.length;
    }

    @Override
    public boolean isSeekable()
    {
        return fromFile;
    }

    public void setSampleRate(int sampleRate) {
        format.sampleRate = sampleRate;
    }

    public void setBitsPerSample(int bitsPerSample) {
        format.bitsPerSample = bitsPerSample;
    }

    public String getName()
    {
        return name;
    }

    public void setChannels(int channels) {
        format.channels = channels;
    }

    @Override
    public void close() throws IOException {
        synchronized (this) {
            opened = false;
            if(stream != null)
                stream.close();
        }
        // Length reads -1 after close until the source is opened again; getLength opens it.
        totalLength = -1;
    }

    @Override
    public int getLength() {
        try {
            ensureOpened();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return totalLength;
    }

    @Override
    public PcmFormat getFormat() {
        return format;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        ensureOpened();
        // FileNotFoundException from reopening reaches the caller here.
        return stream.read(buffer, offset, count);
    }

    @Override
    public int readChunk(byte[] data) throws IOException {
        int n=-1;
        try {
            ensureOpened();
            n = stream.read(data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return n;
    }

    public void setName2(String name)
    {
        this.name = name;
    }

    /**
     * If the file is missing, the error is printed and opened stays false, so the next read tries
     * the path again.
     */
    public void openFile(String path) {
        try {
            close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        fromFile = true;
        try {
            data = null;
            filePath = path;
            File file = new File(filePath);
            totalLength = (int) file.length();
            stream = new FileInputStream(file);
            // Set before the skip, so a failed skip still leaves the new stream in use.
            opened = true;
            stream.skip(startOffset);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

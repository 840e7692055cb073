/*
 * Holds the fields of a 44-byte PCM WAV header and serializes them in little-endian order, either
 * to a RandomAccessFile through writeTo or to a byte array through toBytes. Both produce the same
 * layout, but writeTo writes the four tags as literal strings while toBytes writes the char-array
 * fields, so editing those arrays changes only the toBytes output.
 */
package com.galdarex.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavHeader {
    public final char[] riffId = new char[]{'R', 'I', 'F', 'F'};
    public int chunkSize;
    public char[] waveId = new char[]{'W', 'A', 'V', 'E'};
    public char[] fmtId = new char[]{'f', 'm', 't', ' '};
    public int subchunk1Size;
    public short audioFormat;
    public short channels;
    public int sampleRate;
    public int byteRate;
    public short blockAlign;
    public short bitsPerSample;
    public char[] dataId = new char[]{'d', 'a', 't', 'a'};
    public int dataSize;

    public WavHeader() {
    }

    private void writeInt(ByteArrayOutputStream out, int value) throws IOException {
        // Each shift pair isolates one byte, low byte first, so 0x12345678 becomes 0x78, 0x56,
        // 0x34, 0x12.
        byte[] b = new byte[]{(byte)(value << 24 >> 24), (byte)(value << 16 >> 24), (byte)(value << 8 >> 24), (byte)(value >> 24)};
        out.write(b);
    }

    private void writeChars(ByteArrayOutputStream out, char[] value) {

        for(int i = 0; i < value.length; ++i) {
            // ByteArrayOutputStream.write keeps only the low 8 bits of each char, which is enough
            // for the ASCII tags.
            out.write(value[i]);
        }

    }

    private void writeShort(ByteArrayOutputStream out, int value) throws IOException {
        // Writes the low two bytes, low byte first, so 0x0102 becomes 0x02, 0x01.
        byte[] b = new byte[]{(byte)(value << 24 >> 24), (byte)(value << 16 >> 24)};
        out.write(b);
    }

    public void writeTo(RandomAccessFile out) throws IOException {
        // Writes at the file's current position, so the header lands at offset 0 only if the file
        // pointer is already there.
        out.writeBytes("RIFF");
        // RandomAccessFile writes big-endian, so each multi-byte value is byte-reversed first so
        // that it lands little-endian.
        out.writeInt(Integer.reverseBytes(this.chunkSize));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        out.writeInt(Integer.reverseBytes(this.subchunk1Size));
        out.writeShort(Short.reverseBytes(this.audioFormat));
        out.writeShort(Short.reverseBytes(this.channels));
        out.writeInt(Integer.reverseBytes(this.sampleRate));
        out.writeInt(Integer.reverseBytes(this.byteRate));
        out.writeShort(Short.reverseBytes(this.blockAlign));
        out.writeShort(Short.reverseBytes(this.bitsPerSample));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(this.dataSize));
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        this.writeChars(out, this.riffId);
        this.writeInt(out, this.chunkSize);
        this.writeChars(out, this.waveId);
        this.writeChars(out, this.fmtId);
        this.writeInt(out, this.subchunk1Size);
        this.writeShort(out, this.audioFormat);
        this.writeShort(out, this.channels);
        this.writeInt(out, this.sampleRate);
        this.writeInt(out, this.byteRate);
        this.writeShort(out, this.blockAlign);
        this.writeShort(out, this.bitsPerSample);
        this.writeChars(out, this.dataId);
        this.writeInt(out, this.dataSize);
        out.flush();
        byte[] data = out.toByteArray();
        out.close();
        return data;
    }
}

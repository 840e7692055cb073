/*
 * Builds 44-byte PCM WAV headers through WavHeader. It either prepends a header to a whole PCM
 * file, or writes one into a RandomAccessFile and later patches its two size fields in place once
 * the data length is known.
 */
package com.galdarex.codec;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavFileWriter {

    public static void convertPcmToWav(String pcmFile, String wavFile, int sampleRate, int audioFormat) throws Exception {
        byte[] buffer = new byte[4096];

        int size = 0;
        FileInputStream inS = new FileInputStream(pcmFile);
        FileOutputStream outS = new FileOutputStream(wavFile);

        // The first pass only counts bytes, because the header's size fields must be known before
        // any data is written; the file is then reopened for the copy.
        for(int read = inS.read(buffer); read != -1; read = inS.read(buffer)) {
            size += read;
        }

        inS.close();
        WavHeader header = new WavHeader();
        int chunkSize = 16;
        header.chunkSize = 36 + size;
        header.subchunk1Size = chunkSize;
        short channels = 1;
        header.bitsPerSample = (short)audioFormat;
        header.channels = channels;
        header.audioFormat = 1;
        header.sampleRate = sampleRate;
        // audioFormat is used as bits per sample here; with one channel, 16 bits and 16000 Hz,
        // blockAlign is 2 and byteRate is 32000.
        header.blockAlign = (short)(channels * header.bitsPerSample / 8);
        header.byteRate = header.blockAlign * sampleRate;
        header.dataSize = size;
        byte[] headerBytes = header.toBytes();
        outS.write(headerBytes, 0, headerBytes.length);
        inS = new FileInputStream(pcmFile);

        for(int read1 = inS.read(buffer); read1 != -1; read1 = inS.read(buffer)) {
            outS.write(buffer, 0, read1);
        }

        inS.close();
        outS.close();
    }

    public static void writeWavHeader(RandomAccessFile out, int totalAudioLen, int channelCount, int sampleRate, int audioFormat) throws Exception {
        WavHeader header = new WavHeader();
        int chunkSize = 16;
        header.chunkSize = 36 + totalAudioLen;
        header.subchunk1Size = chunkSize;
        header.bitsPerSample = (short)audioFormat;
        // Any channel count other than 1, including 0 or 6, is written as 2.
        if(channelCount == 1) {
            header.channels = 1;
        } else {
            header.channels = 2;
        }

        header.audioFormat = 1;
        header.sampleRate = sampleRate;
        // For stereo at 16 bits and 44100 Hz, blockAlign is 4 and byteRate is 176400.
        header.blockAlign = (short)(header.channels * header.bitsPerSample / 8);
        header.byteRate = header.blockAlign * sampleRate;
        header.dataSize = totalAudioLen;
        header.writeTo(out);
    }

    /**
     * Offsets 4 and 40 hold the RIFF and data sizes in a 44-byte header; this writes at 4 and 40.
     */
    public static void updateWavSizes(RandomAccessFile out, int totalAudioLen) throws IOException {
        // WAV sizes are little-endian
        out.seek(4L);
        // The +36 matches chunkSize as writeWavHeader sets it, so both size fields stay consistent
        // once the data has been appended.
        out.writeInt(Integer.reverseBytes(totalAudioLen + 36));
        out.seek(40L);
        out.writeInt(Integer.reverseBytes(totalAudioLen));
    }
}

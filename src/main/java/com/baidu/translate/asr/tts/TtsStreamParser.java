/*
 * Parses one framed TTS stream packet starting at an offset. When the JSON header's aue is 3, the
 * audio span is queued for decoding on a one-thread executor. The method returns 0 when parsed, -1
 * when the header runs past the array, and -2 on any exception.
 */
package com.baidu.translate.asr.tts;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public class TtsStreamParser {

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    // 包格式：2字节JSON长度(小端) + JSON头 + 4字节音频长度(小端) + 音频数据
    public int processPacket(final byte[] bytes, final int offset, final int length) {
        int ret;
        try {
            ByteBuffer bbLen = ByteBuffer.wrap(bytes, offset, 2);
            // Example with offset 0 and n1=10: the JSON is at 2..11, the audio length at 12..15,
            // and the audio starts at p3=16.
            short n1 = bbLen.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(0);
            int p1 = offset + 2;
            int p2 = p1 + n1;
            int p3 = p2 + 4;
            if (p3 >= bytes.length) {
                return -1;
            }
            // Decodes the header bytes with the platform default charset.
            String json = new String(bytes, p1, n1);
            JSONObject jsonObject = new JSONObject(json);
            int aue = jsonObject.optInt("aue");
            int n2 = ByteBuffer.wrap(bytes, p2, 4).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(0);
            // Packets with any other aue value are parsed and return 0 without further work.
            if (aue == 3) {
                executor.submit(new TtsStreamParser.DecodeTask(bytes, p3, n2));
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            ret = -2;
        }

        return ret;
    }

    private static class DecodeTask implements Callable {

        /**
         * Keeps a reference to the caller's array rather than a copy, so later writes to it are
         * seen by the task.
         */
        private final byte[] audioData;
        private final int offset;
        private final int length;

        DecodeTask(byte[] data, int offset, int length) {
            this.audioData = data;
            this.offset = offset;
            this.length = length;
        }

        @Override
        public Object call() {
            return decode();
        }


        public Integer decode() {
            return 0;
        }
    }
}

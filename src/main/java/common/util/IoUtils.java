/*
 * Reads a Readable to its end and returns the text as a String; readToString fills a StringBuilder
 * through copy, which moves the characters in chunks of at most 2048 through one reused
 * CharBuffer.
 */
package common.util;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.CharBuffer;
import java.util.Objects;

public final class IoUtils {

    public static String readToString(Readable readable) throws IOException {
        return readToBuilder(readable).toString();
    }

    public static <T> T checkNotNull(T t) {
        return Objects.requireNonNull(t);
    }

    private static StringBuilder readToBuilder(Readable readable) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        copy(readable, stringBuilder);
        return stringBuilder;
    }

    private static final int BUFFER_SIZE = 2048;

    /**
     * Returns the number of chars copied; a null argument throws before any read.
     */
    public static long copy(Readable from, Appendable to) throws IOException {
        checkNotNull(from);
        checkNotNull(to);
        CharBuffer buf = CharBuffer.allocate(BUFFER_SIZE);
        long total = 0;
        while (from.read(buf) != -1) {
            ((Buffer) buf).flip();
            to.append(buf);
            total += buf.remaining();
            ((Buffer) buf).clear();
        }
        return total;
    }

}

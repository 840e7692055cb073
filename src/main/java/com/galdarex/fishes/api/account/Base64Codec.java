/*
 * Converts between bytes and standard Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet with
 * '=' padding. A static block fills ENCODE_TABLE (6-bit value to char) and DECODE_TABLE (char code
 * to 6-bit value) before either method can run. encode maps every 3 bytes to 4 characters and pads
 * a final partial group. decode strips whitespace, then checks and reverses the mapping, returning
 * null on malformed input instead of throwing.
 */
package com.galdarex.fishes.api.account;

public final class Base64Codec {
    private static final int BITS_PER_CHAR = 24;
    private static final int BYTE_BITS = 8;
    private static final int HALF_BYTE_BITS = 16;
    private static final int BYTES_PER_GROUP = 4;
    private static char PAD_CHAR = '=';
    /**
     * 128 entries cover every ASCII code, so a char below 128 can index it directly; isBase64Char
     * guards higher chars before any lookup.
     */
    private static byte[] DECODE_TABLE = new byte[50 + 78];
    private static char[] ENCODE_TABLE = new char[26 + 12 + 26];

    static {
        // Every code starts out invalid at -1; only the 64 alphabet characters are overwritten
        // below, so '=' and all other symbols stay invalid.
        for (int i = 0; i < DECODE_TABLE.length; ++i) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 'Z'; i >= 'A'; --i) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; --i) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; --i) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = (byte) 62;
        DECODE_TABLE['/'] = (byte) 63;
        for (int i = 0; i <= 25; ++i) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; ++i, ++j) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; ++i, ++j) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * Compacts the array in place by shifting kept chars left over removed spaces, tabs and line
     * breaks, and returns how many were kept; entries at or past that count are leftovers and must
     * not be read. A null array counts as zero.
     */
    private static int stripWhitespace(char[] a) {
        if (a == null) {
            return 0;
        } else {
            int i = 0, r = 0, l = a.length;
            while (i < l) {
                if (!isWhitespace(a[i]))
                    a[r++] = a[i];
                i++;
            }
            return r;
        }
    }

    /**
     * 用Base64算法执行编码，以24 bit为一个处理单位，文本格式
     *
     * @return String 来自数据源的Base64文本
     */
    public static String encode(byte[] src) {
        if (src == null) return null;
        // ba is the input length in bits; r is what remains after whole 24-bit groups and can only
        // be 0, 8 or 16, meaning zero, one or two trailing bytes.
        int r, i = 0, ba = BYTE_BITS * src.length;
        if (ba == 0) return "";
        r = ba % BITS_PER_CHAR;
        int l = ba / BITS_PER_CHAR;
        char[] b = new char[(r != 0 ? l + 1 : l) * BYTES_PER_GROUP];
        byte first, second, third, low, high, v1, v2, v3;
        for (int o = 0; o < l; ++o) {
            first = src[i++];
            second = src[i++];
            third = src[i++];
            low = (byte) (second & 0x0f);
            high = (byte) (first & 0x03);
            // Java sign-extends a negative byte when shifting, so the XOR clears the copied sign
            // bits and keeps v1 in 0..63 (v2 and v3 likewise) before it indexes ENCODE_TABLE.
            v1 = (byte) ((first & 0x80) == 0 ? first >> 2 : (first >> 2) ^ 0xc0);
            v2 = (byte) ((second & 0x80) == 0 ? second >> 4 : (second >> 4) ^ 0xf0);
            v3 = (byte) ((third & 0x80) == 0 ? third >> 6 : (third >> 6) ^ 0xfc);
            b[o * BYTES_PER_GROUP] = ENCODE_TABLE[v1];
            // The second char joins the low 2 bits of the first byte with the high 4 bits of the
            // second; the third joins the second byte's low 4 bits with the third byte's top 2.
            b[o * BYTES_PER_GROUP + 1] = ENCODE_TABLE[(high << 4) | v2];
            b[o * BYTES_PER_GROUP + 2] = ENCODE_TABLE[(low << 2) | v3];
            b[o * BYTES_PER_GROUP + 3] = ENCODE_TABLE[third & 0x3f];
        }
        // One trailing byte yields two chars and two pads, e.g. 77: 77 >> 2 = 19 gives 'T', (77 &
        // 3) << 4 = 16 gives 'Q', so the group is "TQ==".
        if (r == BYTE_BITS) {
            first = src[i];
            high = (byte) (first & 0x03);
            v1 = (byte) ((first & 0x80) == 0 ? first >> 2 : (first >> 2) ^ 0xc0);
            b[l * BYTES_PER_GROUP] = ENCODE_TABLE[v1];
            b[l * BYTES_PER_GROUP + 1] = ENCODE_TABLE[high << 4];
            b[l * BYTES_PER_GROUP + 2] = b[l * BYTES_PER_GROUP + 3] = PAD_CHAR;
        } else if (r == HALF_BYTE_BITS) {
            first = src[i++];
            second = src[i];
            low = (byte) (second & 0x0f);
            high = (byte) (first & 0x03);
            v1 = (byte) ((first & 0x80) == 0 ? first >> 2 : (first >> 2) ^ 0xc0);
            v2 = (byte) ((second & 0x80) == 0 ? second >> 4 : (second >> 4) ^ 0xf0);
            b[l * BYTES_PER_GROUP] = ENCODE_TABLE[v1];
            b[l * BYTES_PER_GROUP + 1] = ENCODE_TABLE[v2 | (high << 4)];
            b[l * BYTES_PER_GROUP + 2] = ENCODE_TABLE[low << 2];
            b[l * BYTES_PER_GROUP + 3] = PAD_CHAR;
        }
        return new String(b);
    }

    public static byte[] decode(String text) {
        if (text == null) return null;
        int i, n, i1;
        // toCharArray returns a new array, so the in-place stripping leaves the caller's string
        // untouched.
        char[] chars = text.toCharArray();
        n = stripWhitespace(chars);
        // After whitespace removal the text must be whole 4-char groups; empty or all-whitespace
        // input returns an empty array.
        if (n % BYTES_PER_GROUP != 0) {
            return null;
        }
        int groups = n / 4;
        if (groups == 0) {
            return new byte[0];
        }
        char c1, c2, c3, c4;
        byte b1, b2, b3, b4;
        byte[] r = new byte[groups * 3];
        i = 0;
        n = 0;
        // All groups except the last must be four alphabet chars, and '=' is not in DECODE_TABLE,
        // so padding anywhere but the end returns null.
        for (i1 = 0; i1 < groups - 1; i1++) {
            c1 = chars[i++];
            if (!isBase64Char(c1)) {
                return null;
            }
            c2 = chars[i++];
            if (!isBase64Char(c2)) {
                return null;
            }
            c3 = chars[i++];
            if (!isBase64Char(c3)) {
                return null;
            }
            c4 = chars[i++];
            if (!isBase64Char(c4)) {
                return null;
            }
            b1 = DECODE_TABLE[c1];
            b2 = DECODE_TABLE[c2];
            b3 = DECODE_TABLE[c3];
            b4 = DECODE_TABLE[c4];
            r[n++] = (byte) ((b1 << 2) | (b2 >> 4));
            r[n++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            r[n++] = (byte) ((b3 << 6) | b4);
        }
        c1 = chars[i++];
        if (!isBase64Char(c1)) {
            return null;
        }
        c2 = chars[i++];
        if (!isBase64Char(c2)) {
            return null;
        }
        b1 = DECODE_TABLE[c1];
        b2 = DECODE_TABLE[c2];
        c3 = chars[i++];
        c4 = chars[i++];
        // The last group sets the output length: two pads give one byte, one pad gives two, none
        // gives three; a pad followed by a non-pad, or any other invalid char, returns null.
        if (!isBase64Char(c3) || !isBase64Char(c4)) {
            if (isPadding(c3) && isPadding(c4)) {
                // Bits left over past the last byte must be zero, so "TR==" is rejected while
                // "TQ==" decodes to 77, since 19 << 2 | 16 >> 4 = 77.
                if ((b2 & 0xf) != 0) {
                    return null;
                }
                // n equals i1 * 3 here, the count of bytes the loop wrote, so the final byte goes
                // directly after them in the shorter copy.
                byte[] tmp = new byte[i1 * 3 + 1];
                System.arraycopy(r, 0, tmp, 0, i1 * 3);
                tmp[n] = (byte) ((b1 << 2) | (b2 >> 4));
                return tmp;
            } else if (!isPadding(c3) && isPadding(c4)) {
                b3 = DECODE_TABLE[c3];
                if ((b3 & 0x3) != 0) {
                    return null;
                }
                byte[] tmp = new byte[i1 * 3 + 2];
                System.arraycopy(r, 0, tmp, 0, i1 * 3);
                tmp[n++] = (byte) ((b1 << 2) | (b2 >> 4));
                tmp[n] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                return tmp;
            } else {
                return null;
            }
        } else {
            b3 = DECODE_TABLE[c3];
            b4 = DECODE_TABLE[c4];
            r[n++] = (byte) ((b1 << 2) | (b2 >> 4));
            r[n++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            r[n++] = (byte) (b4 | (b3 << 6));
        }
        return r;
    }

    private static boolean isPadding(char c) {
        return c == PAD_CHAR;
    }

    private static boolean isBase64Char(char b) {
        return b < DECODE_TABLE.length && DECODE_TABLE[b] != -1;
    }

    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }
}

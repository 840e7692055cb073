/*
 * Static encode and decode pair between text and Base64Codec's encoding of its UTF-8 bytes; both
 * pass null through as null.
 */
package app.prefs.util;

import com.galdarex.fishes.api.account.Base64Codec;

import java.nio.charset.StandardCharsets;

/**
 * Encodes free text (a work's title and text) as Base64 of its UTF-8 bytes before it is sent.
 */
public class PrefsUtil {
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64Codec.encode(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reverse of encode, for a value the server sends encoded that way (the mini program id).
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        byte[] bytes = Base64Codec.decode(text);
        // A null result from Base64Codec.decode is passed on as null rather than as an empty
        // string.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}

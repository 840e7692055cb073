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
}

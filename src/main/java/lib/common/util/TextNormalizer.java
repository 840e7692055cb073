package lib.common.util;

import java.text.Normalizer;

/**
 * Brings text to Unicode compatibility form (NFKC) before it is split and synthesized, so that
 * full-width digits and brackets, e.g. "［１秒］", read as "[1秒]" and the pause marks are found.
 */
public class TextNormalizer {
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.normalize(text, Normalizer.Form.NFKC);
    }
}

/*
 * Stateless static helper; null passes through as null instead of throwing.
 */
package lib.common.util;

import java.text.Normalizer;

/**
 * Brings text to Unicode canonical composed form (NFC) before it is split and synthesized, so the
 * same text always reaches the synthesizer in one form (e.g. "e" + combining accent becomes "é").
 * Full-width punctuation is left as it is; BaseSynthesizer maps it itself.
 */
public class TextNormalizer {
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        // NFC is idempotent, so text already in that form comes back unchanged.
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }
}

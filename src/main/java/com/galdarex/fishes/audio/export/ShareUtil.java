/*
 * Static helpers for the share flow: an ordered parameter map of two validated share URLs, a
 * non-blank string check, and a duration picker used by ShareDispatcher.
 */
package com.galdarex.fishes.audio.export;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ShareUtil {

    private ShareUtil() {
    }

    /**
     * A LinkedHashMap keeps aigcvoice before aigcsrt. Blank inputs become "", while a non-blank
     * invalid value throws IllegalArgumentException.
     */
    public static Map<String, String> buildShareParams(String aigcvoice, String aigcsrt) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("aigcvoice", validateShareUrl(aigcvoice));
        params.put("aigcsrt", validateShareUrl(aigcsrt));
        return params;
    }

    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    // Returns the first positive duration, falling back to the rounded-up progress duration.
    public static long pickDuration(long preferred, long fallback, double progressDuration) {
        if (preferred > 0) {
            return preferred;
        }
        if (fallback > 0) {
            return fallback;
        }
        // For example, (0, 0, 12.2) gives 13. NaN, infinite or non-positive progress values give
        // 0.
        return progressDuration > 0 && !Double.isInfinite(progressDuration)
                ? (long) Math.ceil(progressDuration) : 0L;
    }

    /**
     * Accepts only http or https URIs with a non-empty host and returns the trimmed text. A
     * relative path, another scheme or an unparsable string throws.
     */
    private static String validateShareUrl(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "";
        }
        String normalizedValue = value.trim();
        try {
            URI uri = new URI(normalizedValue);
            if (("http".equalsIgnoreCase(uri.getScheme())
                    || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null
                    && !uri.getHost().isEmpty()) {
                return normalizedValue;
            }
        } catch (URISyntaxException ignored) {
        }
        throw new IllegalArgumentException("分享资源地址无效");
    }
}

/*
 * Copies a map of music parameters, drops entries whose value is null or the text "null", then
 * fills defaults for the music URL, its times and the local path. orDefaultZero maps blank input
 * to "0".
 */
package com.galdarex.fishes.audio.export;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SongParams {

    private SongParams() {
    }

    /**
     * True for null, for whitespace only, or for any letter case of "null" after trimming.
     */
    private static boolean isBlankOrNull(String value) {
        return value == null
                || value.trim().isEmpty()
                || "null".equalsIgnoreCase(value.trim());
    }

    public static Map<String, String> normalizeMusicParams(Map<String, String> pendingParams,
                                                           String urlFilePath,
                                                           String fallbackLocalPath) {
        // Copying into a LinkedHashMap leaves the caller's map unmodified and keeps insertion
        // order.
        Map<String, String> params = new LinkedHashMap<>(pendingParams);

        for (String key : new String[]{"speed", "anchorImgUrl", "musicStartTime", "musicEndTime",
                "musicurl", "loaclfilepath", "audiourl", "lrcurl", "iconurl"}) {
            String value = params.get(key);
            if (value == null || "null".equalsIgnoreCase(value.trim())) {
                params.remove(key);
            }
        }

        // The loop above keeps a blank speed, so this step drops it.
        if (isBlankOrNull(params.get("speed"))) {
            params.remove("speed");
        }
        // A missing or blank musicurl becomes "" and forces both times to "0", overriding any
        // values that were given.
        if (isBlankOrNull(params.get("musicurl"))) {
            params.put("musicurl", "");
            params.put("musicStartTime", "0");
            params.put("musicEndTime", "0");
        }
        // Fills loaclfilepath from urlFilePath, else from fallbackLocalPath; if both are blank,
        // the key stays absent.
        if (isBlankOrNull(params.get("loaclfilepath"))) {
            String actualPath = urlFilePath;
            if (isBlankOrNull(actualPath)) {
                actualPath = fallbackLocalPath;
            }
            if (!isBlankOrNull(actualPath)) {
                params.put("loaclfilepath", actualPath);
            }
        }

        return params;
    }

    public static String orDefaultZero(String value) {
        return isBlankOrNull(value) ? "0" : value;
    }
}

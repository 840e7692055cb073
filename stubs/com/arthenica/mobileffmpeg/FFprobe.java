/*
 * Stand-in for com.arthenica.mobileffmpeg.FFprobe (mobile-ffmpeg, not usable here): asks Debian's
 * /usr/bin/ffprobe for a file's format and streams (JSON) and returns them; null when ffprobe can't read
 * the file.
 */
package com.arthenica.mobileffmpeg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FFprobe {
    static final String FFPROBE = "/usr/bin/ffprobe";

    public static MediaInformation getMediaInformation(String path) {
        String json;
        try {
            Process process = new ProcessBuilder(FFPROBE, "-v", "quiet", "-print_format", "json",
                    "-show_format", "-show_streams", path).start();
            process.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            }
            if (process.waitFor() != 0) return null;
            json = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONObject format = root.optJSONObject("format");
            Long duration = null;
            Map<String, String> metadata = new LinkedHashMap<>();
            if (format != null) {
                String seconds = format.optString("duration", "");
                if (!seconds.isEmpty()) duration = Math.round(Double.parseDouble(seconds) * 1000);
                JSONObject tags = format.optJSONObject("tags");
                if (tags != null) {
                    for (Iterator<String> keys = tags.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        metadata.put(key, tags.optString(key));
                    }
                }
            }
            List<StreamInformation> streams = new ArrayList<>();
            JSONArray array = root.optJSONArray("streams");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    streams.add(new StreamInformation(array.getJSONObject(i).optString("codec_type", null)));
                }
            }
            return new MediaInformation(duration, streams, metadata);
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
    }
}

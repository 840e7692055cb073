/*
 * Part of the stand-in for the app's own backend: the catalogue the app lists (voices, music, sound effects, sample texts, banners; jobs J1-J5).
 * The catalogue is the data file CATALOG_FILE. Voices: "/resource/api" c=12001 (AnchorTypesFetcher: the voice
 * categories) and c=12004 (AnchorCatalogApi: every voice, or one category's, as AnchorCatalogProtocol reads them).
 * Synthesis commands ("/tts/api") are handed to TtsCommands with the request's session.
 * ChatRequestHelper's commands ("/native", replies {"status","descinfo",...} as it reads them): c=1018 the
 * online music categories (BgMusics), c=1019 the user's own music (none are bought here: an empty list), c=1025 the
 * sample texts (TextSamples), c=1026 their categories (TextSamplesType). Each track is a sine tone of the catalogue's pitch and length that
 * ffmpeg makes on the first GET of MUSIC_PATH + id + ".mp3"; the sound effects (the app's assets list them) likewise
 * from the catalogue's "soundEffects" at EFFECT_PATH + fenlei + "/" + urlname + ".mp3".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class CatalogCommands {
    static final String CATALOG_FILE = "stubs/backend/catalog.json";
    static final String MUSIC_PATH = "/catalog/music/";
    static final String EFFECT_PATH = "/voice/";
    private static Path musicDir;
    private CatalogCommands() {
    }

    /** The reply to a command of this area, or null when the command is not one of its. */
    static Map<String, Object> dispatch(String path, String cmd, JsonObject base, JsonObject param) {
        if (path.endsWith("/tts/api")) {
            // Synthesis: its quota is kept per account, from the session in base.
            return TtsCommands.dispatch(cmd, base, param);
        }
        if ("/native".equals(path)) {
            switch (cmd) {
                case "1018":
                    return status("items", onlineMusic());
                case "1019":
                    return status("items", new JsonArray());
                case "1025":
                    return status("items", catalog().getAsJsonArray("textSamples"));
                case "1026":
                    return status("items", catalog().getAsJsonArray("textSampleTypes"));
                default:
                    return null;
            }
        }
        if (path.endsWith("/resource/api")) {
            switch (cmd) {
                case "12001":
                    return anchorCategories();
                case "12004":
                    return anchors(Backend.str(param, "categoryId"));
                default:
                    return null;
            }
        }
        return null;
    }

    static JsonObject catalog() {
        try {
            return JsonParser.parseString(Files.readString(Paths.get(CATALOG_FILE))).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("catalogue not readable: " + e.getMessage(), e);
        }
    }

    /** The reply ShareRequest passes on whole: code "0" and the data the protocol reads. */
    private static Map<String, Object> reply(JsonElement data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "0");
        reply.put("msg", "");
        reply.put("data", data);
        return reply;
    }

    /** The reply ChatRequestHelper reads: status "0" and the fields at the top. */
    private static Map<String, Object> status(String key, JsonElement value) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "0");
        reply.put("descinfo", "");
        reply.put(key, value);
        return reply;
    }

    /** The music categories, each track with the address it is served from. */
    private static JsonArray onlineMusic() {
        JsonArray categories = catalog().getAsJsonArray("music").deepCopy();
        for (JsonElement category : categories) {
            for (JsonElement e : category.getAsJsonObject().getAsJsonArray("item")) {
                JsonObject track = e.getAsJsonObject();
                track.addProperty("url", System.getProperty(Backend.PROPERTY) + MUSIC_PATH + Backend.str(track, "id") + ".mp3");
                track.addProperty("md5", "");
                track.remove("tone");
                track.remove("seconds");
            }
        }
        return categories;
    }

    private static JsonObject track(String id) {
        for (JsonElement category : catalog().getAsJsonArray("music")) {
            for (JsonElement e : category.getAsJsonObject().getAsJsonArray("item")) {
                if (id.equals(Backend.str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** GET of a track: its tone, made by ffmpeg once; 404 for an id the catalogue lacks. */
    private static void serveMusic(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(MUSIC_PATH.length());
        JsonObject track = name.endsWith(".mp3") ? track(name.substring(0, name.length() - 4)) : null;
        sendTone(exchange, name, track);
    }

    /** GET of a sound effect, EFFECT_PATH + fenlei + "/" + urlname + ".mp3" as SoundEffectBean.getUrlPath names it. */
    private static void serveEffect(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(EFFECT_PATH.length());
        JsonObject effect = null;
        for (JsonElement e : catalog().getAsJsonArray("soundEffects")) {
            JsonObject entry = e.getAsJsonObject();
            if (name.equals(Backend.str(entry, "fenlei") + "/" + Backend.str(entry, "urlname") + ".mp3")) effect = entry;
        }
        sendTone(exchange, "effect-" + name.replace('/', '-'), effect);
    }

    /** The entry's sine tone (its "tone" Hz for its "seconds"), made by ffmpeg once as {@code name}; 404 without an entry. */
    private static void sendTone(HttpExchange exchange, String name, JsonObject track) throws IOException {
        byte[] body = null;
        if (track != null) {
            synchronized (CatalogCommands.class) {
                if (musicDir == null) {
                    musicDir = Files.createTempDirectory("fishes-music");
                    musicDir.toFile().deleteOnExit();
                }
                File file = musicDir.resolve(name).toFile();
                if (!file.isFile()) {
                    Process process = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                            "sine=frequency=" + Backend.str(track, "tone") + ":duration=" + Backend.str(track, "seconds"),
                            "-ac", "2", "-ar", "44100", "-b:a", "64k", file.getPath())
                            .redirectErrorStream(true).start();
                    try {
                        process.getInputStream().readAllBytes();
                        process.waitFor();
                    } catch (InterruptedException e) {
                        process.destroy();
                    }
                    file.deleteOnExit();
                }
                if (file.isFile()) body = Files.readAllBytes(file.toPath());
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, Object> anchorCategories() {
        return reply(catalog().getAsJsonArray("anchorCategories"));
    }

    /** Every voice, or those whose types include the category's type. */
    private static Map<String, Object> anchors(String categoryId) {
        JsonObject catalog = catalog();
        Set<String> wanted = null;
        if (!categoryId.isEmpty()) {
            for (JsonElement e : catalog.getAsJsonArray("anchorCategories")) {
                JsonObject category = e.getAsJsonObject();
                if (categoryId.equals(Backend.str(category, "id"))) {
                    wanted = new HashSet<>(Arrays.asList(Backend.str(category, "categoryType").split(",")));
                }
            }
            if (wanted == null) return Backend.fail("1", "主播分类不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray("anchors")) {
            JsonObject anchor = e.getAsJsonObject().deepCopy();
            if (wanted != null && java.util.Collections.disjoint(wanted,
                    Arrays.asList(Backend.str(anchor, "type").split(",")))) {
                continue;
            }
            anchor.addProperty("vaild", "1");
            anchor.add("samples", new JsonArray());
            list.add(anchor);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total", list.size());
        return reply(data);
    }

    /** Adds this area's own paths to the server. */
    static void serve(HttpServer server) {
        server.createContext(MUSIC_PATH, CatalogCommands::serveMusic);
        server.createContext(EFFECT_PATH, CatalogCommands::serveEffect);
        // The text moderation SingleSyncActivity asks before re-synthesizing a part.
        TextModeration.serve(server);
    }
}

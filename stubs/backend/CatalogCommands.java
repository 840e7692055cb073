/*
 * Part of the stand-in for the app's own backend: the catalogue the app lists (voices, music, sound effects, sample texts, banners; jobs J1-J5).
 * The catalogue is the data file CATALOG_FILE. Voices: "/resource/api" c=12001 (AnchorTypesFetcher: the voice
 * categories) and c=12004 (AnchorCatalogApi: every voice, or one category's, as AnchorCatalogProtocol reads them).
 * Synthesis commands ("/tts/api") are handed to TtsCommands with the request's session.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class CatalogCommands {
    static final String CATALOG_FILE = "stubs/backend/catalog.json";
    private CatalogCommands() {
    }

    /** The reply to a command of this area, or null when the command is not one of its. */
    static Map<String, Object> dispatch(String path, String cmd, JsonObject base, JsonObject param) {
        if (path.endsWith("/tts/api")) {
            // Synthesis: its quota is kept per account, from the session in base.
            return TtsCommands.dispatch(cmd, base, param);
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
    }
}

/*
 * Part of the stand-in for the app's own backend: the catalogue the app lists (voices, music, sound effects, sample texts, banners; jobs J1-J5).
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;

final class CatalogCommands {
    private CatalogCommands() {
    }

    /** The reply to a command of this area, or null when the command is not one of its. */
    static Map<String, Object> dispatch(String path, String cmd, JsonObject base, JsonObject param) {
        if (path.endsWith("/tts/api")) {
            // Synthesis: its quota is kept per account, from the session in base.
            return TtsCommands.dispatch(cmd, base, param);
        }
        return null;
    }

    /** Adds this area's own paths to the server. */
    static void serve(HttpServer server) {
    }
}

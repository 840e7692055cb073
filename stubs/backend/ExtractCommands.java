/*
 * Part of the stand-in for the app's own backend: text extraction and speech recognition (jobs J12-J17).
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;

final class ExtractCommands {
    private ExtractCommands() {
    }

    /** The reply to a command of this area, or null when the command is not one of its. */
    static Map<String, Object> dispatch(String path, String cmd, JsonObject base, JsonObject param) {
        return null;
    }

    /** Adds this area's own paths to the server. */
    static void serve(HttpServer server) {
    }
}

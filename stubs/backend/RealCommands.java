/*
 * Part of the stand-in for the app's own backend: real-person dubbing orders (job J32); paying answers unpaid.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;

final class RealCommands {
    private RealCommands() {
    }

    /** The reply to a command of this area, or null when the command is not one of its. */
    static Map<String, Object> dispatch(String path, String cmd, JsonObject base, JsonObject param) {
        return null;
    }

    /** Adds this area's own paths to the server. */
    static void serve(HttpServer server) {
    }
}

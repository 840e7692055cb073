/*
 * Stand-in for the cloud text-moderation service that SingleSyncActivity asks (Aliyun Green's text scan,
 * POST /green/text/scan through the real SDK, with the host from the fishes.backend setting). A text is refused
 * (suggestion "block", label LABEL) when it holds a word of the plain word list WORDS_FILE (one word a line); any
 * other text passes (suggestion "pass", label "normal"). The reply has the fields the activity reads: code 200, and
 * per task code 200 and its results.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

final class TextModeration {
    static final String WORDS_FILE = "stubs/backend/moderation-words.txt";
    static final String PATH = "/green/text/scan";
    static final String LABEL = "abuse";

    private TextModeration() {
    }

    static void serve(HttpServer server) {
        server.createContext(PATH, TextModeration::scan);
    }

    private static void scan(HttpExchange exchange) throws IOException {
        // Request signatures and authorization headers are never checked here, whereas the Aliyun
        // Green service rejects requests that are not signed.
        JsonObject request = JsonParser.parseString(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray data = new JsonArray();
        for (JsonElement e : request.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            String content = Backend.str(task, "content");
            boolean blocked = false;
            for (String word : Files.readAllLines(Paths.get(WORDS_FILE), StandardCharsets.UTF_8)) {
                if (!word.trim().isEmpty() && content.contains(word.trim())) blocked = true;
            }
            JsonObject result = new JsonObject();
            result.addProperty("scene", "antispam");
            result.addProperty("suggestion", blocked ? "block" : "pass");
            result.addProperty("label", blocked ? LABEL : "normal");
            // The rate is fixed at 99.9 for every result, where the real service reports its own
            // confidence for each result.
            result.addProperty("rate", 99.9);
            JsonArray results = new JsonArray();
            results.add(result);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 200);
            answer.addProperty("msg", "OK");
            answer.addProperty("dataId", Backend.str(task, "dataId"));
            answer.addProperty("taskId", UUID.randomUUID().toString());
            answer.addProperty("content", content);
            answer.add("results", results);
            data.add(answer);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("msg", "OK");
        reply.addProperty("requestId", UUID.randomUUID().toString());
        reply.add("data", data);
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}

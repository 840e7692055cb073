/*
 * Part of the stand-in for the app's own backend: the audio and video tools (link parsing for watermark removal; jobs J11, J18-J20).
 * 1108 (ModelLoader.fetchUrl, sent by the native client with {"url": the shared link}) parses a short-video link:
 * for an http(s) link it makes a small clip with Debian's ffmpeg (2 s of test picture and tone, mp4) and answers
 * {"code":"200","data":{"url": where it serves the clip}}, as RemoveMarkActivity reads it; anything else is refused
 * with a code other than 200 and the reason. The clips are served at CLIP_PATH.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

final class ToolCommands {
    static final String CLIP_PATH = "/tools/clips/";

    private static Path dir;

    private ToolCommands() {
    }

    /** The reply to a command of this area, or null when the command is not one of its. */
    static Map<String, Object> dispatch(String path, String cmd, JsonObject base, JsonObject param) {
        if (!"1108".equals(cmd)) return null;
        String link = Backend.str(param, "url");
        if (!isLink(link)) return Backend.fail("400", "不支持当前链接");
        try {
            Path clip = makeClip();
            JsonObject data = new JsonObject();
            data.addProperty("url", System.getProperty(Backend.PROPERTY) + CLIP_PATH + clip.getFileName());
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", "200");
            reply.put("msg", "");
            reply.put("data", data);
            return reply;
        } catch (IOException e) {
            return Backend.fail("500", "视频解析失败");
        }
    }

    private static boolean isLink(String text) {
        try {
            URI uri = URI.create(text);
            return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static synchronized Path makeClip() throws IOException {
        if (dir == null) dir = Files.createTempDirectory("backend-clips");
        Path clip = dir.resolve(UUID.randomUUID() + ".mp4");
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=size=320x240:rate=15:duration=2",
                "-f", "lavfi", "-i", "sine=f=440:d=2", "-c:v", "mpeg4", "-c:a", "aac", "-shortest", clip.toString())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0 || !Files.isRegularFile(clip)) {
                process.destroy();
                throw new IOException("ffmpeg failed");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return clip;
    }

    /** Adds this area's own paths to the server. */
    static void serve(HttpServer server) {
        server.createContext(CLIP_PATH, ToolCommands::serveClip);
    }

    /** GET of a clip made above; 404 for any other name. */
    private static void serveClip(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(CLIP_PATH.length());
        Path clip = dir == null || name.contains("/") ? null : dir.resolve(name);
        try {
            if (clip == null || !Files.isRegularFile(clip)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, Files.size(clip));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(clip, out);
            }
        } finally {
            exchange.close();
        }
    }
}

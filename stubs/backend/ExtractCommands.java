/*
 * Part of the stand-in for the app's own backend: text extraction and speech recognition (jobs J12-J17).
 * - The copy-extraction service under /tuiwen/tts/api/ (ExtractApiClient, ExtractTask): c=13014 removeWatermarkV2
 *   resolves a short-video link to the clip's play address (links to clips this server stores), c=13015 videoTransV2
 *   starts transcribing the speech of the media at a URL (Debian's pocketsphinx, see speech.LocalSpeech), and c=1053
 *   getTransResult answers the task's state (1 running, 2 done with the text, 3 failed), its data sealed with
 *   CryptoUtil's sqx key as the client reads it.
 * - The object storage under /oss/ that OssUploader speaks (remote-config key ossHost = this server + "/oss"):
 *   PUT stores a file (or copies the object named by x-oss-copy-source), GET serves it, HEAD tells whether it is there.
 * - The speech translation service's speech of a translation (/api/trans/sdk/tts, TranslateTask): q spoken by
 *   espeak-ng in the voice of the language `to`, answered as mp3 (ffmpeg).
 */
package backend;

import com.galdarex.fishes.LiliIlll.AesCrypto;
import com.galdarex.fishes.util.CryptoUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ExtractCommands {
    static final String EXTRACT_PATH = "/tuiwen/tts/api/";
    static final String STORAGE_PATH = "/oss/";
    static final String TRANSLATION_TTS_PATH = "/api/trans/sdk/tts";
    /** The service's language codes (recognition.Language, "uk" for British English) to espeak-ng voices. */
    private static final Map<String, String> VOICES = Map.ofEntries(Map.entry("zh", "cmn"), Map.entry("en", "en-us"),
            Map.entry("uk", "en-gb"), Map.entry("yue", "yue"), Map.entry("jp", "ja"), Map.entry("kor", "ko"),
            Map.entry("fra", "fr"), Map.entry("spa", "es"), Map.entry("th", "th"), Map.entry("ara", "ar"),
            Map.entry("ru", "ru"), Map.entry("pt", "pt"), Map.entry("de", "de"));

    private static final Map<String, String[]> tasks = new ConcurrentHashMap<>();
    private static File storage;

    private ExtractCommands() {
    }

    /** Stores a clip as a short-video site would, and answers its share link on this server. */
    public static String publish(File clip) throws IOException {
        String key = "clips/" + UUID.randomUUID() + "-" + clip.getName();
        File target = object(key);
        target.getParentFile().mkdirs();
        Files.copy(clip.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return System.getProperty(Backend.PROPERTY) + STORAGE_PATH + key;
    }

    /** The reply to a command of this area, or null when the command is not one of its. */
    static Map<String, Object> dispatch(String path, String cmd, JsonObject base, JsonObject param) {
        return null;
    }

    /** Adds this area's own paths to the server. */
    static void serve(HttpServer server) {
        server.createContext(EXTRACT_PATH, ExtractCommands::extract);
        server.createContext(STORAGE_PATH, ExtractCommands::storage);
        server.createContext(TRANSLATION_TTS_PATH, ExtractCommands::speakTranslation);
    }

    private static void speakTranslation(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String text = query.getOrDefault("q", "").trim();
        byte[] body = null;
        if (!text.isEmpty()) {
            File wav = File.createTempFile("translation", ".wav");
            File mp3 = File.createTempFile("translation", ".mp3");
            try {
                if (new ProcessBuilder("espeak-ng", "-v", VOICES.getOrDefault(query.get("to"), "en-us"), "-w", wav.getPath(), text)
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() == 0
                        && new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-i", wav.getPath(), mp3.getPath())
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() == 0) {
                    body = Files.readAllBytes(mp3.toPath());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                wav.delete();
                mp3.delete();
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- copy extraction ---------------------------------------------------------------------

    private static void extract(HttpExchange exchange) throws IOException {
        Map<String, Object> reply;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = new LinkedHashMap<>();
            for (String pair : path.substring(path.lastIndexOf('/') + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            String cmd = query.getOrDefault("c", "");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String plain = "1053".equals(cmd) ? CryptoUtil.decryptWithSqxKey(body, cmd)
                    : AesCrypto.decrypt(body, cmd, query.getOrDefault("a", ""), query.getOrDefault("t", ""));
            JsonObject request = plain == null ? null : JsonParser.parseString(plain).getAsJsonObject();
            JsonObject param = request != null && request.has("param") ? request.getAsJsonObject("param") : new JsonObject();
            if (request == null) {
                reply = Backend.fail("400", "请求无法解密");
            } else if ("13014".equals(cmd)) {
                reply = resolveLink(Backend.str(param, "link"));
            } else if ("13015".equals(cmd)) {
                reply = startTranscription(Backend.str(param, "videoPath"));
            } else if ("1053".equals(cmd)) {
                reply = transcriptionResult(Backend.str(param, "taskId"));
            } else {
                reply = Backend.fail("404", "未知命令 c=" + cmd);
            }
        } catch (RuntimeException e) {
            reply = Backend.fail("400", "请求格式错误: " + e.getMessage());
        }
        send(exchange, 200, new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** A share link resolves to its clip when it names one this server stores. */
    private static Map<String, Object> resolveLink(String link) {
        File clip = stored(link.trim());
        if (clip == null) {
            return Backend.fail("1", "链接解析失败，请检查链接");
        }
        JsonObject data = new JsonObject();
        data.addProperty("playAddr", link.trim());
        return Backend.ok(data);
    }

    private static Map<String, Object> startTranscription(String url) {
        File media = stored(url);
        if (media == null) {
            return Backend.fail("1", "文件不存在，或不支持");
        }
        String taskId = UUID.randomUUID().toString().replace("-", "");
        tasks.put(taskId, new String[] {"1", ""});
        Thread worker = new Thread(() -> {
            try {
                String text = speech.LocalSpeech.transcribe(media);
                tasks.put(taskId, text.isEmpty() ? new String[] {"3", ""} : new String[] {"2", text});
            } catch (IOException e) {
                tasks.put(taskId, new String[] {"3", ""});
            }
        }, "transcription-" + taskId);
        worker.setDaemon(true);
        worker.start();
        JsonObject data = new JsonObject();
        data.addProperty("taskId", taskId);
        return Backend.ok(data);
    }

    private static Map<String, Object> transcriptionResult(String taskId) {
        String[] task = tasks.get(taskId);
        if (task == null) {
            return Backend.fail("404", "任务不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", task[0]);
        data.addProperty("result", task[1]);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "200");
        reply.put("msg", "");
        reply.put("data", CryptoUtil.encryptWithSqxKey(data.toString(), "1053"));
        return reply;
    }

    // ---- object storage ----------------------------------------------------------------------

    private static void storage(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring(STORAGE_PATH.length());
        File file = object(key);
        String method = exchange.getRequestMethod();
        if ("PUT".equals(method)) {
            String source = exchange.getRequestHeaders().getFirst("x-oss-copy-source");
            file.getParentFile().mkdirs();
            if (source != null) {
                // In Alibaba Cloud OSS the x-oss-copy-source header names "/bucket/object"; this
                // stub strips only the leading slashes and reads the rest as a key under its own
                // storage folder, so a bucket name in the header becomes the first folder of the
                // key instead of being taken off.
                File from = object(source.replaceFirst("^/+", ""));
                if (!from.isFile()) {
                    // OSS answers a copy whose source object is missing with 404 and an XML error
                    // body (code NoSuchKey); this stub sends the 404 with no body at all.
                    send(exchange, 404, new byte[0], null);
                    return;
                }
                Files.copy(from.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                try (InputStream in = exchange.getRequestBody()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // OSS answers a stored object with an ETag header, and a copy also with an XML
            // CopyObjectResult body; this stub answers 200 with no such header and no body.
            send(exchange, 200, new byte[0], null);
        } else if (!file.isFile()) {
            send(exchange, 404, new byte[0], null);
        } else if ("HEAD".equals(method)) {
            // An OSS HEAD reply also carries the object's ETag, Last-Modified and Content-Type;
            // this stub sets only Content-Length.
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
        }
    }

    /** The stored file a URL on this server names, or null. */
    private static File stored(String url) {
        try {
            String path = URI.create(url).getPath();
            String self = URI.create(System.getProperty(Backend.PROPERTY)).getAuthority();
            if (path == null || !path.startsWith(STORAGE_PATH) || !self.equals(URI.create(url).getAuthority())) {
                return null;
            }
            File file = object(path.substring(STORAGE_PATH.length()));
            return file.isFile() && file.length() > 0 ? file : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static synchronized File object(String key) {
        if (storage == null) {
            try {
                storage = Files.createTempDirectory("backend-storage").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        File file = new File(storage, key).getAbsoluteFile();
        if (!file.toPath().normalize().startsWith(storage.toPath())) {
            throw new IllegalArgumentException("bad key " + key);
        }
        return file;
    }

    private static void send(HttpExchange exchange, int status, byte[] out, String type) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}

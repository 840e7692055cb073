/*
 * Part of the stand-in for the app's own backend: the synthesis commands that TtsHelper.requestTtsV9 sends to
 * "<host>/tts/api/c=<cmd>&v=9.1&a=andpyy&t=.." (body encoded by CommandEncryptInterceptor, decoded by Backend):
 * 12012 splitText, 12001 synth (one short text) and 12014 synthV2 (one frame of a split text). Replies are
 * {"code":"200","msg":"","data":{...}} with the SynInfos fields WebSynthesizer reads; the audio is not in the
 * reply but at URLs that MediaUploader/FileDownloader download from AUDIO_PATH. The speech is made from the
 * text by Debian's espeak-ng (voice from the text's language and the anchor, speed and pitch from the request)
 * and encoded to mp3 by Debian's ffmpeg.
 * Quota: each account (user or guest, by its session) may synthesize FREE_CHARS_PER_DAY characters a day
 * (a text is counted when it is split or synthesized whole; its frames are not counted again). A request
 * without a valid session, or over the day's allowance, is refused with the code-201 messages that
 * TtsHelper.requestTtsV9 maps to 100047 (sign in again) and 100049 (characters used up: VIP/character pack).
 * A gold voice's (the catalogue's issvip "1") speech is counted, as it is made (a whole text or each frame of a
 * split one), against GOLD_CHARS_PER_MONTH characters a month and then the characters of packs bought (PayCommands);
 * past them the 201 message is the one TtsHelper maps to 100055 (gold characters used up: character packs).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

final class TtsCommands {
    /** Where the made audio and lyrics are served (GET <host>/tts/audio/<name>). */
    static final String AUDIO_PATH = "/tts/audio/";
    /** The longest frame splitText hands out (BaseSynthesizer.ONE_COUNT). */
    private static final int FRAME_CHARS = 300;
    private static final String[] VARIANTS = {"f1", "f2", "f3", "f4", "m1", "m2", "m3", "m4"};

    private static Path dir;
    /** The frames of each split text, and the mp3 made for each frame so far. */
    private static final Map<String, List<String>> taskTexts = new ConcurrentHashMap<>();
    private static final Map<String, Map<Integer, Path>> taskAudio = new ConcurrentHashMap<>();
    /** Free characters an account may synthesize a day. */
    static final int FREE_CHARS_PER_DAY = 5000;
    /** Gold voices' characters an account may synthesize a month (a chosen number), before the packs it bought. */
    static final int GOLD_CHARS_PER_MONTH = 1000;
    /** Of each account (user id, else guest id): characters synthesized that day, gold ones that month, packs' left. */
    private static final Map<String, int[]> usedToday = new ConcurrentHashMap<>();
    private static final Map<String, java.time.LocalDate> usedDay = new ConcurrentHashMap<>();

    private TtsCommands() {
    }

    /** Backend's own call; the commands are answered through CatalogCommands, which hands on the session. */
    static Map<String, Object> dispatch(String cmd, JsonObject param) {
        return dispatch(cmd, new JsonObject(), param);
    }

    static Map<String, Object> dispatch(String cmd, JsonObject base, JsonObject param) {
        try {
            switch (cmd) {
                case "12012":
                case "12001": {
                    Map<String, Object> refused = charge(base, str(param, "text"), true, "12001".equals(cmd) && gold(param));
                    if (refused != null) return refused;
                    return "12012".equals(cmd) ? splitText(param) : synth(param);
                }
                case "12014": {
                    List<String> frames = taskTexts.get(str(param, "taskId"));
                    int current = parseInt(str(param, "currentFrame"), -1);
                    if (frames != null && current >= 0 && current < frames.size() && gold(param)) {
                        String text = str(param, "text");
                        Map<String, Object> refused = charge(base, text.isEmpty() ? frames.get(current) : text, false, true);
                        if (refused != null) return refused;
                    }
                    return synthFrame(param);
                }
                default:
                    return null;
            }
        } catch (IOException e) {
            return reply("500", "合成失败: " + e.getMessage(), null);
        }
    }

    /**
     * Counts the text against the account's day (when day) and a gold voice's month, then packs (when gold); a
     * refusal reply, counting nothing, when it may not synthesize it.
     */
    private static Map<String, Object> charge(JsonObject base, String text, boolean day, boolean gold) {
        Backend.Account account = Backend.session(base);
        if (account == null) {
            return reply("201", "身份信息失效，请重新登录", null);
        }
        String owner = account.userId.isEmpty() ? "g" + account.guestId : account.userId;
        java.time.LocalDate today = java.time.LocalDate.now();
        int[] used = usedToday.computeIfAbsent(owner, o -> new int[3]);
        synchronized (used) {
            java.time.LocalDate last = usedDay.put(owner, today);
            if (!today.equals(last)) used[0] = 0;
            if (last == null || !last.withDayOfMonth(1).equals(today.withDayOfMonth(1))) used[1] = 0;
            int left = FREE_CHARS_PER_DAY - used[0];
            if (day && text.length() > left) {
                return reply("201", "剩余字符数不足，今日剩余" + left + "字", null);
            }
            int monthLeft = Math.max(0, GOLD_CHARS_PER_MONTH - used[1]);
            if (gold && text.length() > monthLeft + used[2]) {
                return reply("201", "本月金牌字符" + (monthLeft + used[2] == 0 ? "已用尽" : "余额不足")
                        + "，您可以切换至普通主播或购买字符加量包", null);
            }
            if (day) used[0] += text.length();
            if (gold) {
                used[1] += text.length();
                used[2] -= Math.max(0, text.length() - monthLeft);
            }
        }
        return null;
    }

    /** A character pack paid (PayCommands.markPaid): its characters, for gold voices past the month's. */
    static void addPackChars(String userId, int chars) {
        int[] used = usedToday.computeIfAbsent(userId, o -> new int[3]);
        synchronized (used) {
            used[2] += chars;
        }
    }

    /** Whether the request's voice is a gold one (the catalogue's issvip "1"). */
    private static boolean gold(JsonObject param) {
        for (JsonElement anchor : CatalogCommands.catalog().getAsJsonArray("anchors")) {
            JsonObject a = anchor.getAsJsonObject();
            if (str(a, "anchorid").equals(str(param, "anchor"))) return "1".equals(str(a, "issvip"));
        }
        return false;
    }

    private static Map<String, Object> splitText(JsonObject param) {
        String text = str(param, "text");
        if (text.isEmpty()) {
            return reply("202", "请检查文本", null);
        }
        List<String> frames = new ArrayList<>();
        int start = 0;
        while (start < text.length()) {
            int end = Math.min(text.length(), start + FRAME_CHARS);
            if (end < text.length()) {
                // Cut after the last sentence or clause mark in the window, else at the window's end.
                for (int i = end - 1; i > start; i--) {
                    if ("。！？；，.!?;,\n ".indexOf(text.charAt(i)) >= 0) {
                        end = i + 1;
                        break;
                    }
                }
            }
            String frame = text.substring(start, end).trim();
            if (!frame.isEmpty()) frames.add(frame);
            start = end;
        }
        String taskId = UUID.randomUUID().toString().replace("-", "");
        taskTexts.put(taskId, frames);
        taskAudio.put(taskId, new ConcurrentHashMap<>());
        JsonObject data = new JsonObject();
        data.addProperty("taskId", taskId);
        JsonArray uris = new JsonArray();
        frames.forEach(uris::add);
        data.add("serverUri", uris);
        data.addProperty("totalFrames", frames.size());
        return reply("200", "", data);
    }

    private static Map<String, Object> synth(JsonObject param) throws IOException {
        String text = str(param, "text");
        if (text.isEmpty()) {
            return reply("202", "请检查文本", null);
        }
        Path mp3 = speak(text, param);
        JsonObject data = new JsonObject();
        data.addProperty("taskId", "");
        data.addProperty("rawMp3Url", url(mp3));
        data.addProperty("ossMp3Url", url(mp3));
        data.addProperty("ossLrcUrl", url(lrc(text)));
        data.addProperty("currentFrame", 0);
        data.addProperty("totalFrame", 1);
        return reply("200", "", data);
    }

    private static Map<String, Object> synthFrame(JsonObject param) throws IOException {
        String taskId = str(param, "taskId");
        List<String> frames = taskTexts.get(taskId);
        if (frames == null) {
            return reply("202", "任务不存在，请重新合成", null);
        }
        int current = Integer.parseInt(str(param, "currentFrame"));
        int total = frames.size();
        String text = str(param, "text");
        if (current < 0 || current >= total) {
            return reply("202", "请检查文本", null);
        }
        if (text.isEmpty()) text = frames.get(current);
        Path mp3 = speak(text, param);
        Map<Integer, Path> done = taskAudio.get(taskId);
        done.put(current, mp3);
        JsonObject data = new JsonObject();
        data.addProperty("taskId", taskId);
        data.addProperty("currentMp3Url", url(mp3));
        data.addProperty("rawMp3Url", url(mp3));
        data.addProperty("currentFrame", current);
        data.addProperty("totalFrame", total);
        if (current + 1 == total) {
            // The last frame: the whole text's audio is the frames joined in order.
            List<Path> parts = new ArrayList<>();
            for (int i = 0; i < total; i++) {
                Path part = done.get(i);
                if (part == null) {
                    return reply("202", "第" + (i + 1) + "段尚未合成", null);
                }
                parts.add(part);
            }
            Path whole = concat(parts);
            data.addProperty("intactRawUrl", url(whole));
            data.addProperty("intactOssUrl", url(whole));
            data.addProperty("ossLrcUrl", url(lrc(String.join("\n", frames))));
        }
        return reply("200", "", data);
    }

    // ---- audio -------------------------------------------------------------------------------

    /** The text spoken by espeak-ng and encoded to mp3 by ffmpeg. */
    private static Path speak(String text, JsonObject param) throws IOException {
        Path wav = newFile(".wav");
        Path mp3 = newFile(".mp3");
        boolean chinese = text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
        String anchor = str(param, "anchor");
        String voice = (chinese ? "cmn" : "en") + "+" + VARIANTS[Math.floorMod(anchor.hashCode(), VARIANTS.length)];
        // speed 0..100, 50 the app's default: 87..350 words a minute around espeak-ng's 175.
        int speed = parseInt(str(param, "speed"), 50);
        int wpm = (int) Math.round(175 * Math.pow(2, (speed - 50) / 50.0));
        // intonation 0 is the default pitch; espeak-ng's pitch runs 0..99 around 50.
        int pitch = Math.max(0, Math.min(99, 50 + parseInt(str(param, "intonation"), 0)));
        run(text, "espeak-ng", "-v", voice, "-s", String.valueOf(wpm), "-p", String.valueOf(pitch),
                "-w", wav.toString(), "--stdin");
        run(null, "ffmpeg", "-hide_banner", "-loglevel", "error", "-y", "-i", wav.toString(),
                "-codec:a", "libmp3lame", "-b:a", "64k", mp3.toString());
        Files.deleteIfExists(wav);
        return mp3;
    }

    private static Path concat(List<Path> parts) throws IOException {
        Path list = newFile(".txt");
        StringBuilder lines = new StringBuilder();
        for (Path part : parts) lines.append("file '").append(part.toAbsolutePath()).append("'\n");
        Files.writeString(list, lines);
        Path whole = newFile(".mp3");
        run(null, "ffmpeg", "-hide_banner", "-loglevel", "error", "-y", "-f", "concat", "-safe", "0",
                "-i", list.toString(), "-c", "copy", whole.toString());
        return whole;
    }

    /** Lyrics of the text: one line a sentence, timed by the whole text's length. */
    private static Path lrc(String text) throws IOException {
        StringBuilder out = new StringBuilder();
        for (String line : text.split("(?<=[。！？.!?\\n])")) {
            if (!line.trim().isEmpty()) out.append("[00:00.00]").append(line.trim()).append('\n');
        }
        Path file = newFile(".lrc");
        Files.writeString(file, out);
        return file;
    }

    private static void run(String stdin, String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        if (stdin != null) {
            try (OutputStream os = process.getOutputStream()) {
                os.write(stdin.getBytes(StandardCharsets.UTF_8));
            }
        } else {
            process.getOutputStream().close();
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (!process.waitFor(120, TimeUnit.SECONDS) || process.exitValue() != 0) {
                process.destroy();
                throw new IOException(command[0] + " failed: " + output.trim());
            }
        } catch (InterruptedException e) {
            process.destroy();
            throw new IOException(command[0] + " interrupted");
        }
    }

    private static synchronized Path newFile(String suffix) throws IOException {
        if (dir == null) {
            dir = Files.createTempDirectory("fishes-tts");
            dir.toFile().deleteOnExit();
        }
        return dir.resolve(UUID.randomUUID().toString().replace("-", "") + suffix);
    }

    private static String url(Path file) {
        return System.getProperty(Backend.PROPERTY) + AUDIO_PATH + file.getFileName();
    }

    /** GET of a file made above; 404 for any other name. */
    static void serveAudio(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(AUDIO_PATH.length());
        File file = dir == null || name.contains("/") || name.contains("..") ? null : dir.resolve(name).toFile();
        byte[] body = file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type",
                name.endsWith(".mp3") ? "audio/mpeg" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static int parseInt(String s, int fallback) {
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static Map<String, Object> reply(String code, String msg, JsonObject data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        if (data != null) reply.put("data", data);
        return reply;
    }
}

/*
 * Part of the stand-in for the app's own backend: AI writing (job J21). A text-generation service can't be had,
 * so a plain stand-in generator (it says so in the text it writes) makes the answer from the request:
 * - the model list: "<bizUrl>/biz/old/api/c=1185" ForwardPhp GetSampleDict (AiStreamClient.fetchSampleDict), one
 *   model, the stand-in, with the deep-thinking mode;
 * - the stream: "<writeUrl>/chat/api/c=14038" magicChatStream (create from a prompt, AiTextApi.buildCreateParams)
 *   and "c=14019" pseudoMaxBd (rewrite a text, buildRewriteParams), answered as text/event-stream in the form
 *   AiStreamClient/SseLineParser/AiTextApi.parseResponse read: create events {"code":"200","data":{"result",
 *   "reasoningResult","isEnd"}}, rewrite events {"code":"200","answer":"..."} closed by "[DONE]". The created
 *   text has exactly the asked word count (characters after its first line, which names the stand-in); deep
 *   thinking adds a reasoning part. Refusals are JSON {"code","msg"} from real checks: no session, empty text,
 *   unknown model, and the daily quota (free uses a day from the remote config's "aiNum", "create|rewrite", as
 *   the client reads it; members, whom only a test's own call makes, have no cap).
 */
package backend;

import com.galdarex.fishes.LiliIlll.AesCrypto;
import com.google.gson.Gson;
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
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AiCommands {
    static final String MODEL_CODE = "standin";
    /** Characters of one streamed chunk. */
    private static final int CHUNK = 6;
    /** The length of a created text when no word count is asked ("自动"). */
    private static final int DEFAULT_WORDS = 200;
    private static final String[][] SYNONYMS = {{"我们", "咱们"}, {"非常", "十分"}, {"但是", "不过"}, {"因为", "由于"},
            {"所以", "因此"}, {"可以", "能够"}, {"美好", "美妙"}, {"感受", "体会"}, {"简单", "朴素"}, {"开始", "起步"}};

    /** Accounts (user id, or guest id) that paid: set only by a test's own call. */
    private static final Set<String> members = ConcurrentHashMap.newKeySet();
    /** Uses per account, mode and day ("id|create|2026-12-14"). */
    private static final Map<String, Integer> used = new ConcurrentHashMap<>();

    private AiCommands() {
    }

    /** Makes the account (its user id, or a guest's guest id) a paying member: a test's own call. */
    public static void setMember(String accountId) {
        members.add(accountId);
    }

    /** The reply to a command of this area, or null when the command is not one of its. */
    static Map<String, Object> dispatch(String path, String cmd, JsonObject base, JsonObject param) {
        if ("/biz/old/api".equals(path) && "1185".equals(cmd) && "GetSampleDict".equals(Backend.str(param, "cmd"))) {
            return models();
        }
        return null;
    }

    /** Adds this area's own paths to the server. */
    static void serve(HttpServer server) {
        server.createContext("/chat/api", AiCommands::stream);
    }

    private static Map<String, Object> models() {
        JsonObject model = new JsonObject();
        model.addProperty("plateCode", MODEL_CODE);
        model.addProperty("plateName", "替代生成器");
        JsonArray modes = new JsonArray();
        JsonObject deep = new JsonObject();
        deep.addProperty("type", "deepThinking");
        modes.add(deep);
        model.add("mode", modes);
        model.addProperty("iconUrl", "");
        model.addProperty("hotNum", "0");
        JsonArray tags = new JsonArray();
        tags.add("非真实模型");
        model.add("tags", tags);
        JsonArray list = new JsonArray();
        list.add(model);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "0");
        reply.put("msg", "");
        reply.put("data", list);
        return reply;
    }

    // ---- the stream --------------------------------------------------------------------------

    private static void stream(HttpExchange exchange) throws IOException {
        Map<String, Object> refusal;
        List<JsonElement> events = null;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = new LinkedHashMap<>();
            for (String pair : path.substring(path.lastIndexOf('/') + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = JsonParser.parseString(AesCrypto.decrypt(body, query.getOrDefault("c", ""),
                    query.getOrDefault("a", ""), query.getOrDefault("t", ""))).getAsJsonObject();
            JsonObject base = request.has("base") && request.get("base").isJsonObject()
                    ? request.getAsJsonObject("base") : new JsonObject();
            JsonObject param = request.has("param") && request.get("param").isJsonObject()
                    ? request.getAsJsonObject("param") : new JsonObject();
            String cmd = Backend.str(request, "cmd");
            if ("magicChatStream".equals(cmd)) {
                refusal = check(base, param, "create");
                if (refusal == null) events = created(param);
            } else if ("pseudoMaxBd".equals(cmd)) {
                refusal = check(base, param, "rewrite");
                if (refusal == null) events = rewritten(param);
            } else {
                refusal = Backend.fail("404", "未知命令 " + cmd);
            }
        } catch (RuntimeException e) {
            refusal = Backend.fail("400", "请求格式错误");
        }
        if (refusal != null) {
            byte[] out = new Gson().toJson(refusal).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream os = exchange.getResponseBody()) {
            for (JsonElement event : events) {
                String data = event.isJsonPrimitive() ? event.getAsString() : event.toString();
                os.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
        }
    }

    /** Refuses a request without a session, without text, for another model, or past the day's quota. */
    private static Map<String, Object> check(JsonObject base, JsonObject param, String mode) {
        Backend.Account account = Backend.session(base);
        if (account == null) {
            return Backend.fail("10000", "登录已失效，请重新登录");
        }
        if (prompt(param, mode).isEmpty()) {
            return Backend.fail("1", "请输入文案");
        }
        if (!MODEL_CODE.equals(Backend.str(param, "platform"))) {
            return Backend.fail("1", "模型不可用，请重新选择");
        }
        String id = account.userId.isEmpty() ? account.guestId : account.userId;
        String key = id + "|" + mode + "|" + LocalDate.now();
        if (!members.contains(id) && used.getOrDefault(key, 0) >= freeUses(mode)) {
            return Backend.fail("100049", "今日免费次数已用尽，请开通会员");
        }
        used.merge(key, 1, Integer::sum);
        return null;
    }

    private static String prompt(JsonObject param, String mode) {
        if ("rewrite".equals(mode)) {
            return Backend.str(param, "content");
        }
        JsonElement conditions = param.get("conditions");
        return conditions != null && conditions.isJsonArray() && conditions.getAsJsonArray().size() > 0
                && conditions.getAsJsonArray().get(0).isJsonPrimitive()
                ? conditions.getAsJsonArray().get(0).getAsString().trim() : "";
    }

    /** The free uses a day: the remote config's "aiNum" ("create|rewrite"), "0|0" when it has none. */
    private static int freeUses(String mode) {
        String aiNum = "0|0";
        try {
            JsonObject config = JsonParser.parseString(Files.readString(Paths.get(Backend.CONFIG_FILE))).getAsJsonObject();
            if (config.has("aiNum")) aiNum = config.get("aiNum").getAsString();
        } catch (IOException | RuntimeException ignored) {
        }
        String[] nums = aiNum.split("\\|");
        try {
            return Integer.parseInt(nums["rewrite".equals(mode) && nums.length > 1 ? 1 : 0].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- the stand-in generator --------------------------------------------------------------

    /** Create: the prompt written out to the asked number of characters, with a reasoning part in deep mode. */
    private static List<JsonElement> created(JsonObject param) {
        JsonArray conditions = param.getAsJsonArray("conditions");
        String prompt = conditions.get(0).getAsString().trim();
        String asked = conditions.size() > 4 ? conditions.get(4).getAsString().trim() : "";
        int words = asked.isEmpty() ? DEFAULT_WORDS : Integer.parseInt(asked);
        String topic = prompt.replaceAll("[。！？!?.，,；;\\s]+$", "");
        if (topic.codePointCount(0, topic.length()) > 30) {
            topic = topic.substring(0, topic.offsetByCodePoints(0, 30));
        }
        String[] templates = {"围绕「%s」，先说清楚它是什么。", "关于「%s」，可以从身边的小事说起。",
                "「%s」值得我们慢慢体会。", "把「%s」写下来，也是一次整理思路。", "愿「%s」带给你一点启发。"};
        StringBuilder body = new StringBuilder();
        for (int i = 0; body.codePointCount(0, body.length()) < words; i++) {
            body.append(String.format(templates[i % templates.length], topic));
        }
        String text = "（替代生成器所写，非真实模型）\n" + body.substring(0, body.offsetByCodePoints(0, words));

        List<JsonElement> events = new ArrayList<>();
        JsonElement deep = param.has("deepthinkingmap") && param.get("deepthinkingmap").isJsonObject()
                ? param.getAsJsonObject("deepthinkingmap").get(MODEL_CODE) : null;
        if (deep != null && deep.isJsonPrimitive() && deep.getAsBoolean()) {
            String reasoning = "替代生成器不做推理：把题目「" + topic + "」套进固定句式，写满" + words + "字。";
            for (String chunk : chunks(reasoning)) {
                events.add(createEvent("", chunk, false));
            }
        }
        for (String chunk : chunks(text)) {
            events.add(createEvent(chunk, "", false));
        }
        events.add(createEvent("", "", true));
        return events;
    }

    /** Rewrite: the text's sentences in order, in the asked tone, with more words swapped the stronger it is. */
    private static List<JsonElement> rewritten(JsonObject param) {
        String content = Backend.str(param, "content");
        int intensity;
        try {
            intensity = Math.max(1, Math.min(5, Integer.parseInt(Backend.str(param, "intensity"))));
        } catch (NumberFormatException e) {
            intensity = 3;
        }
        String tone = "";
        JsonElement conditions = param.get("conditions");
        if (conditions != null && conditions.isJsonArray() && conditions.getAsJsonArray().size() > 0) {
            tone = conditions.getAsJsonArray().get(0).getAsString().replaceFirst("^语气风格：", "");
        }
        String body = content;
        for (int i = 0; i < intensity * 2 && i < SYNONYMS.length; i++) {
            body = body.replace(SYNONYMS[i][0], SYNONYMS[i][1]);
        }
        String text = "（替代生成器改写，非真实模型；语气：" + tone + "，强度" + intensity + "/5）\n" + body;

        List<JsonElement> events = new ArrayList<>();
        for (String chunk : chunks(text)) {
            JsonObject event = new JsonObject();
            event.addProperty("code", "200");
            event.addProperty("answer", chunk);
            events.add(event);
        }
        events.add(new com.google.gson.JsonPrimitive("[DONE]"));
        return events;
    }

    private static JsonObject createEvent(String result, String reasoning, boolean end) {
        JsonObject data = new JsonObject();
        data.addProperty("result", result);
        data.addProperty("reasoningResult", reasoning);
        data.addProperty("isEnd", end);
        JsonObject event = new JsonObject();
        event.addProperty("code", "200");
        event.add("data", data);
        return event;
    }

    /** The text in pieces of CHUNK characters, never splitting a surrogate pair. */
    private static List<String> chunks(String text) {
        List<String> out = new ArrayList<>();
        int start = 0;
        while (start < text.length()) {
            int count = Math.min(CHUNK, text.codePointCount(start, text.length()));
            int end = text.offsetByCodePoints(start, count);
            out.add(text.substring(start, end));
            start = end;
        }
        return out;
    }
}

/*
 * Part of the stand-in for the app's own backend: real-person dubbing orders (job J32); paying answers unpaid.
 * The client sends these through ChatRequestHelper (the native client's stand-in posts them here) and reads
 * replies with a top-level "status" ("0" = done) and "descinfo":
 * 1083 the actor categories {"items"}, 1084 the actors with their demo recordings {"anchors"} (param type
 * "1": the sample works {"samples"}), 1082 the signed-in account's orders (type "1" list {"order"}, "2"
 * status change, "4" the order's text and requirements), 1087 (WeChat) and 1175 type "6" (Alipay) order and
 * pay. The catalogue is real-anchors.json; a demo recording is speech made from its text by Debian's
 * espeak-ng and encoded to mp3 by ffmpeg, served at SAMPLE_PATH. No payment can be made here: an order is
 * kept as its client sent it (waiting for payment) and the pay command answers unpaid.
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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

final class RealCommands {
    static final String CATALOGUE_FILE = "stubs/backend/real-anchors.json";
    static final String SAMPLE_PATH = "/real/sample/";
    /** The order fields a client sends (PaymentApi.submitOrder, OrderSubmitter.submitOrder). */
    private static final String[] ORDER_FIELDS = {"fee", "paid", "giftcard", "originTradeNo", "anchorid", "anchorname",
            "samplename", "sampleurl", "text", "textlength", "bgmurl", "bgmname", "videourl", "isaudition", "note",
            "status", "telephone"};

    private static final AtomicLong NEXT_ORDER = new AtomicLong(1);
    /** Each account's orders (by user id, or guest id), oldest first. */
    private static final Map<String, List<JsonObject>> orders = new ConcurrentHashMap<>();

    private RealCommands() {
    }

    /** The reply to a command of this area, or null when the command is not one of its. */
    static Map<String, Object> dispatch(String path, String cmd, JsonObject base, JsonObject param) {
        switch (cmd) {
            case "1083":
                return types();
            case "1084":
                return "1".equals(Backend.str(param, "type")) ? sampleWorks() : anchors();
            case "1082":
                return trade(base, param);
            case "1087":
                return order(base, param);
            case "1175":
                return "6".equals(Backend.str(param, "type")) ? order(base, param) : null;
            default:
                return null;
        }
    }

    /** Adds this area's own paths to the server. */
    static void serve(HttpServer server) {
        server.createContext(SAMPLE_PATH, RealCommands::serveSample);
    }

    private static Map<String, Object> types() {
        JsonObject catalogue = catalogue();
        if (catalogue == null) return status("500", "主播分类读取失败");
        Map<String, Object> reply = status("0", "");
        reply.put("items", catalogue.getAsJsonArray("types"));
        return reply;
    }

    private static Map<String, Object> anchors() {
        JsonObject catalogue = catalogue();
        if (catalogue == null) return status("500", "主播读取失败");
        JsonArray anchors = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("anchors")) {
            JsonObject actor = e.getAsJsonObject();
            JsonObject anchor = actor.deepCopy();
            anchor.remove("samples");
            JsonArray samples = new JsonArray();
            JsonArray demos = actor.getAsJsonArray("samples");
            for (int i = 0; i < demos.size(); i++) {
                JsonObject demo = demos.get(i).getAsJsonObject();
                JsonObject sample = new JsonObject();
                sample.addProperty("name", Backend.str(demo, "name"));
                sample.addProperty("desc", Backend.str(demo, "desc"));
                sample.addProperty("url", sampleUrl(Backend.str(actor, "id"), i));
                samples.add(sample);
            }
            JsonObject bean = new JsonObject();
            bean.add("anchor", anchor);
            bean.add("sample", samples);
            anchors.add(bean);
        }
        Map<String, Object> reply = status("0", "");
        reply.put("anchors", anchors);
        return reply;
    }

    /** The sample works: each actor's demo recordings, named with the actor (RealSampleInfo's "sample"). */
    private static Map<String, Object> sampleWorks() {
        JsonObject catalogue = catalogue();
        if (catalogue == null) return status("500", "样音读取失败");
        JsonArray works = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("anchors")) {
            JsonObject actor = e.getAsJsonObject();
            JsonArray demos = actor.getAsJsonArray("samples");
            for (int i = 0; i < demos.size(); i++) {
                JsonObject demo = demos.get(i).getAsJsonObject();
                JsonObject sample = new JsonObject();
                sample.addProperty("id", Backend.str(actor, "id"));
                sample.addProperty("anchorname", Backend.str(actor, "name"));
                sample.addProperty("type", Backend.str(actor, "type"));
                sample.addProperty("name", Backend.str(demo, "name"));
                sample.addProperty("desc", Backend.str(demo, "desc"));
                sample.addProperty("price", Backend.str(actor, "price"));
                sample.addProperty("character", Backend.str(actor, "character"));
                sample.addProperty("introduce", Backend.str(actor, "introduce"));
                sample.addProperty("icon", Backend.str(actor, "icon"));
                sample.addProperty("sampleurl", sampleUrl(Backend.str(actor, "id"), i));
                sample.addProperty("vaild", "1");
                JsonObject work = new JsonObject();
                work.add("sample", sample);
                works.add(work);
            }
        }
        Map<String, Object> reply = status("0", "");
        reply.put("samples", works);
        return reply;
    }

    private static Map<String, Object> trade(JsonObject base, JsonObject param) {
        String owner = owner(base);
        if (owner == null) return status("100047", "身份信息失效，请重新登录");
        List<JsonObject> mine = orders.computeIfAbsent(owner, k -> new ArrayList<>());
        String type = Backend.str(param, "type");
        synchronized (mine) {
            if ("1".equals(type)) {
                JsonArray list = new JsonArray();
                for (int i = mine.size() - 1; i >= 0; i--) list.add(mine.get(i).deepCopy());
                Map<String, Object> reply = status("0", "");
                reply.put("order", list);
                return reply;
            }
            JsonObject order = find(mine, Backend.str(param, "out_trade_no"));
            if (order == null) return status("1", "订单不存在");
            if ("2".equals(type)) {
                order.addProperty("status", Backend.str(param, "status"));
            } else if ("4".equals(type)) {
                for (String field : new String[] {"text", "textlength", "note", "telephone", "bgmname", "videourl"}) {
                    if (param.has(field)) order.addProperty(field, Backend.str(param, field));
                }
            } else {
                return status("1", "不支持的操作");
            }
            return status("0", "");
        }
    }

    /**
     * Keeps the order as sent (a new one, or the earlier one that originTradeNo names) in its unpaid state;
     * the payment itself can't be made here.
     */
    private static Map<String, Object> order(JsonObject base, JsonObject param) {
        String owner = owner(base);
        if (owner == null) return status("100047", "身份信息失效，请重新登录");
        if (Backend.str(param, "anchorid").isEmpty()) return status("1", "请选择主播");
        List<JsonObject> mine = orders.computeIfAbsent(owner, k -> new ArrayList<>());
        synchronized (mine) {
            JsonObject order = find(mine, Backend.str(param, "originTradeNo"));
            if (order == null) {
                order = new JsonObject();
                String tradeNo = "R" + System.currentTimeMillis() + NEXT_ORDER.getAndIncrement();
                order.addProperty("id", tradeNo);
                order.addProperty("out_trade_no", tradeNo);
                mine.add(order);
            }
            for (String field : ORDER_FIELDS) {
                if (param.has(field) && !"originTradeNo".equals(field)) order.addProperty(field, Backend.str(param, field));
            }
            Map<String, Object> reply = status("1", "未支付");
            reply.put("out_trade_no", Backend.str(order, "out_trade_no"));
            return reply;
        }
    }

    private static JsonObject find(List<JsonObject> mine, String tradeNo) {
        if (tradeNo.isEmpty()) return null;
        for (JsonObject order : mine) {
            if (tradeNo.equals(Backend.str(order, "out_trade_no"))) return order;
        }
        return null;
    }

    private static String owner(JsonObject base) {
        Backend.Account account = Backend.session(base);
        if (account == null) return null;
        return account.userId.isEmpty() ? "guest:" + account.guestId : account.userId;
    }

    private static JsonObject catalogue() {
        try {
            return JsonParser.parseString(Files.readString(Paths.get(CATALOGUE_FILE))).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String sampleUrl(String anchorId, int index) {
        return System.getProperty(Backend.PROPERTY) + SAMPLE_PATH + anchorId + "/" + index + ".mp3";
    }

    /** GET SAMPLE_PATH<anchor id>/<index>.mp3: the demo recording's text spoken. */
    private static void serveSample(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(SAMPLE_PATH.length()).split("/");
        String text = null;
        JsonObject catalogue = catalogue();
        if (catalogue != null && parts.length == 2 && parts[1].endsWith(".mp3")) {
            for (JsonElement e : catalogue.getAsJsonArray("anchors")) {
                JsonObject actor = e.getAsJsonObject();
                JsonArray demos = actor.getAsJsonArray("samples");
                if (!parts[0].equals(Backend.str(actor, "id"))) continue;
                try {
                    int index = Integer.parseInt(parts[1].substring(0, parts[1].length() - 4));
                    if (index >= 0 && index < demos.size()) text = Backend.str(demos.get(index).getAsJsonObject(), "text");
                } catch (NumberFormatException ignored) {
                }
            }
        }
        byte[] out;
        int code = 200;
        try {
            out = text == null ? null : speak(text);
        } catch (IOException e) {
            out = null;
        }
        if (out == null) {
            code = text == null ? 404 : 500;
            out = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] speak(String text) throws IOException {
        Path wav = Files.createTempFile("real-sample", ".wav");
        Path mp3 = Files.createTempFile("real-sample", ".mp3");
        try {
            run(text, "espeak-ng", "-v", "cmn", "--stdin", "-w", wav.toString());
            run(null, "ffmpeg", "-y", "-loglevel", "error", "-i", wav.toString(), "-codec:a", "libmp3lame", "-q:a", "5",
                    mp3.toString());
            return Files.readAllBytes(mp3);
        } finally {
            Files.deleteIfExists(wav);
            Files.deleteIfExists(mp3);
        }
    }

    private static void run(String stdin, String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream in = process.getOutputStream()) {
            if (stdin != null) in.write(stdin.getBytes(StandardCharsets.UTF_8));
        }
        try {
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                process.destroyForcibly();
                throw new IOException(command[0] + " failed");
            }
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private static Map<String, Object> status(String status, String descinfo) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("descinfo", descinfo);
        return reply;
    }
}

/*
 * Part of the stand-in for the app's own backend: works (list, review status, share links; jobs J4, J6-J10).
 * The share service's commands come on "/share/share" (TtsHelper.requestShare, ShareInterceptor's body) and are
 * answered as ShareResponseParser and the callers read them: {"code":"200","message","data"}, where data is the new
 * work's id (2001 saveWork), an object (1003 workShare, 1010 cancelShare), or, for the lists (1001 queryShareByUser,
 * 1002 queryShareByWork), the whole answer {"code":"200","data":[works]} sealed with CryptoUtil's key of the command.
 * Each account's works are kept in memory with their review state (ischeck 1 once shared; checkstatus 0 under
 * review, 1 passed, 2 rejected, 3 withdrawn). Nobody reviews here: a test's own call (review) gives the verdict.
 * A shared work gets a page on this server, /works/share?id=<work id> (its "shareurl"), that plays its uploaded audio.
 */
package backend;

import com.galdarex.fishes.util.CryptoUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.prefs.util.PrefsUtil;

public final class WorkCommands {
    static final String SHARE_PATH = "/share/share";
    static final String PAGE_PATH = "/works/share";

    private static final AtomicInteger NEXT_WORK = new AtomicInteger(5001);
    private static final AtomicInteger NEXT_CHECK = new AtomicInteger(801);
    private static final Map<Integer, Work> works = new ConcurrentHashMap<>();

    private static final class Work {
        int id;
        String owner;
        String title;
        String text;
        String anchor;
        String description;
        String audio;
        String lrc;
        String icon;
        String shareUrl = "";
        int isCheck;
        int checkStatus = -1;
        String reason = "";
        String checkId = "";
        String time;
    }

    private WorkCommands() {
    }

    /** The test's own call, as the platform's reviewers decide: the work's review ends with this status and reason. */
    public static void review(int workId, int checkStatus, String reason) {
        Work work = works.get(workId);
        if (work == null || work.isCheck != 1) throw new IllegalArgumentException("no shared work " + workId);
        work.checkStatus = checkStatus;
        work.reason = reason == null ? "" : reason;
    }

    /** The reply to a command of this area, or null when the command is not one of its. */
    static Map<String, Object> dispatch(String path, String cmd, JsonObject base, JsonObject param) {
        if (!SHARE_PATH.equals(path)) return null;
        switch (cmd) {
            case "2001":
            case "1001":
            case "1002":
            case "1003":
            case "1010":
                break;
            default:
                return null;
        }
        Backend.Account account = Backend.session(base);
        if (account == null) return Backend.fail("100047", "长时间未登录，请重新登录");
        String owner = account.userId.isEmpty() ? account.guestId : account.userId;
        switch (cmd) {
            case "2001":
                return saveWork(owner, param);
            case "1001":
                return list(cmd, owner, 0);
            case "1002":
                return list(cmd, null, number(Backend.str(param, "workid")));
            case "1003":
                return share(owner, param);
            default:
                return cancel(owner, param);
        }
    }

    private static Map<String, Object> saveWork(String owner, JsonObject param) {
        Work work = new Work();
        work.id = NEXT_WORK.getAndIncrement();
        work.owner = owner;
        work.title = decoded(Backend.str(param, "title"));
        work.text = decoded(Backend.str(param, "text"));
        work.anchor = Backend.str(param, "anchor");
        work.description = Backend.str(param, "description");
        work.audio = Backend.str(param, "audiourl");
        work.lrc = Backend.str(param, "lrcurl");
        work.icon = Backend.str(param, "iconurl");
        work.time = String.valueOf(System.currentTimeMillis() / 1000);
        works.put(work.id, work);
        Map<String, Object> reply = success();
        reply.put("data", work.id);
        return reply;
    }

    /** Shares the work: it goes to review, and its page is made. */
    private static Map<String, Object> share(String owner, JsonObject param) {
        Work work = works.get(number(Backend.str(param, "workid")));
        if (work == null || !work.owner.equals(owner)) return Backend.fail("1", "作品不存在");
        String audio = Backend.str(param, "shareurl");
        if (audio.isEmpty()) return Backend.fail("1", "作品音频不存在");
        work.audio = audio;
        if (!Backend.str(param, "lrcurl").isEmpty()) work.lrc = Backend.str(param, "lrcurl");
        if (!Backend.str(param, "iconurl").isEmpty()) work.icon = Backend.str(param, "iconurl");
        work.isCheck = 1;
        work.checkStatus = 0;
        work.reason = "";
        work.checkId = String.valueOf(NEXT_CHECK.getAndIncrement());
        work.shareUrl = System.getProperty(Backend.PROPERTY) + PAGE_PATH + "?id=" + work.id;
        JsonObject data = new JsonObject();
        data.addProperty("workid", String.valueOf(work.id));
        data.addProperty("shareurl", work.shareUrl);
        Map<String, Object> reply = success();
        reply.put("data", data);
        return reply;
    }

    /** Withdraws a review still running (type 1), by the review record's id. */
    private static Map<String, Object> cancel(String owner, JsonObject param) {
        Work work = works.get(number(Backend.str(param, "id")));
        if (work == null || !work.owner.equals(owner) || !work.checkId.equals(Backend.str(param, "checkid"))) {
            return Backend.fail("1", "审核记录不存在");
        }
        if (work.checkStatus != 0) return Backend.fail("1", "审核已结束，无法撤销");
        work.checkStatus = 3;
        Map<String, Object> reply = success();
        reply.put("data", new JsonObject());
        return reply;
    }

    /** The owner's shared works, or the shared work with this id; sealed as the share service answers lists. */
    private static Map<String, Object> list(String cmd, String owner, int workId) {
        JsonArray data = new JsonArray();
        for (Work work : works.values()) {
            if (work.isCheck != 1) continue;
            if (owner != null ? !work.owner.equals(owner) : work.id != workId) continue;
            data.add(json(work));
        }
        Map<String, Object> plain = success();
        plain.put("data", data);
        Map<String, Object> reply = success();
        reply.put("data", CryptoUtil.encryptWithKeyFile(new Gson().toJson(plain), cmd));
        return reply;
    }

    private static JsonObject json(Work work) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(work.id));
        o.addProperty("workid", String.valueOf(work.id));
        o.addProperty("userid", work.owner);
        o.addProperty("authorid", work.owner);
        o.addProperty("title", work.title);
        o.addProperty("text", work.text);
        o.addProperty("anchor", work.anchor);
        o.addProperty("description", work.description);
        o.addProperty("audiourl", work.audio);
        o.addProperty("musicurl", work.audio);
        o.addProperty("lrcurl", work.lrc);
        o.addProperty("anchorImgUrl", work.icon);
        o.addProperty("shareurl", work.shareUrl);
        o.addProperty("ischeck", String.valueOf(work.isCheck));
        o.addProperty("checkstatus", String.valueOf(work.checkStatus));
        o.addProperty("checkerid", work.checkId);
        o.addProperty("reason", work.reason);
        o.addProperty("time", work.time);
        return o;
    }

    private static Map<String, Object> success() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "200");
        reply.put("message", "");
        return reply;
    }

    private static String decoded(String value) {
        String text = value.isEmpty() ? null : PrefsUtil.decode(value);
        return text == null ? value : text;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Adds this area's own paths to the server. */
    static void serve(HttpServer server) {
        server.createContext(PAGE_PATH, WorkCommands::page);
    }

    /** The page a shared work's link opens: its title, text and a player of its audio; 404 when it is not shared, or rejected or withdrawn. */
    private static void page(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        int id = 0;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("id=")) id = number(pair.substring(3));
            }
        }
        Work work = works.get(id);
        int status = 200;
        String html;
        if (work == null || work.isCheck != 1 || work.checkStatus >= 2) {
            status = 404;
            html = "<!DOCTYPE html><html><body><p>作品不存在、未通过审核或已撤销</p></body></html>";
        } else {
            html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(work.title) + "</title></head><body>"
                    + "<h1>" + escape(work.title) + "</h1><p>" + escape(work.text) + "</p>"
                    + "<audio controls src=\"" + escape(work.audio) + "\"></audio></body></html>";
        }
        byte[] out = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

/*
 * Stand-in for the app's own backend (the hosts in api/config/ApiConfig), which can't be had: a small HTTP
 * server on this machine speaking the protocol our client code defines. Requests to "<path>/c=<cmd>&v=..&a=..&t=.."
 * carry a body that CommandEncryptInterceptor encoded (read back with AesCrypto.decrypt, keyed by c, a and t);
 * "/share/share/c=<cmd>" bodies are ShareInterceptor's (read back with CryptoUtil.decryptWithKeyFile). The body
 * is the JSON that ShareRequest builds: {"base": ApiConfig.getBaseParams(), "cmd": name, "param": {...}}.
 * Replies are plain JSON {"code","msg","data"} as ShareRequest, LoginApi and ConfigParser read them (no
 * interceptor decodes a reply). State (guests, users, sessions, SMS codes sent) is kept in memory.
 * Payment commands answer unpaid. Started by tests with Backend.start(), or from the command line with main().
 */
package backend;

import com.galdarex.fishes.LiliIlll.AesCrypto;
import com.galdarex.fishes.util.CryptoUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Backend {
    /** The setting ApiConfig reads once, when it loads, for every host. */
    public static final String PROPERTY = "fishes.backend";
    /** The settings the remote-config request hands out (RemoteConfig's keys). */
    public static final String CONFIG_FILE = "stubs/backend/remote-config.json";

    private static final Set<String> PAYMENT_COMMANDS = new HashSet<>(Arrays.asList(
            "1010", "1011", "1039", "1040", "1086", "1087", "1089", "1090", "1097", "1098", "1122", "1123",
            "1146", "1151", "1152", "1175", "10401", "10402", "10404"));

    private static HttpServer server;

    /**
     * The commands of each job area, in its own file: each answers the commands it knows (null for the others),
     * before the payment commands are answered unpaid; serve() adds the area's own paths (files, streams, pages).
     */
    interface Module {
        Map<String, Object> dispatch(String path, String cmd, JsonObject base, JsonObject param);
    }

    private static final Module[] MODULES = {
            AccountCommands::dispatch, CatalogCommands::dispatch, WorkCommands::dispatch, ToolCommands::dispatch,
            ExtractCommands::dispatch, AiCommands::dispatch, RealCommands::dispatch, PayCommands::dispatch};

    static final class Account {
        String userId = "";
        String guestId = "";
        String sid = "";
        String userCode = "";
        String name = "";
        String sex = "0";
        String qq = "";
        String weixin = "";
        String telephone = "";
        String email = "";
        String photo = "";
        String uuid = "";
        boolean firstLogin = true;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong NEXT_GUEST = new AtomicLong(700001);
    private static final AtomicLong NEXT_USER = new AtomicLong(100001);
    /** Guests by the device id they logged in from. */
    static final Map<String, Account> guestsByDevice = new ConcurrentHashMap<>();
    /** Users by phone number. */
    static final Map<String, Account> usersByPhone = new ConcurrentHashMap<>();
    /** Signed-in accounts (guest or user) by session id. */
    static final Map<String, Account> sessions = new ConcurrentHashMap<>();
    /** The last code sent to each phone, until a login with that phone uses it. */
    private static final Map<String, String> codesSent = new ConcurrentHashMap<>();

    /** Login codes scanned and confirmed (QR login), with the user id (or guest id) that confirmed them. */
    private static final Map<String, String> scansConfirmed = new ConcurrentHashMap<>();

    private Backend() {
    }

    /** Starts on a free local port and sets fishes.backend to it; returns the port. */
    /** Binds to the port of the fishes.backend setting when the run gives one, else to a free port. */
    public static synchronized int start() throws IOException {
        String set = System.getProperty(PROPERTY);
        return start(set == null ? 0 : java.net.URI.create(set).getPort());
    }

    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", Backend::handle);
            server.createContext(TtsCommands.AUDIO_PATH, TtsCommands::serveAudio);
            AccountCommands.serve(server);
            CatalogCommands.serve(server);
            WorkCommands.serve(server);
            ToolCommands.serve(server);
            ExtractCommands.serve(server);
            AiCommands.serve(server);
            PayCommands.serve(server);
            RealCommands.serve(server);
            server.start();
        }
        int bound = server.getAddress().getPort();
        System.setProperty(PROPERTY, "http://127.0.0.1:" + bound);
        return bound;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The code last sent to this phone and not used yet, as the user reads it from the SMS; null if none. */
    public static String codeSentTo(String phone) {
        return codesSent.get(phone);
    }

    /** The user id (or guest id) that confirmed this scanned login code; null if none has. */
    public static String scanConfirmedBy(String sceneId) {
        return scansConfirmed.get(sceneId);
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on -D" + PROPERTY + "=http://127.0.0.1:" + port);
    }

    // ---- transport ---------------------------------------------------------------------------

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Map<String, Object> reply;
        try {
            String path = exchange.getRequestURI().getRawPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int slash = path.lastIndexOf('/');
            String last = path.substring(slash + 1);
            if (!last.startsWith("c=")) {
                status = 404;
                reply = fail("404", "no command in " + path);
            } else {
                Map<String, String> query = new LinkedHashMap<>();
                for (String pair : last.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
                String cmd = query.getOrDefault("c", "");
                String plain;
                if (path.startsWith("/share/share/")) {
                    plain = CryptoUtil.decryptWithKeyFile(body, cmd);
                } else {
                    plain = AesCrypto.decrypt(body, cmd, query.getOrDefault("a", ""), query.getOrDefault("t", ""));
                }
                if (plain == null) {
                    status = 400;
                    reply = fail("400", "请求无法解密");
                } else {
                    JsonObject request = JsonParser.parseString(plain).getAsJsonObject();
                    reply = dispatch(path.substring(0, slash), cmd, request);
                    if (reply == null) {
                        status = 404;
                        reply = fail("404", "未知命令 c=" + cmd);
                    }
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = fail("400", "请求格式错误: " + e.getMessage());
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- commands ----------------------------------------------------------------------------

    private static Map<String, Object> dispatch(String path, String cmd, JsonObject request) {
        JsonObject base = request.has("base") && request.get("base").isJsonObject()
                ? request.getAsJsonObject("base") : new JsonObject();
        JsonObject param = request.has("param") && request.get("param").isJsonObject()
                ? request.getAsJsonObject("param") : new JsonObject();
        for (Module module : MODULES) {
            Map<String, Object> reply = module.dispatch(path, cmd, base, param);
            if (reply != null) return reply;
        }
        if (PAYMENT_COMMANDS.contains(cmd)) {
            return fail("1", "未支付");
        }
        if (path.endsWith("/tts/api")) {
            return TtsCommands.dispatch(cmd, param);
        }
        if (!"/biz/base/api".equals(path)) {
            return null;
        }
        switch (cmd) {
            case "":
                return unnamedCommand(base, param);
            case "10008":
                return guestLogin(base);
            case "10002":
            case "10009":
                return login(base, param);
            case "10004":
                return userInfo(base);
            default:
                return null;
        }
    }

    /**
     * The client sends some requests with an empty command; they are told apart by what their param holds:
     * nothing (the remote config), an access token (one-tap carrier login), a profile form, or one value
     * (the phone an SMS code goes to).
     */
    private static Map<String, Object> unnamedCommand(JsonObject base, JsonObject param) {
        if (param.size() == 0) {
            return remoteConfig();
        }
        if (param.has("accesstoken")) {
            // One-tap carrier login is a sign-in service that can't be had here.
            return fail("1", "本机号码认证不可用，请使用验证码登录");
        }
        if (param.has("name") || param.has("telephone") || param.has("weixin") || param.has("photo")) {
            return updateProfile(base, param);
        }
        if (param.has("senceid")) {
            return confirmScanLogin(base, str(param, "senceid"));
        }
        if (param.size() == 1) {
            return sendCode(str(param, param.keySet().iterator().next()));
        }
        return null;
    }

    private static Map<String, Object> remoteConfig() {
        Path file = Paths.get(CONFIG_FILE);
        JsonObject config;
        try {
            config = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (IOException e) {
            return fail("500", "配置读取失败: " + e.getMessage());
        }
        config.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return ok(config);
    }

    private static Map<String, Object> sendCode(String phone) {
        if (phone.isEmpty()) {
            return fail("1", "请输入手机号");
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codesSent.put(phone, code);
        JsonObject data = new JsonObject();
        data.addProperty("authcode", code);
        return ok(data);
    }

    /** A signed-in app confirms the login code it scanned (HomeActivity's QR login): the code is the account's. */
    private static Map<String, Object> confirmScanLogin(JsonObject base, String sceneId) {
        Account account = session(base);
        if (account == null) {
            return fail("10000", "登录已失效，请重新登录");
        }
        if (sceneId.isEmpty()) {
            return fail("1", "二维码内容为空");
        }
        String owner = account.userId.isEmpty() ? account.guestId : account.userId;
        String before = scansConfirmed.putIfAbsent(sceneId, owner);
        if (before != null && !before.equals(owner)) {
            return fail("1", "二维码已被使用");
        }
        JsonObject data = new JsonObject();
        data.addProperty("senceid", sceneId);
        data.addProperty("result", "1");
        return ok(data);
    }

    private static Map<String, Object> guestLogin(JsonObject base) {
        String device = str(base, "deviceid");
        Account guest = guestsByDevice.computeIfAbsent(device, d -> {
            Account a = new Account();
            a.guestId = String.valueOf(NEXT_GUEST.getAndIncrement());
            a.userCode = "G" + a.guestId;
            a.uuid = d;
            return a;
        });
        sessions.values().remove(guest);
        guest.sid = newSid();
        sessions.put(guest.sid, guest);
        JsonObject data = accountJson(guest);
        data.addProperty("userid", "0");
        return ok(data);
    }

    /** SMS login (10002) or a guest binding a phone (10009); WeChat sign-in is a service that can't be had. */
    private static Map<String, Object> login(JsonObject base, JsonObject param) {
        if (!"SMS".equals(str(param, "authtype"))) {
            return fail("1", "微信登录不可用，请使用验证码登录");
        }
        String phone = str(param, "unionid");
        if (codesSent.remove(phone) == null) {
            return fail("1", "请先获取验证码");
        }
        Account user = usersByPhone.get(phone);
        boolean first = user == null;
        if (first) {
            user = new Account();
            user.userId = String.valueOf(NEXT_USER.getAndIncrement());
            user.userCode = "U" + user.userId;
            user.telephone = phone;
            user.name = str(param, "name");
            user.photo = str(param, "photo");
            user.uuid = str(base, "deviceid");
            usersByPhone.put(phone, user);
        }
        user.firstLogin = first;
        String guestId = str(param, "guestid");
        if (!guestId.isEmpty()) {
            // The guest becomes this user: its session ends.
            guestsByDevice.values().removeIf(g -> g.guestId.equals(guestId));
            sessions.values().removeIf(a -> a.guestId.equals(guestId));
        }
        user.sid = newSid();
        sessions.put(user.sid, user);
        return ok(accountJson(user));
    }

    private static Map<String, Object> userInfo(JsonObject base) {
        Account account = session(base);
        return account == null ? fail("10000", "登录已失效，请重新登录") : ok(accountJson(account));
    }

    private static Map<String, Object> updateProfile(JsonObject base, JsonObject param) {
        Account account = session(base);
        if (account == null || account.userId.isEmpty()) {
            return fail("10000", "登录已失效，请重新登录");
        }
        if (param.has("name")) account.name = str(param, "name");
        if (param.has("qq")) account.qq = str(param, "qq");
        if (param.has("telephone")) account.telephone = str(param, "telephone");
        if (param.has("weixin")) account.weixin = str(param, "weixin");
        if (param.has("email")) account.email = str(param, "email");
        if (param.has("photo")) account.photo = str(param, "photo");
        return ok(accountJson(account));
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** The account whose session the base params name (userid, or the guest's "0", with sid). */
    static Account session(JsonObject base) {
        Account account = sessions.get(str(base, "sid"));
        if (account == null) return null;
        String userId = str(base, "userid");
        boolean matches = account.userId.isEmpty()
                ? userId.equals(account.guestId) || userId.equals("0") || userId.isEmpty()
                : userId.equals(account.userId);
        return matches ? account : null;
    }

    static JsonObject accountJson(Account a) {
        JsonObject data = new JsonObject();
        data.addProperty("userid", a.userId);
        data.addProperty("guestid", a.guestId);
        data.addProperty("sid", a.sid);
        data.addProperty("usercode", a.userCode);
        data.addProperty("name", a.name);
        data.addProperty("sex", a.sex);
        data.addProperty("qq", a.qq);
        data.addProperty("weixin", a.weixin);
        data.addProperty("telephone", a.telephone);
        data.addProperty("email", a.email);
        data.addProperty("photo", a.photo);
        data.addProperty("uuid", a.uuid);
        data.addProperty("isfirstlogin", String.valueOf(a.firstLogin));
        return data;
    }

    private static String newSid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    static Map<String, Object> ok(JsonObject data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "0");
        reply.put("msg", "");
        reply.put("data", data);
        return reply;
    }

    static Map<String, Object> fail(String code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }
}

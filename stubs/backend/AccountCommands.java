/*
 * Part of the stand-in for the app's own backend: accounts beyond sign-in (sign out, delete account, feedback, app
 * update, web pages, customer service; jobs J22, J28-J31). Sign-out (1181), feedback (1088) and the deletion check (1037) come from
 * the native client (ChatRequestHelper) and are answered in its {"status","descinfo"} form; the deletion itself
 * (1037 on /biz/base/api, UnregisterManager) in the {"code","msg","data"} form. Feedback is kept per account; the
 * version on offer is the one a release published (none until then: the settings name no newer version). Web
 * pages (agreements, gift card, invitation code) are plain pages served under /newapp/ and /page/. The WeChat
 * customer-service code (WeChatServiceActivity: an unnamed command whose param is the user's "remark") is a QR
 * picture made with zxing, served under /service/qr/, that leads to the service page for that remark; it lasts
 * QR_SECONDS. The remote config offers the online customer service ("unicorn") next to it. Alipay auto-renewal
 * contracts (10407 lists them) are signed through the billing stand-in, which signs none: the list is empty.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class AccountCommands {
    /** Feedback received, by the user id (or guest id) that sent it. */
    static final Map<String, List<JsonObject>> feedback = new ConcurrentHashMap<>();
    /** Accounts whose deletion check (native 1037) passed; the deletion request then removes them. */
    private static final Set<Backend.Account> deletionChecked = ConcurrentHashMap.newKeySet();
    /** The newest version on offer (RemoteConfig's latestVersionCode ... keys); empty until one is released. */
    private static final JsonObject release = new JsonObject();
    /** How long a customer-service QR code lasts, in seconds (a chosen value). */
    static final long QR_SECONDS = 600;
    /** The remark each account's customer-service QR code carries, by user id (or guest id). */
    private static final Map<String, String> serviceRemarks = new ConcurrentHashMap<>();

    private AccountCommands() {
    }

    /** The reply to a command of this area, or null when the command is not one of its. */
    static Map<String, Object> dispatch(String path, String cmd, JsonObject base, JsonObject param) {
        if ("/native".equals(path)) {
            switch (cmd) {
                case "1181":
                    return signOut(base);
                case "1088":
                    return keepFeedback(base, param);
                case "1037":
                    return checkDeletion(base);
                default:
                    return null;
            }
        }
        if ("/biz/base/api".equals(path) && "1037".equals(cmd)) {
            return deleteAccount(base);
        }
        if ("/biz/base".equals(path) && "10407".equals(cmd)) {
            return subscriptions(base);
        }
        if ("/biz/base/api".equals(path) && cmd.isEmpty() && param.has("remark")) {
            return serviceQrCode(base, Backend.str(param, "remark"));
        }
        return null;
    }

    /** Adds this area's own paths to the server: the web pages the app opens. */
    static void serve(HttpServer server) {
        server.createContext("/newapp/", AccountCommands::servePage);
        server.createContext("/page/", AccountCommands::servePage);
        server.createContext("/service/qr/", AccountCommands::serveQrCode);
    }

    /** Puts the released version and the pages' addresses (on this server) into the remote config. */
    static void addSettings(JsonObject config) {
        String host = System.getProperty(Backend.PROPERTY, "");
        config.addProperty("giftCardUrl", host + "/page/giftcard");
        config.addProperty("recommendCodeUrl", host + "/page/recommend");
        config.addProperty("pcLink", host + "/page/pc");
        config.addProperty("customerServiceList", com.galdarex.fishes.common.util.Constants.CUSTOMER_SERVICE);
        synchronized (release) {
            release.entrySet().forEach(e -> config.add(e.getKey(), e.getValue()));
        }
    }

    /** Publishes a version: the remote config names it from now on. */
    static void release(int versionCode, String versionName, String note) {
        synchronized (release) {
            release.addProperty("latestVersionCode", String.valueOf(versionCode));
            release.addProperty("latestVersionName", versionName);
            release.addProperty("updateUrl", System.getProperty(Backend.PROPERTY, "") + "/page/download");
            release.addProperty("updateNote", note);
        }
    }

    private static String owner(Backend.Account a) {
        return a.userId.isEmpty() ? a.guestId : a.userId;
    }

    private static Map<String, Object> signOut(JsonObject base) {
        Backend.Account account = Backend.session(base);
        if (account != null) {
            Backend.sessions.values().removeIf(a -> a == account);
        }
        return Backend.nativeOk(new JsonObject());
    }

    private static Map<String, Object> keepFeedback(JsonObject base, JsonObject param) {
        Backend.Account account = Backend.session(base);
        if (account == null) {
            return Backend.nativeFail("1", "登录已失效，请重新登录");
        }
        if (Backend.str(param, "advice").isEmpty()) {
            return Backend.nativeFail("1", "请输入反馈内容");
        }
        JsonObject kept = param.deepCopy();
        kept.addProperty("time", System.currentTimeMillis() / 1000);
        feedback.computeIfAbsent(owner(account), k -> new CopyOnWriteArrayList<>()).add(kept);
        JsonObject fields = new JsonObject();
        fields.addProperty("descinfo", "感谢您的反馈");
        return Backend.nativeOk(fields);
    }

    /** The check before deletion (AccountLogoutClient): the account is signed in under this id. */
    private static Map<String, Object> checkDeletion(JsonObject base) {
        Backend.Account account = Backend.session(base);
        if (account == null) {
            return Backend.nativeFail("1", "登录已失效，请重新登录");
        }
        deletionChecked.add(account);
        return Backend.nativeOk(new JsonObject());
    }

    private static Map<String, Object> deleteAccount(JsonObject base) {
        Backend.Account account = Backend.session(base);
        if (account == null) {
            return Backend.fail("10000", "登录已失效，请重新登录");
        }
        if (!deletionChecked.remove(account)) {
            return Backend.fail("1", "请先完成注销校验");
        }
        Backend.usersByPhone.values().removeIf(a -> a == account);
        Backend.guestsByDevice.values().removeIf(a -> a == account);
        Backend.sessions.values().removeIf(a -> a == account);
        feedback.remove(owner(account));
        serviceRemarks.remove(owner(account));
        JsonObject data = new JsonObject();
        data.addProperty("userid", account.userId);
        return Backend.ok(data);
    }

    /** The account's auto-renewal contracts: none, as the billing stand-in signs none. */
    private static Map<String, Object> subscriptions(JsonObject base) {
        if (Backend.session(base) == null) {
            return Backend.fail("10000", "登录已失效，请重新登录");
        }
        Map<String, Object> reply = Backend.ok(null);
        reply.put("data", new com.google.gson.JsonArray());
        return reply;
    }

    /** The WeChat customer-service QR code of the signed-in account, for the remark the app sends. */
    private static Map<String, Object> serviceQrCode(JsonObject base, String remark) {
        Backend.Account account = Backend.session(base);
        if (account == null) {
            return Backend.fail("10000", "登录已失效，请重新登录");
        }
        if (remark.isEmpty()) {
            return Backend.fail("1", "缺少备注");
        }
        serviceRemarks.put(owner(account), remark);
        JsonObject data = new JsonObject();
        data.addProperty("qrcode", System.getProperty(Backend.PROPERTY, "") + "/service/qr/" + owner(account) + ".png");
        data.addProperty("expirein", QR_SECONDS);
        return Backend.ok(data);
    }

    /** A PNG QR code of the customer-service page for the account's remark; 404 for an account that asked none. */
    private static void serveQrCode(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/service/qr/".length());
        String remark = serviceRemarks.get(name.replaceFirst("\\.png$", ""));
        byte[] out;
        int status = 200;
        if (remark == null) {
            status = 404;
            out = new byte[0];
        } else {
            String page = System.getProperty(Backend.PROPERTY, "") + "/page/service?remark="
                    + URLEncoder.encode(remark, StandardCharsets.UTF_8);
            try {
                BitMatrix matrix = new QRCodeWriter().encode(page, BarcodeFormat.QR_CODE, 240, 240);
                BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < matrix.getWidth(); x++) {
                    for (int y = 0; y < matrix.getHeight(); y++) {
                        image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(image, "png", png);
                out = png.toByteArray();
            } catch (WriterException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void servePage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String title = path.substring(path.lastIndexOf('/', path.length() - 2) + 1).replace("/", "");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + path + "</p></body></html>";
        byte[] out = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}

/*
 * Part of the stand-in for the app's own backend: VIP, character packs, coins, points, bills, tasks and invites
 * (jobs J24-J27). It keeps each account's orders, VIP time, points, coins, sign-ins and invites in memory. Orders
 * are made here and stay unpaid: no payment service can be had, so only a test's own call (markPaid) pays an
 * order, and only a test's call (giveCoins) gives coins beyond what the daily sign-in rule gives.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PayCommands {
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    /** VIP that never ends (the lifetime plan) ends here. */
    private static final long LIFETIME_END = 4102415999L; // 2099-12-31 23:59:59 +08:00
    /** The daily sign-in gives one coin per day in a row, at most this many (RemoteConfig's maxSignCoin). */
    private static final int MAX_SIGN_COIN = 7;
    private static final AtomicLong NEXT_ORDER = new AtomicLong(1);
    /** Bill types as the bills screen reads them (BillUtils): coins spent, money paid, coins rewarded. */
    private static final String BILL_COINS_SPENT = "0";
    private static final String BILL_PAID = "3";
    private static final String BILL_COINS_REWARD = "17";

    /** Plans: product id, price id, product name, title, price, original price, months (0: lifetime), points. */
    private static final String[][] PLANS = {
            {"101", "1011", "vipmonth", "1个月会员", "30", "45", "1", ""},
            {"102", "1021", "vipyear", "12个月会员", "198", "360", "12", ""},
            {"103", "1031", "viplife", "终身会员", "298", "598", "0", ""},
            {"301", "3011", "oil1000", "1000积分", "10", "", "", "1000"},
            {"302", "3021", "oil5000", "5000积分", "45", "", "", "5000"},
    };

    /** The character packs (ChargeInfoApi): id, list price, price now, characters (for gold voices, TtsCommands). */
    private static final String[][] PACKS = {{"501", "30", "19.9", "100000"}, {"502", "68", "49.9", "300000"}};

    static final class Order {
        String outTradeNo;
        String owner;
        String productId = "";
        String name = "";
        String fee = "0";
        String payCode = "";
        String status = "1"; // "2": paid
        long time;
    }

    static final class Wallet {
        long vipEnd; // epoch seconds; 0: never VIP
        BigDecimal oil = BigDecimal.ZERO; // points bought in oil packs
        int coins;
        LocalDate lastSign;
        int signDays;
        int signReward; // coins the day's sign-in gives, until claimed
        String inviter = "";
        final List<JsonObject> pointRecords = new ArrayList<>();
        final List<JsonObject> history = new ArrayList<>();
    }

    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final Map<String, Wallet> wallets = new ConcurrentHashMap<>();

    private PayCommands() {
    }

    // ---- what a test may do (a payment, coins given) -----------------------------------------

    /** The test's own call: the order is paid, and what it buys is given. */
    public static synchronized void markPaid(String outTradeNo) {
        Order order = orders.get(outTradeNo);
        if (order == null) throw new IllegalArgumentException("no order " + outTradeNo);
        if ("2".equals(order.status)) return;
        order.status = "2";
        Wallet wallet = wallet(order.owner);
        String[] plan = plan(order.productId);
        long now = System.currentTimeMillis() / 1000;
        if (plan != null && !plan[6].isEmpty()) {
            int months = Integer.parseInt(plan[6]);
            long from = Math.max(wallet.vipEnd, now);
            wallet.vipEnd = months == 0 ? LIFETIME_END : from + months * 31L * 86400L;
        } else if (plan != null && !plan[7].isEmpty()) {
            wallet.oil = wallet.oil.add(new BigDecimal(plan[7]));
            wallet.pointRecords.add(0, pointRecord(plan[7], "购买" + plan[3], now));
        }
        for (String[] pack : PACKS) {
            if (pack[0].equals(order.name)) TtsCommands.addPackChars(order.owner, Integer.parseInt(pack[3])); // CharacterActivity names the pack
        }
        addBill(wallet, order.outTradeNo, order.name, order.fee, BILL_PAID, order.owner);
    }

    /** The test's own call: the account gets n coins. */
    public static synchronized void giveCoins(String userId, int n) {
        wallet(userId).coins += n;
    }

    public static synchronized int coinsOf(String userId) {
        return wallet(userId).coins;
    }

    /** The numbers of the orders made for this account, oldest first. */
    public static synchronized List<String> ordersOf(String userId) {
        List<String> list = new ArrayList<>();
        orders.values().stream().filter(o -> o.owner.equals(userId)).sorted((a, b) -> Long.compare(a.time, b.time))
                .forEach(o -> list.add(o.outTradeNo));
        return list;
    }

    /** The account that this user's invite code linked it to ("" if none). */
    public static synchronized String inviterOf(String userId) {
        return wallet(userId).inviter;
    }

    // ---- commands ---------------------------------------------------------------------------

    /** The reply to a command of this area, or null when the command is not one of its. */
    static synchronized Map<String, Object> dispatch(String path, String cmd, JsonObject base, JsonObject param) {
        if ("/biz/product".equals(path)) {
            if ("10201".equals(cmd)) return products(Backend.str(param, "producttype"));
            if ("10202".equals(cmd)) return coupons(base);
            return null;
        }
        if ("/biz/base".equals(path) && ("10401".equals(cmd) || "10402".equals(cmd))) {
            return createMemberOrder(base, param);
        }
        if ("/biz/pay/api".equals(path) && cmd.isEmpty()) {
            return orderStatus(base, Backend.str(param, "outtradeno"));
        }
        if ("/biz/rights".equals(path) && cmd.isEmpty()) {
            return param.has("flag") ? pointRecords(base, param) : rights(base);
        }
        if (!"/biz/base/api".equals(path) && !"/native".equals(path)) {
            return null;
        }
        switch (cmd) {
            case "1124":
                return characterPacks();
            case "1175":
                return createOrder(base, param);
            case "1091":
                return checkOrder(base, Backend.str(param, "out_trade_no"));
            case "1043":
                return consumeCoins(base, param);
            case "1079":
                return sign(base, Backend.str(param, "type"));
            case "1031":
                return earnCoins(base, param);
            case "1030":
                return bills(base);
            case "1051":
                return inviterCandidates(base);
            case "1052":
                return bindInviter(base, param);
            default:
                return null;
        }
    }

    /** Adds this area's own paths to the server. */
    static void serve(HttpServer server) {
    }

    private static Map<String, Object> products(String type) {
        JsonArray list = new JsonArray();
        for (String[] plan : PLANS) {
            boolean points = !plan[7].isEmpty();
            if (("103".equals(type)) != points) continue;
            JsonObject p = new JsonObject();
            p.addProperty("productid", plan[0]);
            p.addProperty("productpriceid", plan[1]);
            p.addProperty("productname", plan[2]);
            p.addProperty("title", plan[3]);
            p.addProperty("realprice", plan[4]);
            p.addProperty("orginalprice", plan[5]);
            p.addProperty("quantity", plan[6]);
            p.addProperty("sellquantity", plan[7]);
            p.addProperty("issubscribe", "0");
            list.add(p);
        }
        return okData(list);
    }

    private static Map<String, Object> coupons(JsonObject base) {
        if (owner(base) == null) return Backend.fail("10000", "登录已失效，请重新登录");
        JsonObject data = new JsonObject();
        data.add("coupo", new JsonArray());
        return Backend.ok(data);
    }

    private static Map<String, Object> createMemberOrder(JsonObject base, JsonObject param) {
        String owner = owner(base);
        if (owner == null) return Backend.fail("10000", "登录已失效，请重新登录");
        String[] plan = plan(Backend.str(param, "productid"));
        if (plan == null || !plan[1].equals(Backend.str(param, "productpriceid"))) {
            return Backend.fail("1", "商品不存在，请刷新后重试");
        }
        String payCode = Backend.str(param, "paycode");
        Order order = newOrder(owner, plan[0], plan[3], plan[4], payCode);
        JsonObject payData = new JsonObject();
        payData.addProperty("body", alipayOrderString(order));
        JsonObject data = new JsonObject();
        data.addProperty("outtradeno", order.outTradeNo);
        data.add("paydata", payData);
        return Backend.ok(data);
    }

    private static Map<String, Object> orderStatus(JsonObject base, String outTradeNo) {
        String owner = owner(base);
        if (owner == null) return Backend.fail("10000", "登录已失效，请重新登录");
        Order order = orders.get(outTradeNo);
        JsonArray list = new JsonArray();
        if (order != null && order.owner.equals(owner)) {
            JsonObject o = new JsonObject();
            o.addProperty("outtradeno", order.outTradeNo);
            o.addProperty("status", order.status);
            list.add(o);
        }
        return okData(list);
    }

    private static Map<String, Object> rights(JsonObject base) {
        String owner = owner(base);
        if (owner == null) return Backend.fail("10000", "登录已失效，请重新登录");
        Wallet wallet = wallet(owner);
        long now = System.currentTimeMillis() / 1000;
        JsonObject data = new JsonObject();
        data.addProperty("vipstatus", wallet.vipEnd == 0 ? "-1" : wallet.vipEnd > now ? "1" : "0");
        data.addProperty("vipendtime", wallet.vipEnd == 0 ? "" : format(wallet.vipEnd, "yyyy-MM-dd HH:mm:ss"));
        JsonArray detail = new JsonArray();
        JsonObject points = new JsonObject();
        points.addProperty("sellgroup", "3");
        points.addProperty("remainingfree", "0");
        points.addProperty("remainingquantity", "0");
        points.addProperty("oil", wallet.oil.toPlainString());
        detail.add(points);
        data.add("numberdetail", detail);
        data.addProperty("coins", String.valueOf(wallet.coins));
        return Backend.ok(data);
    }

    private static Map<String, Object> pointRecords(JsonObject base, JsonObject param) {
        String owner = owner(base);
        if (owner == null) return Backend.fail("10000", "登录已失效，请重新登录");
        String flag = Backend.str(param, "flag");
        int page = Math.max(1, intOf(Backend.str(param, "pageNum"), 1));
        int size = Math.max(1, intOf(Backend.str(param, "pageSize"), 20));
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject record : wallet(owner).pointRecords) {
            boolean spent = new BigDecimal(Backend.str(record, "quantity")).signum() < 0;
            if ("expend".equals(flag) == spent) kept.add(record);
        }
        JsonArray records = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(kept.size(), page * size); i++) {
            JsonObject record = kept.get(i).deepCopy();
            record.addProperty("quantity", new BigDecimal(Backend.str(record, "quantity")).abs().toPlainString());
            records.add(record);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", String.valueOf(kept.size()));
        data.add("records", records);
        return Backend.ok(data);
    }

    /** The character packs (ChargeInfoApi). */
    private static Map<String, Object> characterPacks() {
        JsonArray list = new JsonArray();
        for (String[] pack : PACKS) {
            JsonObject p = new JsonObject();
            p.addProperty("productId", pack[0]);
            p.addProperty("productType", "2");
            p.addProperty("title", Integer.parseInt(pack[3]) / 10000 + "万字符");
            p.addProperty("price", pack[1]);
            p.addProperty("promotionPrice", pack[2]);
            p.addProperty("quantity", pack[3]);
            list.add(p);
        }
        Map<String, Object> reply = status("0", "");
        reply.put("product", list);
        return reply;
    }

    /** An order for a character pack, coins or a paid work (OrderSubmitter): made here, paid by nothing. */
    private static Map<String, Object> createOrder(JsonObject base, JsonObject param) {
        String owner = owner(base);
        if (owner == null) return status("10000", "登录已失效，请重新登录");
        String name = Backend.str(param, "productName");
        if (name.isEmpty()) name = Backend.str(param, "subject");
        String fee = Backend.str(param, "fee");
        if (fee.isEmpty()) fee = Backend.str(param, "originPrice");
        Order order = newOrder(owner, Backend.str(param, "type"), name, fee.isEmpty() ? "0" : fee, "ALI_APP");
        Map<String, Object> reply = status("0", "");
        reply.put("out_trade_no", order.outTradeNo);
        reply.put("data", alipayOrderString(order));
        return reply;
    }

    private static Map<String, Object> checkOrder(JsonObject base, String outTradeNo) {
        String owner = owner(base);
        if (owner == null) return status("10000", "登录已失效，请重新登录");
        Order order = orders.get(outTradeNo);
        if (order == null || !order.owner.equals(owner)) return status("1", "订单不存在");
        Map<String, Object> reply = status("0", "");
        reply.put("result", order.status);
        return reply;
    }

    private static Map<String, Object> consumeCoins(JsonObject base, JsonObject param) {
        String owner = owner(base);
        if (owner == null) return status("10000", "登录已失效，请重新登录");
        int coins = intOf(Backend.str(param, "consumecoins"), -1);
        if (coins < 0) return status("1", "金币数量有误");
        Wallet wallet = wallet(owner);
        if (wallet.coins < coins) return status("1", "金币不足，请先充值");
        wallet.coins -= coins;
        addBill(wallet, "", Backend.str(param, "descinfo"), String.valueOf(coins), BILL_COINS_SPENT, owner);
        Map<String, Object> reply = status("0", "");
        reply.put("coins", String.valueOf(wallet.coins));
        return reply;
    }

    /** Daily sign-in: type "0" asks whether today is signed ("sign": "1") or not ("0"); "1" signs today, once. */
    private static Map<String, Object> sign(JsonObject base, String type) {
        String owner = owner(base);
        if (owner == null || owner.startsWith("G")) return status("10000", "请先登录");
        Wallet wallet = wallet(owner);
        LocalDate today = LocalDate.now(ZONE);
        boolean signedToday = today.equals(wallet.lastSign);
        if ("0".equals(type)) {
            Map<String, Object> reply = status("0", "");
            reply.put("sign", signedToday ? "1" : "0");
            return reply;
        }
        if (!"1".equals(type)) return status("1", "签到参数有误");
        if (signedToday) return status("1", "今日已签到");
        wallet.signDays = today.minusDays(1).equals(wallet.lastSign) ? wallet.signDays + 1 : 1;
        wallet.lastSign = today;
        wallet.signReward = Math.min(wallet.signDays, MAX_SIGN_COIN);
        Map<String, Object> reply = status("0", "");
        reply.put("sign", "1");
        return reply;
    }

    /** Coins earned by a task: only the day's sign-in reward can be had here (no ad service), once. */
    private static Map<String, Object> earnCoins(JsonObject base, JsonObject param) {
        String owner = owner(base);
        if (owner == null) return status("10000", "登录已失效，请重新登录");
        Wallet wallet = wallet(owner);
        if (!"每日签到".equals(Backend.str(param, "descinfo"))) return status("1", "暂无可领取的奖励");
        if (wallet.signReward <= 0) return status("1", "奖励已领取");
        int coins = Math.min(wallet.signReward, Math.max(0, intOf(Backend.str(param, "coins"), 0)));
        wallet.signReward = 0;
        wallet.coins += coins;
        addBill(wallet, "", "每日签到", String.valueOf(coins), BILL_COINS_REWARD, owner);
        Map<String, Object> reply = status("0", "");
        reply.put("descinfo", "获得" + coins + "金币");
        return reply;
    }

    private static Map<String, Object> bills(JsonObject base) {
        String owner = owner(base);
        if (owner == null) return status("10000", "登录已失效，请重新登录");
        JsonArray history = new JsonArray();
        for (JsonObject bill : wallet(owner).history) history.add(bill);
        Map<String, Object> reply = status("0", "");
        reply.put("history", history);
        return reply;
    }

    /**
     * The inviters Home's InviterDialog offers an account that has none: the other users kept, newest first (name, or
     * the phone masked, as authName); an account that has one gets no list, so no dialog.
     */
    private static Map<String, Object> inviterCandidates(JsonObject base) {
        String owner = owner(base);
        if (owner == null) return status("10000", "登录已失效，请重新登录");
        Map<String, Object> reply = status("0", "");
        if (!wallet(owner).inviter.isEmpty()) return reply;
        List<Backend.Account> users = new ArrayList<>(Backend.usersByPhone.values());
        users.sort((a, b) -> Long.compare(Long.parseLong(b.userId), Long.parseLong(a.userId)));
        JsonArray invitor = new JsonArray();
        for (Backend.Account a : users) {
            if (a.userId.equals(owner)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("userid", a.userId);
            row.addProperty("authName", a.name.isEmpty() ? a.telephone.replaceAll("^(\\d{3})\\d{4}", "$1****") : a.name);
            row.addProperty("photo", a.photo);
            invitor.add(row);
        }
        if (invitor.size() > 0) reply.put("invitor", invitor);
        return reply;
    }

    /** Links this user to the one whose invite code it entered (once, never to itself). */
    private static Map<String, Object> bindInviter(JsonObject base, JsonObject param) {
        String owner = owner(base);
        if (owner == null) return status("10000", "登录已失效，请重新登录");
        String code = Backend.str(param, "bindUserid");
        String inviter = null;
        for (Backend.Account a : Backend.usersByPhone.values()) {
            if (a.userCode.equals(code) || a.userId.equals(code)) inviter = a.userId;
        }
        if (inviter == null) return status("1", "邀请码不存在");
        if (inviter.equals(owner)) return status("1", "不能填写自己的邀请码");
        Wallet wallet = wallet(owner);
        if (!wallet.inviter.isEmpty()) return status("1", "已绑定邀请人");
        wallet.inviter = inviter;
        return status("0", "");
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** The signed-in account's key (user id, or "G" + guest id), null without a session. */
    private static String owner(JsonObject base) {
        Backend.Account account = Backend.session(base);
        if (account == null) return null;
        return account.userId.isEmpty() ? "G" + account.guestId : account.userId;
    }

    private static Wallet wallet(String owner) {
        return wallets.computeIfAbsent(owner, o -> new Wallet());
    }

    private static String[] plan(String productId) {
        for (String[] plan : PLANS) {
            if (plan[0].equals(productId)) return plan;
        }
        return null;
    }

    private static Order newOrder(String owner, String productId, String name, String fee, String payCode) {
        Order order = new Order();
        order.time = System.currentTimeMillis();
        order.outTradeNo = format(order.time / 1000, "yyyyMMddHHmmss") + String.format("%06d", NEXT_ORDER.getAndIncrement());
        order.owner = owner;
        order.productId = productId;
        order.name = name;
        order.fee = fee;
        order.payCode = payCode;
        orders.put(order.outTradeNo, order);
        return order;
    }

    /** The order string an Alipay client is handed (its fields, unsigned: nothing can pay it here). */
    private static String alipayOrderString(Order order) {
        // An Alipay app-pay order string carries app_id, method and a URL-encoded biz_content JSON
        // that holds out_trade_no, subject and total_amount, plus sign_type and sign; here those
        // three fields stand at the top level, with values not encoded.
        return "out_trade_no=" + order.outTradeNo + "&subject=" + order.name + "&total_amount=" + order.fee;
    }

    private static void addBill(Wallet wallet, String tradeNo, String name, String fee, String type, String owner) {
        JsonObject bill = new JsonObject();
        bill.addProperty("tradeno", tradeNo);
        bill.addProperty("name", name);
        bill.addProperty("description", name);
        bill.addProperty("fee", fee);
        bill.addProperty("cash", fee);
        bill.addProperty("time", format(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm:ss"));
        bill.addProperty("type", type);
        bill.addProperty("userid", owner);
        wallet.history.add(0, bill);
    }

    private static JsonObject pointRecord(String quantity, String desc, long time) {
        JsonObject record = new JsonObject();
        record.addProperty("sellgroup", "3");
        record.addProperty("quantity", quantity);
        record.addProperty("desc", desc);
        record.addProperty("timeformat", format(time, "yyyy-MM-dd HH:mm"));
        return record;
    }

    private static Map<String, Object> okData(JsonElement data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "0");
        reply.put("msg", "");
        reply.put("data", data);
        return reply;
    }

    /** A reply in the form ChatRequestHelper's commands read: status ("0": done) and descinfo. */
    private static Map<String, Object> status(String status, String descinfo) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("descinfo", descinfo);
        return reply;
    }

    private static int intOf(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String format(long seconds, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
        f.setTimeZone(TimeZone.getTimeZone(ZONE));
        return f.format(new Date(seconds * 1000));
    }
}

/*
 * Turns the account service's JSON replies into product and coupon objects and decides which
 * coupon, if any, lowers a product's price. Every reply passes through fetchData, which requires a
 * "code" of "0" and returns its "data" element; bad data surfaces as IllegalArgumentException
 * carrying a user-facing message. Built products and coupons are immutable, and selection rests on
 * MemberCoupon.appliesTo and isValidAt, comparing times as plain longs.
 */
package com.galdarex.fishes.api.account;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class MemberCatalog {
    private MemberCatalog() {
    }

    /**
     * Any unparsable text, including the empty string a missing field reads as, becomes the same
     * IllegalArgumentException, so callers never see NumberFormatException.
     */
    private static BigDecimal parseDecimal(String value) {
        try {
            return new BigDecimal(value);
        } catch (Exception e) {
            throw new IllegalArgumentException("金额信息异常，请刷新后重试");
        }
    }

    public static List<MemberCoupon> parseCoupons(String body) {
        JsonElement data = fetchData(body);
        if (data != null && data.isJsonObject()) {
            // A missing or JSON-null "coupo" means no coupons and yields an empty list; a present
            // non-array value is an error, and each element must be an object.
            JsonElement c = data.getAsJsonObject().get("coupo");
            if (c != null && !c.isJsonNull()) {
                if (!c.isJsonArray()) throw new IllegalArgumentException("优惠券信息异常");
                List<MemberCoupon> r = new ArrayList();
                for (JsonElement e : c.getAsJsonArray()) {
                    r.add(new MemberCoupon(e.getAsJsonObject()));
                }
                return Collections.unmodifiableList(r);
            }
            return Collections.emptyList();
        }
        throw new IllegalArgumentException("优惠券信息异常");
    }

    public static String getString(JsonObject j, String k) {
        JsonElement e = j.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonElement fetchData(String body) {
        JsonObject r = JsonParser.parseString(body).getAsJsonObject();
        // Compared as text, so both the number 0 and the string "0" pass; a body that is not a
        // JSON object throws from Gson before this check.
        if (!"0".equals(getString(r, "code"))) {
            throw new IllegalArgumentException("服务请求失败，请稍后重试");
        }
        return r.get("data");
    }

    public static String formatPrice(BigDecimal amount) {
        // Drops trailing zeros without scientific notation, e.g. 12.50 gives "12.5" and 100.00
        // gives "100".
        return amount.stripTrailingZeros().toPlainString();
    }

    private static long parseLong(String text) {
        long x = 0L;
        try {
            x = Math.max(0L, Long.parseLong(text));
        } catch (Exception ignored) {
        }
        return x;
    }

    /**
     * Returns the first product in list order that the coupon applies to; when s is true appliesTo
     * always fails, so the result is null.
     */
    public static MemberProduct findMatchingProduct(List<MemberProduct> products, MemberCoupon c, boolean s) {
        if (c == null) return null;
        for (MemberProduct p : products) {
            if (c.appliesTo(p, s)) return p;
        }
        return null;
    }

    public static List<MemberProduct> parseProducts(String body) {
        JsonElement data = fetchData(body);
        if (data == null || !data.isJsonArray())
            throw new IllegalArgumentException("商品信息异常，请刷新后重试");
        List<MemberProduct> r = new ArrayList();
        for (JsonElement e : data.getAsJsonArray()) {
            r.add(new MemberProduct(e.getAsJsonObject()));
        }
        return Collections.unmodifiableList(r);
    }

    public static String buildKey(String m, String p, String c) {
        if (m == null) m = "";
        if (p == null) p = "";
        // m and p each carry a length prefix so different splits cannot collide, e.g.
        // ("ab","x","9") gives "2:ab1:x:9" while ("a","bx","9") gives "1:a2:bx:9".
        return m.length() + ":" + m + p.length() + ":" + p + ":" + c;
    }

    public static MemberCoupon pickBestCoupon(List<MemberCoupon> coupons, MemberProduct p, boolean s,
                                              long n, DiscountCalculator calculator) {
        MemberCoupon soon = null;
        for (MemberCoupon c : coupons) {
            long e = calculator.calculate(c);
            if (!c.appliesTo(p, s) || !c.isValidAt(e, n)) continue;
            // isValidAt lets e through only when it is 0 or later than n, so the first coupon with
            // e after n wins at once; otherwise the first with e of 0 is kept, and null comes back
            // if none qualify.
            if (e > n) return c;
            if (soon == null) soon = c;
        }
        return soon;
    }

    private static long parseTime(String t) {
        // All-digit text is used as a number as is, with negatives impossible; other text must
        // match the pattern strictly in Shanghai time and is turned from milliseconds into
        // seconds. Empty or unparsable text gives 0, which fails isValidAt for any non-negative n.
        if (t.matches("\\d+")) return parseLong(t);
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            f.setLenient(false);
            return f.parse(t).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    public interface DiscountCalculator {
        long calculate(MemberCoupon c);
    }

    public static String computePrice(MemberProduct p, MemberCoupon c, boolean s,
                                      long n, long e, boolean am) {
        BigDecimal o = p.realPrice;
        // The discount is taken only when s is set, the coupon applies (which needs am false), n
        // is past e and the coupon ends after e; appliesTo keeps price below realPrice, so e.g.
        // 30.00 minus 5 formats as "25".
        if (s && c != null && c.appliesTo(p, am) && n > e && c.endTime > e) {
            o = o.subtract(c.price);
        }
        return formatPrice(o);
    }

    public static final class MemberProduct {
        public final String productId, priceId, productName, title,
                appNote, appSubtitle, quantity, sellQuantity;
        public final boolean subscribe;
        public final BigDecimal realPrice, originalPrice;

        public boolean isVip() {
            return productName.contains("viplife");
        }

        public String describe(boolean s) {
            // With s, shows sellQuantity with a points suffix, or the title when it is empty;
            // without s, a non-empty title wins, then a lifetime label for VIP names, then a month
            // count, then a plain member label.
            if (s) return sellQuantity.isEmpty() ? title : sellQuantity + "积分";
            if (!title.isEmpty()) return title;
            return isVip() ? "终身会员" : quantity.isEmpty() ? "会员" : quantity + "个月会员";
        }

        private MemberProduct(JsonObject j) {
            productId = getString(j, "productid");
            priceId = getString(j, "productpriceid");
            productName = getString(j, "productname");
            title = getString(j, "title");
            appNote = getString(j, "appnote");
            appSubtitle = getString(j, "appsubtitle");
            quantity = getString(j, "quantity");
            sellQuantity = getString(j, "sellquantity");
            realPrice = parseDecimal(getString(j, "realprice"));
            String op = getString(j, "orginalprice");
            // The key is read as "orginalprice"; when it is absent the original price equals the
            // real price.
            originalPrice = op.isEmpty() ? realPrice : parseDecimal(op);
            subscribe = "1".equals(getString(j, "issubscribe"));
            // Rejects a product when either id is empty or "0", the name is empty, or realPrice is
            // not positive, so every built product has a usable positive price.
            if (productId.isEmpty() || "0".equals(productId)
                    || priceId.isEmpty() || "0".equals(priceId)
                    || productName.isEmpty() || realPrice.signum() <= 0) {
                throw new IllegalArgumentException("商品信息不完整，请刷新后重试");
            }
        }
    }

    public static final class MemberCoupon {
        public final String id, desc;
        public final BigDecimal price;
        public final long endTime;
        public final List<String> productIds;

        public boolean isValidAt(long s, long n) {
            // An s of 0 sets no limit; otherwise s must still be after n, and endTime must always
            // be after n.
            return endTime > n && (s == 0 || s > n);
        }

        public boolean appliesTo(MemberProduct p, boolean s) {
            // Only VIP products qualify, and an empty productIds list means any VIP product fits.
            return !s && p != null && p.isVip() && !id.isEmpty() && price.signum() > 0
                    && price.compareTo(p.realPrice) < 0
                    && (productIds.isEmpty() || productIds.contains(p.productId));
        }

        public long calcDiscount(long e, long n) {
            // Returns endTime capped at e + n, or 0 unless endTime is after e, price and n are
            // positive and id is set; e.g. endTime 1000, e 400, n 300 gives 700, while n 900 gives
            // 1000.
            return endTime > e && price.signum() > 0 && !id.isEmpty() && n > 0
                    ? Math.min(endTime, e + n) : 0;
        }

        private MemberCoupon(JsonObject j) {
            String cid = getString(j, "coupoid");
            id = cid.isEmpty() ? getString(j, "id") : cid;
            desc = getString(j, "desc");
            price = parseDecimal(getString(j, "price"));
            endTime = parseTime(getString(j, "endtime"));
            List<String> ids = new ArrayList();
            JsonElement productids = j.get("productid");
            // A missing or non-array "productid" leaves the list empty, which appliesTo treats as
            // unrestricted.
            if (productids != null && productids.isJsonArray()) {
                for (JsonElement e : productids.getAsJsonArray()) {
                    ids.add(e.getAsString());
                }
            }
            productIds = Collections.unmodifiableList(ids);
        }
    }
}

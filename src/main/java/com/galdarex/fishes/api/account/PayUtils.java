/*
 * Stateless helpers for the member payment flow: checking a fetched order list for a paid order,
 * recognising "member:" tags and matching them to a user, and building the JSON params of a pay
 * request. isOrderPaid and buildPayParams rely on MemberCatalog for unwrapping the response and
 * for the product model. Both report bad input with IllegalArgumentException.
 */
package com.galdarex.fishes.api.account;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 会员区支付公共工具：已支付订单判定、会员标记判断、支付请求参数组装。
 *
 * <p>无状态工具类。buildPayParams 抛 IllegalArgumentException（商品不支持该支付方式）。
 */
public final class PayUtils {
    private PayUtils() { }

    /**
     * 订单列表里逐条对照 outtradeno（订单无单号且列表只有 1 条时也参与判断），
     * status 为 "2" 才算已支付。
     */
    public static boolean isOrderPaid(String orderListJson, String outTradeNo) {
        final String tradeNo = outTradeNo;
        // A null or empty trade number returns false before the response is parsed, so a malformed
        // list goes unreported in that case.
        if (tradeNo == null || tradeNo.isEmpty()) return false;
        JsonElement list = MemberCatalog.fetchData(orderListJson);
        if (list == null || !list.isJsonArray()) throw new IllegalArgumentException("订单查询返回异常");
        JsonArray orders = list.getAsJsonArray();
        for (JsonElement orderElement : orders) {
            JsonObject order = orderElement.getAsJsonObject();
            String orderRecordedTradeNo = MemberCatalog.getString(order, "outtradeno");
            // Example: one order with an empty outtradeno is checked whatever tradeNo is, while
            // two such orders are both skipped.
            boolean singleRecord = orderRecordedTradeNo.isEmpty() && orders.size() == 1;
            boolean sameTradeNo = !orderRecordedTradeNo.isEmpty() && tradeNo.equals(orderRecordedTradeNo);
            if (!singleRecord && !sameTradeNo) continue;
            // The first matching order with status "2" returns true; matching orders with any
            // other status let the loop go on.
            if ("2".equals(MemberCatalog.getString(order, "status"))) return true;
        }
        return false;
    }

    /** 是否为 member: 开头的会员标记。 */
    public static boolean isMemberTag(String tag) {
        return tag != null && tag.startsWith("member:");
    }

    /**
     * 支付请求 params 组装：支付码固定（微信 "WX_APP" / 支付宝 "ALI_APP"）+ 商品 id 与价格 id；
     * coupoid 传 null/空/"0" 都不带。商品不支持该支付方式 / 非法 payType → IllegalArgumentException。
     *
     * @param payType 1 为微信，2 为支付宝（其它值一律拦截；商品 noWxPay 时不支持微信）
     */
    public static JsonObject buildPayParams(MemberCatalog.MemberProduct product, String couponId, int payType) {
        // These checks run before any params are built: a null product, a payType other than 1 or
        // 2, or a subscribe product paid with payType 1 all throw.
        if (product == null || (payType != 1 && payType != 2)
            || (product.subscribe && payType == 1)) {
            throw new IllegalArgumentException("当前商品不支持该支付方式");
        }
        JsonObject params = new JsonObject();
        params.addProperty("paycode", payType == 1 ? "WX_APP" : "ALI_APP");
        params.addProperty("productid", product.productId);
        params.addProperty("productpriceid", product.priceId);
        if (couponId != null && !couponId.isEmpty() && !"0".equals(couponId)) {
            params.addProperty("coupoid", couponId);
        }
        return params;
    }
    /**
     * Builds "member:" + userId and compares it exactly with the tag, so user "42" matches
     * "member:42" but not "member:420", and an empty id never matches.
     */
    public static boolean isMemberOf(String userId, String memberTag) {
        return userId != null && !userId.isEmpty()
            && ("member:" + userId).equals(memberTag);
    }
}

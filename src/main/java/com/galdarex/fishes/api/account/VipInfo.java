/*
 * Parses a rights query response into an immutable VipInfo that holds the member status, the end
 * time, the raw response and three point balances summed over details whose sellgroup is "3".
 * parse checks code, data, vipstatus and the shape of numberdetail, and turns every failure into
 * IllegalArgumentException. The instance methods answer questions about that state, and the static
 * helpers compare ids through GuestIds normalization.
 */
package com.galdarex.fishes.api.account;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galdarex.fishes.login.LoginApi;
import com.galdarex.fishes.login.GuestIds;
import java.math.BigDecimal;

/** 权益查询结果：会员状态、到期时间与 sellgroup 为 3 的积分汇总。 */
public final class VipInfo {
    public final String vipStatus;
    public final String vipEndTime;
    /**
     * Holds the whole response JSON that parse was given.
     */
    public final String token;
    public final BigDecimal freeAmount;
    public final BigDecimal quantity;
    public final BigDecimal oil;

    private VipInfo(String vipStatus, String vipEndTime, String token, BigDecimal freeAmount, BigDecimal quantity, BigDecimal oil) {
        this.vipStatus = vipStatus;
        this.vipEndTime = vipEndTime;
        this.token = token;
        this.freeAmount = freeAmount;
        this.quantity = quantity;
        this.oil = oil;
    }

    public static boolean verifySignature(String paramsJson, String ownerId, String guestId, String signature) {
        String userId = GuestIds.normalizeId(guestId);
        // An id that normalizes to empty is rejected before the signature comparison runs.
        return !userId.isEmpty() && GuestIds.isSameIds(paramsJson, ownerId, guestId, signature);
    }

    public static VipInfo parse(String json) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            if (!"0".equals(LoginApi.getString(root, "code"))) throw new IllegalArgumentException("权益查询失败，请稍后重试");
            JsonObject data = root.getAsJsonObject("data");
            if (data == null) throw new IllegalArgumentException("权益信息不完整，请稍后重试");
            String vipStatus = LoginApi.getString(data, "vipstatus");
            // Only "1", "0" and "-1" are accepted, so an empty status is rejected as well.
            if (!"1".equals(vipStatus) && !"0".equals(vipStatus) && !"-1".equals(vipStatus)) {
                throw new IllegalArgumentException("会员状态异常，请稍后重试");
            }
            BigDecimal freeAmount = BigDecimal.ZERO;
            BigDecimal quantity = BigDecimal.ZERO;
            BigDecimal oil = BigDecimal.ZERO;
            JsonElement detailElement = data.get("numberdetail");
            // An absent or JSON-null numberdetail leaves all three balances at zero, while any
            // other shape that is not an array fails.
            if (detailElement != null && !detailElement.isJsonNull()) {
                if (!detailElement.isJsonArray()) throw new IllegalArgumentException("积分信息异常，请稍后重试");
                for (JsonElement element : detailElement.getAsJsonArray()) {
                    if (!element.isJsonObject()) throw new IllegalArgumentException("积分信息异常，请稍后重试");
                    JsonObject obj = element.getAsJsonObject();
                    // 仅累计 sellgroup 为 3 的明细
                    if (!"3".equals(LoginApi.getString(obj, "sellgroup"))) continue;
                    freeAmount = freeAmount.add(readDecimal(obj, "remainingfree"));
                    quantity = quantity.add(readDecimal(obj, "remainingquantity"));
                    oil = oil.add(readDecimal(obj, "oil"));
                }
            }
            return new VipInfo(vipStatus, LoginApi.getString(data, "vipendtime"), json, freeAmount, quantity, oil);
        } catch (IllegalArgumentException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new IllegalArgumentException("权益信息异常，请稍后重试", exception);
        }
    }

    private static BigDecimal readDecimal(JsonObject data, String key) {
        String value = LoginApi.getString(data, key);
        // Negative values are clamped, so "-5" counts as 0, and an empty value also counts as 0; a
        // non-numeric string throws and parse wraps it.
        return value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value).max(BigDecimal.ZERO);
    }

    public static boolean isSameAccount(String sourceGuestId, String currentUserId, String selectedGuestId) {
        String userId = GuestIds.normalizeId(selectedGuestId);
        // Only a source id of "1" can match, and both ids must normalize to the same non-empty
        // value.
        return "1".equals(sourceGuestId) && !userId.isEmpty() && userId.equals(GuestIds.normalizeId(currentUserId));
    }

    public String getTotal() {
        // Example: 1.50 + 2 + 0.50 sums to 4.00 and prints "4".
        return freeAmount.add(quantity).add(oil).stripTrailingZeros().toPlainString();
    }

    public boolean canPay(String serviceType, String currentUserId) {
        return ("payVip".equals(serviceType) || "paySVip".equals(serviceType))
            && (!isVip() || vipEndTime.isEmpty() || vipEndTime.equals(currentUserId));
    }

    public boolean isVip() {
        return "1".equals(vipStatus);
    }

    public boolean hasEnoughOil(String amount) {
        // Only an oil amount from before a payment is compared; a refresh passes the VIP end time
        // (or "") here, which is no amount.
        return amount.matches("\\d+(\\.\\d+)?") && oil.compareTo(new BigDecimal(amount)) <= 0;
    }
}

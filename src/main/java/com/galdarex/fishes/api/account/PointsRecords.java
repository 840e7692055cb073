/*
 * Supports the member points ledger by building the JSON params for one page of add or expend
 * records, parsing a page response into PointsItem entries, and tracking paging in PageLoader. A
 * caller first calls PageLoader.start to get a sequence number. It then sends buildRecordsParams
 * with getPage, or page 1 on refresh, and parses the reply with parseRecords. Finally it hands the
 * PageResult to onLoaded, or calls onLoadFailed, with that same number; replies that carry an
 * older number are dropped.
 */
package com.galdarex.fishes.api.account;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galdarex.fishes.login.LoginApi;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员积分流水：积分记录请求参数组装、记录解析与分页状态。
 */
public final class PointsRecords {

    private PointsRecords() {
    }

    /** 每页条数。 */
    public static final int PAGE_SIZE = 20;

    /** 解析后的一页结果（items 只含保留下来的记录；count 是本页原始条数）。 */
    public static final class PageResult {
        public final List<PointsItem> items = new ArrayList<>();
        /** 本页原始条数（过滤前，hasMore 的兜底判断要用它）。 */
        public int count;
        /** 后端返回的 total；缺失时为 -1。 */
        public int total = -1;
    }

    /** 一条积分记录。 */
    public static final class PointsItem {
        public String desc;
        public String time;
        /**
         * Kept private; within this class it is set only by parseRecords and read only through
         * formatQuantity.
         */
        private BigDecimal quantity;

        /**
         * 积分数量的显示：flag 为 expend 或数量为负时带「-」，否则带「+」，数字取绝对值；0 不带符号。
         */
        public String formatQuantity(String flag) {
            // Zero at any scale, such as 0.00, prints "0".
            if (quantity.signum() == 0) return "0";
            String sign = "expend".equals(flag) || quantity.signum() < 0 ? "-" : "+";
            // Example: 10.50 with flag add gives "+10.5", -3 with flag add gives "-3", and 5 with
            // expend gives "-5".
            return sign + quantity.abs().stripTrailingZeros().toPlainString();
        }
    }

    /**
     * 解析积分记录响应。code!="0"、records 缺失/非数组/条目非法 → IllegalArgumentException。
     * sellGroup 先读驼峰键，空再读小写键；为空或为 "3" 的记录才保留。
     */
    public static PageResult parseRecords(String json) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // Every exception in the try block is rewrapped as one IllegalArgumentException with a
            // fixed message, including these bare ones, a non-object root and a non-numeric
            // quantity.
            if (!"0".equals(LoginApi.getString(root, "code"))) throw new IllegalArgumentException();
            JsonObject data = root.getAsJsonObject("data");
            if (data == null || !data.has("records") || !data.get("records").isJsonArray()) {
                throw new IllegalArgumentException();
            }
            PageResult result = new PageResult();
            String total = LoginApi.getString(data, "total");
            // A non-integer total makes parseInt throw, so the whole page fails instead of keeping
            // total at -1.
            if (!total.isEmpty()) result.total = Integer.parseInt(total);
            for (JsonElement element : data.getAsJsonArray("records")) {
                // count grows before the sellGroup filter, so hasMore sees how many rows the
                // server sent; for example, 20 rows with 5 kept give count 20 and 5 items.
                result.count++;
                JsonObject record = element.getAsJsonObject();
                String sellGroup = LoginApi.getString(record, "sellGroup");
                if (sellGroup.isEmpty()) sellGroup = LoginApi.getString(record, "sellgroup");
                if (sellGroup.isEmpty() || "3".equals(sellGroup)) {
                    PointsItem item = new PointsItem();
                    // An empty or non-numeric quantity makes the BigDecimal constructor throw,
                    // which fails the whole page.
                    item.quantity = new BigDecimal(LoginApi.getString(record, "quantity"));
                    item.desc = LoginApi.getString(record, "desc");
                    if (item.desc.isEmpty()) item.desc = LoginApi.getString(record, "fromDesc");
                    item.time = LoginApi.getString(record, "timeformat");
                    if (item.time.isEmpty()) item.time = LoginApi.getString(record, "timeStr");
                    result.items.add(item);
                }
            }
            return result;
        } catch (Exception exception) {
            throw new IllegalArgumentException("积分记录异常，请重试", exception);
        }
    }

    /** 积分记录请求 params 组装。flag 只认 add / expend，pageNum 从 1 起。 */
    public static String buildRecordsParams(String userId, String flag, int pageNum) {
        // Validation runs before building, so a bad flag or a page below 1 never produces params.
        if (!("add".equals(flag) || "expend".equals(flag)) || pageNum < 1) {
            throw new IllegalArgumentException("积分记录参数异常");
        }
        JsonObject params = new JsonObject();
        params.addProperty("userid", userId);
        params.addProperty("flag", flag);
        params.addProperty("pageNum", pageNum);
        params.addProperty("pageSize", PAGE_SIZE);
        return params.toString();
    }

    /**
     * 积分流水分页状态（纯数据，无 UI）：请求序号去重、结果追加、失败回滚。
     * 刷新 = start(true)：从第 1 页重来，成功后替换已加载内容。
     */
    public static final class PageLoader {
        private static final int LOAD_APPEND = 0;
        private static final int LOAD_REPLACE = 1;

        /** 累积列表。 */
        public final List<PointsItem> items = new ArrayList<>();
        /** 服务端是否还有下一页（初始为 true）。 */
        public boolean hasMore = true;
        /** 是否有请求进行中。 */
        public boolean loading;
        /** 第 1 页加载失败时为 true。 */
        public boolean refreshing;
        /** 至少成功加载过一次。 */
        public boolean loaded;
        /**
         * Incremented by start and cancel; a callback is applied only when it passes the latest
         * value.
         */
        private int requestSeq;
        // 正在请求的页码；为 1 时表示从头加载
        private int loadMode = LOAD_APPEND;
        /**
         * Raw row count across all applied pages; it is reset on replace and compared with total.
         */
        private int loadedCount;
        /**
         * Last page applied; it is 0 before any success, so getPage starts at 1.
         */
        private int currentPage;

        /**
         * 登记一次请求并返回序号（过期回调据此丢弃）。非刷新时若正在加载或已无更多，返回 -1。
         */
        public int start(boolean refresh) {
            // A refresh is accepted even while loading and supersedes the running request, because
            // the sequence number changes.
            if (!refresh && (loading || !hasMore)) return -1;
            // On a first load currentPage is 0, so getPage gives 1, which equals LOAD_REPLACE, and
            // onLoaded clears the list just as for a refresh.
            loadMode = refresh ? LOAD_REPLACE : getPage();
            loading = true;
            return ++requestSeq;
        }

        public int getPage() {
            return currentPage + 1;
        }

        /** 作废进行中的请求：序号失效并清除加载态。 */
        public void cancel() {
            requestSeq++;
            loading = false;
        }

        /**
         * 成功回调：第 1 页时先清空，再追加结果、累积条数。total 可用时按「已加载条数 &lt; total」
         * 判 hasMore，否则按「本页拿满 PAGE_SIZE」判；本页为空则无更多。返回 false = 序号过期被丢弃。
         */
        public boolean onLoaded(int seq, PageResult page) {
            // A callback that arrives after cancel, or for a superseded start, fails here and
            // changes nothing.
            if (!loading || seq != requestSeq) return false;
            if (loadMode == LOAD_REPLACE) {
                items.clear();
                loadedCount = 0;
            }
            items.addAll(page.items);
            loadedCount += page.count;
            // loadMode doubles as the page number, so a replace (1) leaves currentPage at 1 and
            // the next append asks for page 2.
            currentPage = loadMode;
            // Example without total: pages of 20 rows and then 7 rows give hasMore true and then
            // false; with total 45, a loadedCount of 40 keeps hasMore true.
            hasMore = page.count > 0
                && (page.total >= 0 ? loadedCount < page.total : page.count >= PAGE_SIZE);
            loading = false;
            loaded = true;
            refreshing = false;
            return true;
        }

        /**
         * 失败回调：结束加载态；第 1 页失败时 refreshing=true。返回 false = 序号过期被丢弃。
         */
        public boolean onLoadFailed(int seq) {
            if (!loading || seq != requestSeq) return false;
            loading = false;
            // A failed append leaves refreshing false and does not touch currentPage, so the next
            // start asks for the same page again.
            refreshing = loadMode == LOAD_REPLACE;
            return true;
        }
    }
}

/*
 * Converts between the screens' inputs and the generation service's JSON: two builders validate
 * user input and assemble ordered request maps for creating and rewriting text, parseResponse
 * turns each reply payload into a ParsedResult, and parseModels turns the model-list reply into
 * AiModel entries. Both parsers route error codes through checkCode, so a non-success "code" or
 * "status" becomes an ApiException, while other malformed input becomes an
 * IllegalArgumentException with a user-facing message. ApiException then sorts its code and
 * message into points or membership cases for display.
 */
package com.galdarex.fishes.ui.ai;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AiTextApi {
    /**
     * Maximum lengths of the raw input accepted by buildCreateParams and buildRewriteParams
     * respectively.
     */
    public static final int CREATE_MAX_LENGTH = 600;
    public static final int REWRITE_MAX_LENGTH = 2000;

    private AiTextApi() {
    }

    public static Map<String, Object> buildCreateParams(String content, String wordCount, AiModel model, boolean deepThinking, boolean onlineSearch) {
        String text = content == null ? null : content.trim();
        if (text == null || text.isEmpty()) throw new IllegalArgumentException("请输入文案");
        // Measured on the untrimmed content, so leading and trailing whitespace counts against the
        // limit even though only the trimmed text is sent.
        if (content.length() > CREATE_MAX_LENGTH) throw new IllegalArgumentException("输入不能超过" + CREATE_MAX_LENGTH + "字");
        if (model == null) throw new IllegalArgumentException("请先选择可用模型");
        // Null and "自动" both mean no requested length and become an empty string.
        String normalizedWordCount = wordCount == null || "自动".equals(wordCount) ? "" : wordCount.trim();
        // A given count must be 1 to 5 digits without a leading zero and at most 10000: "800"
        // passes, "0800" fails the pattern and "20000" fails the range.
        if (!normalizedWordCount.isEmpty() && (!normalizedWordCount.matches("[1-9][0-9]{0,4}") || Integer.parseInt(normalizedWordCount) > 10000)) {
            throw new IllegalArgumentException("字数请输入1至10000之间的整数");
        }

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("content", "");
        params.put("promptid", "11001");
        // The prompt goes into conditions, not content: slot one holds the trimmed text, slot five
        // the word count, and the middle slots stay empty.
        params.put("conditions", Arrays.asList(text, "", "", "", normalizedWordCount));
        params.put("platform", model.code);
        // Each flag map is keyed by the model code and is true only when the user enabled the
        // option and the model lists that mode.
        params.put("deepthinkingmap", Collections.singletonMap(model.code, deepThinking && model.hasMode("deepThinking")));
        params.put("onlinesearchmap", Collections.singletonMap(model.code, onlineSearch && model.hasMode("onlineSearch")));
        return params;
    }

    public static Map<String, Object> buildRewriteParams(String content, int level, String style, AiModel model) {
        String text = content == null ? null : content.trim();
        if (text == null || text.isEmpty()) throw new IllegalArgumentException("请输入文案");
        if (content.length() > REWRITE_MAX_LENGTH) throw new IllegalArgumentException("输入不能超过" + REWRITE_MAX_LENGTH + "字");
        // Intensity must be 1 to 5 and is sent as a string, so 3 becomes "3"; the style is sent as
        // one labelled condition.
        if (level < 1 || level > 5) throw new IllegalArgumentException("请选择1至5档改写强度");
        if (model == null) throw new IllegalArgumentException("模型尚未准备好，请重试");
        String normalizedStyle = style == null ? null : style.trim();
        if (normalizedStyle == null || normalizedStyle.isEmpty()) throw new IllegalArgumentException("请选择语气风格");

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("content", text);
        params.put("intensity", String.valueOf(level));
        params.put("changetype", "2");
        params.put("conditions", Collections.singletonList("语气风格：" + normalizedStyle));
        params.put("platform", model.code);
        params.put("maxoutputwords", "");
        return params;
    }

    public static ParsedResult parseResponse(String responseText) {
        String payload = responseText.trim();
        // The "[DONE]" marker yields an empty, finished result without any JSON parsing.
        if ("[DONE]".equals(payload)) {
            return new ParsedResult("", "", true);
        }
        try {
            JsonObject json = new JsonParser().parse(responseText).getAsJsonObject();
            // Error codes are checked before "code" is required, so a reply with a failing
            // "status" but no "code" still yields its ApiException.
            checkCode(json);
            if (!json.has("code")) throw new IllegalArgumentException("生成响应格式异常，请重试");
            // Replies that have "data" are read from it; all others are read from "answer".
            boolean rewrite = !json.has("data");
            JsonElement data = json.get(rewrite ? "answer" : "data");
            // A missing or null payload is an empty, unfinished chunk rather than an error.
            if (data == null || data.isJsonNull()) {
                return new ParsedResult("", "", false);
            }
            if (!data.isJsonPrimitive()) {
                return result(data.getAsJsonObject());
            }

            // The payload may itself be a JSON object encoded as a string
            String text = data.getAsString();
            // A string is unwrapped only when it parses as an object carrying one of the known
            // result keys; otherwise it comes back verbatim as text, so "{not json" or "{\"x\":1}"
            // is returned unchanged.
            JsonObject nested = text.trim().startsWith("{") ? parseJsonObject(text) : null;
            if (nested != null && (nested.has("result") || nested.has("results") || nested.has("reasoningResult") || nested.has("isEnd") || nested.has("code"))) {
                return result(nested);
            }
            return new ParsedResult(text, "", false);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("生成响应格式异常，请重试");
        }
    }

    private static ParsedResult result(JsonObject data) {
        // Rejections come before content: an error code, a false "pass" or a non-empty
        // "illegalTexts" array throws before any text is read.
        checkCode(data);
        if (data.has("pass") && !data.get("pass").isJsonNull() && !data.get("pass").getAsBoolean()) {
            throw new IllegalArgumentException("文案检测未通过，请修改后重试");
        }
        if (data.has("illegalTexts") && data.get("illegalTexts").isJsonArray() && data.getAsJsonArray("illegalTexts").size() > 0) {
            throw new IllegalArgumentException("文案包含敏感词，请修改后重试");
        }

        String text = readString(data, "result");
        // "results" is joined only when "result" is empty or absent, so ["Hel","lo"] gives
        // "Hello"; null items are skipped.
        if (text.isEmpty() && data.has("results") && data.get("results").isJsonArray()) {
            StringBuilder builder = new StringBuilder();
            for (JsonElement item : data.getAsJsonArray("results")) {
                if (!item.isJsonNull()) builder.append(item.getAsString());
            }
            text = builder.toString();
        }
        // Only an explicit true isEnd marks the chunk finished; an absent or null value counts as
        // unfinished.
        boolean finished = data.has("isEnd") && !data.get("isEnd").isJsonNull() && data.get("isEnd").getAsBoolean();
        return new ParsedResult(text, readString(data, "reasoningResult"), finished);
    }

    // Throws ApiException when "code" or "status" holds an error value
    private static void checkCode(JsonObject json) {
        for (String key : new String[]{"code", "status"}) {
            String code = readString(json, key);
            // Empty, "0" and "200" count as success, and a numeric 0 or 200 also passes because
            // readString uses getAsString; "code" is checked first, so when both fail the code
            // value is reported.
            if (code.isEmpty() || "0".equals(code) || "200".equals(code)) continue;
            // The message falls back from "msg" to "message" to "descinfo"; if all are empty,
            // ApiException substitutes its default text.
            String message = readString(json, "msg");
            if (message.isEmpty()) message = readString(json, "message");
            if (message.isEmpty()) message = readString(json, "descinfo");
            throw new ApiException(code, message);
        }
    }

    public static List<AiModel> parseModels(String responseText) {
        try {
            JsonElement element = new JsonParser().parse(responseText);
            // Unwrap string-encoded JSON and nested "data" fields down to the model array
            for (int i = 0; i < 10; i++) {
                if (element.isJsonPrimitive()) {
                    element = new JsonParser().parse(element.getAsString());
                    continue;
                }
                if (!element.isJsonObject()) break;
                JsonObject object = element.getAsJsonObject();
                // Each wrapper level is checked, so an error code at any depth surfaces as
                // ApiException.
                checkCode(object);
                if (!object.has("data") || object.get("data").isJsonNull()) break;
                element = object.get("data");
            }
            if (!element.isJsonArray()) throw new IllegalArgumentException("模型配置格式异常，请重试");

            List<AiModel> models = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            for (JsonElement element1 : element.getAsJsonArray()) {
                if (!element1.isJsonObject()) continue;
                JsonObject item = element1.getAsJsonObject();
                String code = readString(item, "plateCode");
                String name = readString(item, "plateName");
                // Entries without a code or name are skipped, and only the first entry for each
                // code is kept.
                if (code.isEmpty() || name.isEmpty() || codes.contains(code)) continue;
                List<String> modes = new ArrayList<>();
                if (item.has("mode") && item.get("mode").isJsonArray()) {
                    for (JsonElement mode : item.getAsJsonArray("mode")) {
                        // Only object entries contribute their "type"; an entry without one adds
                        // an empty string.
                        if (mode.isJsonObject()) modes.add(readString(mode.getAsJsonObject(), "type"));
                    }
                }
                AiModel model = new AiModel(name, code, modes);
                model.iconUrl = readString(item, "iconUrl");
                model.hotNum = readString(item, "hotNum");
                if (item.has("tags") && item.get("tags").isJsonArray()) {
                    StringBuilder builder = new StringBuilder();
                    for (JsonElement tag : item.getAsJsonArray("tags")) {
                        if (!tag.isJsonPrimitive()) continue;
                        // Primitive tags are joined with "、", so ["快","稳"] becomes "快、稳".
                        if (builder.length() > 0) builder.append("、");
                        builder.append(tag.getAsString());
                    }
                    model.tags = builder.toString();
                }
                models.add(model);
                codes.add(code);
            }
            // An array with no usable entry is an error rather than an empty list, so a successful
            // return always holds at least one model.
            if (models.isEmpty()) throw new IllegalArgumentException("暂无可用模型，请重试");
            return models;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("模型配置格式异常，请重试");
        }
    }

    /**
     * Returns null instead of throwing so parseResponse can fall back to treating the string as
     * plain text.
     */
    private static JsonObject parseJsonObject(String payload) {
        try {
            return new JsonParser().parse(payload).getAsJsonObject();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Absent, null, object and array values all read as "", so callers need only isEmpty checks;
     * numbers and booleans come back in string form.
     */
    private static String readString(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() || !element.isJsonPrimitive() ? "" : element.getAsString();
    }

    static boolean isJsonContentType(String contentType) {
        if (contentType == null) return false;
        // Parameters after ";" are dropped and case is ignored, so "Application/Problem+JSON;
        // charset=utf-8" matches through the +json suffix rule.
        String mime = contentType.split(";", 2)[0].trim().toLowerCase(Locale.ROOT);
        return "application/json".equals(mime) || (mime.startsWith("application/") && mime.endsWith("+json"));
    }

    /**
     * One parsed reply: generated text, reasoning text, and whether the reply marked itself as
     * ended; empty strings mean no content.
     */
    public static final class ParsedResult {
        public final String text;
        public final String reasoning;
        public final boolean finished;

        private ParsedResult(String text, String reasoning, boolean finished) {
            this.text = text;
            this.reasoning = reasoning;
            this.finished = finished;
        }
    }

    /**
     * After parseModels, name and code are non-empty, and hasMode checks the mode types read from
     * the model list.
     */
    public static final class AiModel {
        public final String name;
        public final String code;
        private final List<String> modes;
        public String iconUrl = "";
        public String tags = "";
        public String hotNum = "";

        private AiModel(String name, String code, List<String> modes) {
            this.name = name;
            this.code = code;
            this.modes = modes;
        }

        public boolean hasMode(String mode) {
            return modes.contains(mode);
        }
    }

    public static final class ApiException extends IllegalArgumentException {
        public final String code;

        public ApiException(String code, String message) {
            // Null or blank messages are replaced by a generic retry text, so getMessage is never
            // null or blank for this type.
            super(message == null || message.trim().isEmpty() ? "请求失败，请稍后重试" : message);
            this.code = code == null ? "" : code;
        }

        private boolean isQuotaExhausted() {
            String message = getMessage();
            return message.contains("次数已用尽") || message.contains("次数已用完") || message.contains("次数已经用尽") || message.contains("次数已耗尽");
        }

        public boolean isMemberRequired() {
            // A points shortage wins, so a message that mentions both points and membership is
            // classed only as a points case.
            if (isPointsInsufficient()) return false;
            String message = getMessage();
            return isQuotaExhausted()
                    || message.contains("请开通会员")
                    || message.contains("请先开通会员")
                    || message.contains("请先购买会员")
                    || message.contains("仅限会员");
        }

        public boolean isPointsInsufficient() {
            return "200306".equals(code) || "203".equals(code) || "100056".equals(code)
                    || getMessage().contains("积分不足")
                    || getMessage().contains("积分已用尽");
        }

        public String getFriendlyMessage(boolean loggedIn) {
            // Other errors keep the server text; logged-out users get the purchase prompt, and
            // logged-in users get the daily-quota or membership message depending on
            // isQuotaExhausted.
            if (!isMemberRequired()) return getMessage();
            if (!loggedIn) return "次数已用完，请先购买会员";
            return isQuotaExhausted() ? "今日次数已用尽" : "请开通会员后使用";
        }
    }
}

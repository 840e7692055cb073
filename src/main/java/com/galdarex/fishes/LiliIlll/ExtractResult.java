/*
 * Parses an extraction response body into an immutable result holding a task id, a play address, a
 * code and a user-facing message. parse walks down nested "data" elements for up to five levels
 * and re-parses string elements that themselves hold JSON. It stops at the first level that has
 * content or a non-zero code. Each failure path goes through error, which supplies a default
 * message. isPhotoOnly and describe read the stored fields afterwards, and describe prints only
 * numeric codes and presence flags.
 */
package com.galdarex.fishes.LiliIlll;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public final class ExtractResult {
    private final int pics;
    private final boolean hasDesc;

    private ExtractResult(String taskId, String playAddr, String code, String message, String type, int pics, boolean hasDesc) {
        this.taskId = taskId;
        this.playAddr = playAddr;
        this.code = code;
        this.message = message;
        this.type = type;
        this.pics = pics;
        this.hasDesc = hasDesc;
    }

    // 返回码是否为 200306
    public boolean isSuccess() {
        return "200306".equals(code);
    }

    public final String taskId;
    public final String playAddr;
    public final String code;
    public final String message;
    private final String type;

    /**
     * Example: for {"code":"0","data":{"taskId":"t1"}}, level one has code 0 and no content, so
     * root becomes data. Level two has no code, but depth is now 3, so it is not rejected, and
     * taskId t1 yields a result with code 0.
     */
    public static ExtractResult parse(String body) {
        String resultCode = "";
        String resultMessage = "";
        JsonElement root;
        try {
            root = JsonParser.parseString(body);
        } catch (RuntimeException ignored) {
            // Unparseable input returns the default message with an empty code.
            return error(resultCode, resultMessage);
        }
        int depth = 5;

        while (depth-- > 0) {
            try {
                // 字符串形式的 JSON 需再次解析
                if (root.isJsonPrimitive()) {
                    root = JsonParser.parseString(root.getAsString());
                }
                JsonObject object = root.getAsJsonObject();
                String message = getStringField(object, "msg");
                // msg takes precedence, and message is consulted only when msg is absent or empty;
                // a non-empty value carries over to deeper levels.
                if (message.isEmpty()) {
                    message = getStringField(object, "message");
                }
                if (!message.isEmpty()) {
                    resultMessage = message;
                }
                if (object.has("code")) {
                    resultCode = getStringField(object, "code");
                    if (!"0".equals(resultCode)) {
                        return error(resultCode, resultMessage);
                    }
                } else if (depth == 4) {
                    return error(resultCode, resultMessage);
                }
                // A message about unsupported content ends parsing even when the code is 0.
                if (isUnsupportedMessage(resultMessage)) {
                    return error(resultCode, resultMessage);
                }

                // 提取内容字段，用于判断是否已有可用结果
                String taskId = getStringField(object, "taskId").trim();
                String playAddr = getStringField(object, "playAddr").trim();
                String type = getStringField(object, "type").trim();
                int pics = countPics(object.get("pics"));
                // A type of "2" or at least one picture counts as content even with no task id or
                // play address.
                boolean hasContent = !taskId.isEmpty() || !playAddr.isEmpty()
                        || "2".equals(type) || pics > 0;

                if (hasContent) {
                    boolean parsedHasDesc = !getStringField(object, "desc").trim().isEmpty();
                    // A found result always reports code 0 and an empty message, whatever message
                    // was collected at higher levels.
                    return new ExtractResult(taskId, playAddr, "0", "", type, pics, parsedHasDesc);
                }

                // 无内容时继续解析 data 字段
                JsonElement dataElement = object.get("data");
                if (dataElement != null && !dataElement.isJsonNull()) {
                    root = dataElement;
                    continue;
                }
                return error(resultCode, resultMessage);
            } catch (RuntimeException ignored) {
                break;
            }
        }

        return error(resultCode, resultMessage);
    }

    public boolean isPhotoOnly() {
        return !isSuccess() && (isUnsupportedMessage(message)
                || ("0".equals(code) && taskId.isEmpty() && playAddr.isEmpty()
                && ("2".equals(type) || pics > 0)));
    }

    private static boolean isUnsupportedMessage(String message) {
        return message.contains("不支持") && (message.contains("图文")
                || message.contains("图片") || message.contains("图集"));
    }

    /**
     * Describe state for diagnostics: code, type, pics count, hasDesc, field presence.
     * No full content printed.
     */
    String describe() {
        return "code=" + sanitizeCode(code)
                + " type=" + sanitizeCode(type)
                + " pics=" + pics
                + " hasDesc=" + hasDesc
                + " hasPlayAddr=" + !playAddr.isEmpty()
                + " hasTaskId=" + !taskId.isEmpty()
                + " photo=" + isPhotoOnly();
    }

    static String sanitizeCode(String s) {
        // Accepts an optional minus sign followed by 1 to 12 digits; for example, "0" passes and
        // "abc" becomes unknown.
        return !s.matches("-?[0-9]{1,12}") ? "unknown" : s;
    }

    private static String getStringField(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // Objects, arrays and missing fields read as an empty string, so callers can test isEmpty
        // without null checks.
        return element == null || element.isJsonNull() || !element.isJsonPrimitive()
                ? "" : element.getAsString();
    }

    private static int countPics(JsonElement element) {
        int count = 0;
        if (element != null && element.isJsonArray()) {
            for (JsonElement picture : element.getAsJsonArray()) {
                // Only non-blank string entries count; for example, ["a", " ", 3] gives 1.
                if (picture.isJsonPrimitive() && picture.getAsJsonPrimitive().isString()
                        && !picture.getAsString().trim().isEmpty()) {
                    count++;
                }
            }
        }
        return count;
    }

    private static ExtractResult error(String code, String message) {
        // Error results have no type and zero pictures, so for them isPhotoOnly can be true only
        // through the message test.
        return new ExtractResult("", "", code,
                message.isEmpty() ? "提取失败，请重试" : message,
                "", 0, false);
    }
}

/*
 * Screens text for disallowed content in two ways. checkContent synchronously posts to Alibaba
 * Cloud's Green text-scan endpoint and returns 1 or 0. checkTextAsync hands the text to
 * TencentCloudClient and reports the result through a ListResultCallback. Both skip short text,
 * call the remote service only when the current voice's bit is set in RemoteConfig's text-check
 * flag, and cut very long text before sending. Each keeps static memory of past hits, either the
 * last blocked content or the keywords last returned, so repeated text is flagged without a
 * network call; highlightKeywords colours keyword matches for display.
 */
package com.galdarex.fishes.util;

import lib.log.core.Logger;

import com.google.gson.Gson;

import text.util.chars.StringUtil;



import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.green.model.v20180509.TextScanRequest;
import com.aliyuncs.http.FormatType;
import com.aliyuncs.http.HttpResponse;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ListResultCallback;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.request.TencentCloudClient;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.bl.bizinterface.model.TxCheckText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextModerator {
    /**
     * Last content that checkContent judged blocked. Any later content containing it is flagged at
     * once. Only checkContent writes this field, and a newer block replaces it.
     */
    private static String blockedText;
    /**
     * Keywords from the most recent rejection in checkTextAsync. The list is cleared whenever new
     * content contains none of them and is refilled by the callback, which may run after
     * checkTextAsync has returned.
     */
    public static List<String> hitKeywords = new ArrayList<>();

    /**
     * Returns 1 when the text is judged blocked and 0 otherwise. The 0 case includes text that is
     * too short, a voice whose check is disabled, and a scan that fails. The HTTP call runs on the
     * calling thread, so this blocks until a response arrives or a timeout is reached (3 s
     * connect, 6 s read).
     */
    public static int checkContent(String content) throws Exception {
        if (content.length() < RemoteConfig.getInstance().getTextCheckSize()) {
            return 0;
        }
        // This is a substring test: if an earlier blocked passage reappears inside longer text,
        // the result is 1 without a request.
        if (!StringUtil.isEmptyText(blockedText) && content.contains(blockedText)) {
            return 1;
        }
        int textCheckFlag = RemoteConfig.getInstance().getTextCheckFlag();
        String voicePersonId = UserSettings.getInstance().getVoicePersonId();
        // Each voice-id prefix maps to one bit of the flag. The branches are tested in order, and
        // the first prefix found anywhere in the id decides. For example, id "tx_01" with flag 0x5
        // has bit 0x2 clear, so 0 is returned. Ids matching no prefix are never checked.
        if (voicePersonId.contains("bd_")) {
            if ((textCheckFlag & 0x1) == 0) return 0;
        } else if (voicePersonId.contains("xzs_")) {
            if ((textCheckFlag & 0x4) == 0) return 0;
        } else if (voicePersonId.contains("al_")) {
            if ((textCheckFlag & 0x8) == 0) return 0;
        } else if (voicePersonId.contains("als_")) {
            if ((textCheckFlag & 0x40) == 0) return 0;
        } else if (voicePersonId.contains("tx_")) {
            if ((textCheckFlag & 0x2) == 0) return 0;
        } else if (voicePersonId.contains("soft_")) {
            if ((textCheckFlag & 0x10) == 0) return 0;
        } else if (voicePersonId.contains("sbc_")) {
            if ((textCheckFlag & 0x20) == 0) return 0;
        } else {
            return 0;
        }

        String trimmedContent = content;
        // Text over 10000 characters is cut to its first 8000, while text of 9000 characters is
        // sent whole.
        if (content.length() > 10000) {
            trimmedContent = content.substring(0, 8000);
        }

        DefaultProfile profile = DefaultProfile.getProfile(
                "cn-shanghai",
                "YOUR_ACCESS_KEY_ID",
                "YOUR_ACCESS_KEY_SECRET");
        DefaultProfile.addEndpoint("cn-shanghai", "cn-shanghai", "Green", "green.cn-shanghai.aliyuncs.com");
        IAcsClient client = new DefaultAcsClient(profile);

        TextScanRequest textScanRequest = new TextScanRequest();
        textScanRequest.setAcceptFormat(FormatType.JSON);
        textScanRequest.setHttpContentType(FormatType.JSON);
        textScanRequest.setMethod(MethodType.POST);
        textScanRequest.setEncoding("UTF-8");
        textScanRequest.setRegionId("cn-shanghai");

        List<Map<String, Object>> tasks = new ArrayList<>();
        Map<String, Object> task1 = new LinkedHashMap<>();
        task1.put("dataId", UUID.randomUUID().toString());
        // Strips the two pause markers, then any remaining square brackets and line breaks, so
        // only the words themselves are scanned.
        task1.put("content", trimmedContent
                .replaceAll("\\[0.5秒]", "")
                .replaceAll("\\[1秒]", "")
                .replaceAll("\\[", "")
                .replaceAll("]", "")
                .replaceAll("\n", "")
                .replaceAll("\r", "")
                .trim());
        tasks.add(task1);

        JSONObject data = new JSONObject();
        data.put("scenes", Arrays.asList("antispam"));
        data.put("tasks", tasks);
        // The body is {"scenes":["antispam"],"tasks":[...]}, encoded as UTF-8.
        textScanRequest.setHttpContent(data.toJSONString().getBytes("UTF-8"), "UTF-8", FormatType.JSON);

        textScanRequest.setConnectTimeout(3000);
        textScanRequest.setReadTimeout(6000);
        try {
            HttpResponse response = client.doAction(textScanRequest);
            if (response.isSuccess()) {
                JSONObject scrResponse = JSON.parseObject(new String(response.getHttpContent(), "UTF-8"));
                // Both the outer code and each task's code must be 200. Anything else, or an
                // exception while parsing (caught below), falls through to 0.
                if (200 == scrResponse.getInteger("code")) {
                    JSONArray taskResults = scrResponse.getJSONArray("data");
                    for (Object taskResult : taskResults) {
                        if (200 == ((JSONObject) taskResult).getInteger("code")) {
                            JSONArray sceneResults = ((JSONObject) taskResult).getJSONArray("results");
                            for (Object sceneResult : sceneResults) {
                                String suggestion = ((JSONObject) sceneResult).getString("suggestion");
                                String label = ((JSONObject) sceneResult).getString("label");

                                // This local shadows the static field. It holds the remote
                                // '|'-separated list of labels that count as blocking, and an
                                // empty list makes the method return 0.
                                String blockedText = RemoteConfig.getInstance().getTextCheck();
                                String[] textlist;
                                if (!StringUtil.isEmptyText(blockedText)) {
                                    textlist = blockedText.split("\\|");
                                } else {
                                    return 0;
                                }
                                // Only a "block" suggestion whose label contains a configured
                                // entry blocks. The first block result decides and returns, so
                                // later scenes are not read; non-block results move on to the next
                                // scene.
                                if ("block".equals(suggestion)) {
                                    for (String s : textlist) {
                                        if (label.contains(s)) {
                                            // Caches the full original content, not the trimmed
                                            // copy that was sent.
                                            TextModerator.blockedText = content;
                                            return 1;
                                        }
                                    }
                                    return 0;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Each keyword is compiled as a regular expression, so characters like '.' or '(' act as
     * pattern syntax. Every match gets its own colour span, and spans from different keywords may
     * overlap. The parameter shadows the static list.
     */
    public static SpannableString highlightKeywords(int color, String str, List<String> hitKeywords) {
        SpannableString spannableString = new SpannableString(str);
        for (int j = 0; j < hitKeywords.size(); j++) {
            Pattern pattern = Pattern.compile(hitKeywords.get(j));
            Matcher matcher = pattern.matcher(spannableString);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Runs checkTextAsync with the per-voice flag check applied.
     */
    public static void checkText(Context context, String content, ListResultCallback callback) {
        checkTextAsync(false, context, content, callback);
    }

    /**
     * Reports TYPE_0 when the text passes or the check is skipped, and TYPE_1 with the hit
     * keywords when it is rejected. When pass is true the per-voice flag is ignored, so the text
     * is always sent unless it is short or matched by the cache.
     */
    public static void checkTextAsync(boolean pass, Context context, String content, ListResultCallback callback) {
        if (content.length() < RemoteConfig.getInstance().getTextCheckSize()) {
            Logger.d("Words to short, pass directly.");
            callback.onListResult(ResultTypes.TYPE_0, null, "");
            return;
        }
        // A cached hit short-circuits the check: the whole previous list is returned, along with
        // the first keyword found in the content.
        if (!hitKeywords.isEmpty()) {
            for (String hitKeyword : hitKeywords) {
                if (content.contains(hitKeyword)) {
                    callback.onListResult(ResultTypes.TYPE_1, hitKeywords, hitKeyword);
                    return;
                }
            }
        }
        // Clearing here keeps stale keywords from unrelated text out of later checks; the list
        // stays empty if this call passes.
        hitKeywords.clear();
        if (!pass) {
            int textCheckFlag = RemoteConfig.getInstance().getTextCheckFlag();
            String voicePersonId = UserSettings.getInstance().getVoicePersonId();
            if (voicePersonId.contains("bd_")) {
                if ((textCheckFlag & 0x1) == 0) {
                    callback.onListResult(ResultTypes.TYPE_0, null, "");
                    return;
                }
            } else if (voicePersonId.contains("xzs_")) {
                if ((textCheckFlag & 0x4) == 0) {
                    callback.onListResult(ResultTypes.TYPE_0, null, "");
                    return;
                }
            } else if (voicePersonId.contains("al_")) {
                if ((textCheckFlag & 0x8) == 0) {
                    callback.onListResult(ResultTypes.TYPE_0, null, "");
                    return;
                }
            } else if (voicePersonId.contains("als_")) {
                if ((textCheckFlag & 0x40) == 0) {
                    callback.onListResult(ResultTypes.TYPE_0, null, "");
                    return;
                }
            } else if (voicePersonId.contains("tx_")) {
                if ((textCheckFlag & 0x2) == 0) {
                    callback.onListResult(ResultTypes.TYPE_0, null, "");
                    return;
                }
            } else if (voicePersonId.contains("soft_")) {
                if ((textCheckFlag & 0x10) == 0) {
                    callback.onListResult(ResultTypes.TYPE_0, null, "");
                    return;
                }
            } else if (voicePersonId.contains("sbc_")) {
                if ((textCheckFlag & 0x20) == 0) {
                    callback.onListResult(ResultTypes.TYPE_0, null, "");
                    return;
                }
            } else {
                callback.onListResult(ResultTypes.TYPE_0, null, "");
                return;
            }
        }
        // Applies the same limit as checkContent: over 10000 characters, only the first 8000 are
        // sent.
        String str = content;
        if (content.length() > 10000) {
            str = content.substring(0, 8000);
        }
        new TencentCloudClient(context).moderateText(str, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                TxCheckText checkResult = new Gson().fromJson(result, TxCheckText.class);
                // A null retmsg is treated as a pass.
                if (checkResult.retmsg == null) {
                    callback.onListResult(ResultTypes.TYPE_0, null, "");
                } else {
                    if ("Pass".equals(checkResult.Response.Suggestion)) {
                        callback.onListResult(ResultTypes.TYPE_0, null, "");
                    } else {
                        // Joins keywords with commas, skipping any already contained in the string
                        // as a substring. For example, ["ab","abc","ab"] gives "ab,abc", while
                        // ["abc","ab"] gives just "abc".
                        String hitIds = "";
                        for (int i = 0; i < checkResult.Response.Keywords.size(); i++) {
                            if (StringUtil.isNotEmptyText(hitIds)) {
                                if (!hitIds.contains(checkResult.Response.Keywords.get(i))) {
                                    hitIds += "," + checkResult.Response.Keywords.get(i);
                                }
                            } else {
                                hitIds = checkResult.Response.Keywords.get(i);
                            }
                        }
                        // Saves the raw list, duplicates included, for the cache check at the
                        // start of the next call.
                        hitKeywords.addAll(checkResult.Response.Keywords);
                        callback.onListResult(ResultTypes.TYPE_1, checkResult.Response.Keywords, hitIds);
                    }
                }
            }

            // Failures of either kind are reported as a pass, so a network error never blocks the
            // text.
            @Override
            public void onFailed(String errorJson) {
                callback.onListResult(ResultTypes.TYPE_0, null, "");
            }

            @Override
            public void onFailed(String code, String message) {
                callback.onListResult(ResultTypes.TYPE_0, null, "");
            }
        });
    }
}

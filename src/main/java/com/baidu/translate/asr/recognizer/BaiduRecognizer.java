/*
 * Runs a speech recognition session through a shared speech EventManager and turns its asr.partial
 * and asr.finish events into results or errors on the base class. onStart resets the per-session
 * state, builds start parameters that include a signed JSON pam block, registers itself as
 * listener once and sends asr.start. Each partial event is routed by result_type to partial text,
 * a TTS packet stream or a JSON third result. In debug mode with an extended target language, the
 * third result is held until the TTS stream completes or the finish event arrives. Engine error
 * codes are reported offset by 600000.
 */
package com.baidu.translate.asr.recognizer;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.translate.asr.recognition.Language;
import com.baidu.translate.asr.recognition.RecognitionResponse;
import com.baidu.translate.asr.tts.TtsStreamParser;
import com.baidu.translate.asr.util.Logger;
import com.fenvero.common.text.Md5Utils;

import device.id.common.util.helper.DeviceIdUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class BaiduRecognizer extends BaseRecognizer implements EventListener {
    /**
     * Target language of the current session, checked with Language.isExtendedCode to decide
     * whether third results are held back.
     */
    private String currentLang;
    private EventManager eventManager;
    private boolean listenerRegistered;
    /**
     * Third result held back in debug mode with an extended target; cleared at each start and
     * delivered when TTS completes or at finish.
     */
    private RecognitionResponse thirdResult;
    /**
     * Set when the parser returns 0 for a TTS packet; handleFinish then skips the held-result
     * delivery.
     */
    private boolean ttsReceived;
    private TtsStreamParser vadFilter;

    BaiduRecognizer(Context context) {
        super(context);
        // Every recognizer from RecognizerRegistry gets the same EventManager, so listener
        // registration is tracked per instance.
        this.eventManager = RecognizerRegistry.getEventManager(context);
        this.vadFilter = new TtsStreamParser();
    }

    /**
     * Feeds each tts_result packet to the parser. A return of 0 marks TTS as received and, if a
     * third result is held, marks it finished and delivers it; with no held result only the flag
     * changes.
     */
    private void handleTtsResult(byte[] data, int offset, int length) {
        if (this.vadFilter.processPacket(data, offset, length) == 0) {
            this.ttsReceived = true;
            RecognitionResponse recognitionResponse = this.thirdResult;
            if (recognitionResponse != null) {
                recognitionResponse.finished = true;
                deliverResult(recognitionResponse);
            }
        }
    }

    /**
     * Parses the JSON found inside the binary payload. In debug mode with an extended target, the
     * response is only stored, even when null or failed, and is judged later by handleTtsResult or
     * handleFinish. Otherwise a null response is reported as 600000 and a nonzero errorCode is
     * reported unchanged.
     */
    private void handleThirdResult(String name, byte[] data) {
        String json = extractJson(data);
        RecognitionResponse response = RecognitionResponse.parse(json);
        if (this.params.debug && Language.isExtendedCode(this.currentLang)) {
            this.thirdResult = response;
        } else if (response == null || response.errorCode != 0) {
            deliverError(response == null ? 600000 : response.errorCode, "[" + name + "] Json third parse failed: \n" + json);
        } else {
            deliverResult(response);
        }
    }

    // Signature over appid, salt, device ids, type and the configured key
    private String signParams(Map<String, String> orgParams) {
        // Values are joined with no separator in this fixed order, and a missing map entry appends
        // the text null. The sign entry is added only after this call, so it is not part of its
        // own input.
        StringBuilder sb = new StringBuilder();
        sb.append(this.params.appId);
        sb.append(orgParams.get("salt"));
        sb.append(orgParams.get("cuid"));
        sb.append(orgParams.get("imei"));
        sb.append(orgParams.get("mac"));
        sb.append(orgParams.get("type"));
        sb.append(this.params.language);
        return Md5Utils.md5(sb.toString());
    }

    private void handlePartialResult(JSONObject json) {
        // optInt returns 0 for an absent error, so a partial without that field is still forwarded
        // if best_result is non-empty.
        if (json.optInt("error") == 0) {
            String partial = json.optString("best_result");
            if (!TextUtils.isEmpty(partial)) {
                deliverPartial(partial);
            }
        }
    }

    // Skips ahead to each '{' until the rest of the data parses as a JSON object
    private static String extractJson(byte[] bytes) {
        // Returns the re-serialised JSON, or null when bytes is null or no '{' starts a parseable
        // object. Example: "x{bad{"a":1}" fails at the first brace, that brace is dropped, and
        // "{"a":1}" then parses. The bytes are decoded with the platform default charset.
        if (bytes == null) {
            return null;
        }
        String text = new String(bytes);
        while (true) {
            int idx = text.indexOf(123);
            if (idx < 0) {
                return null;
            }
            String json = text.substring(idx);
            try {
                return new JSONObject(json).toString();
            } catch (Exception e) {
                // Dropping the brace just tried makes each pass shorter, so the loop ends once no
                // '{' remains.
                text = json.substring(1);
            }
        }
    }

    /**
     * A nonzero sub_error takes precedence and is reported as 600000 plus its value, so sub_error
     * 3 gives 600003; otherwise a nonzero error is reported the same way.
     */
    private void handleFinish(String name, String json) {
        RecognitionResponse recognitionResponse;
        try {
            JSONObject params2 = new JSONObject(json);
            int errorCode = params2.optInt("error");
            int subCode = params2.optInt("sub_error");
            if (subCode != 0) {
                deliverError(subCode + 600000, "[" + name + "] Recognize failed with sub_error: " + subCode + "\n" + json);
            } else if (errorCode != 0) {
                deliverError(errorCode + 600000, "[" + name + "] Recognize failed with error: " + errorCode + "\n" + json);
            }
            // In debug mode with an extended target and no completed TTS, the held third result is
            // delivered now, or an error is reported when none was held or it failed.
            if (errorCode == 0 && this.params.debug && Language.isExtendedCode(this.currentLang) && !this.ttsReceived) {
                recognitionResponse = this.thirdResult;
                if (recognitionResponse == null || recognitionResponse.errorCode != 0) {
                    deliverError(recognitionResponse == null ? 600000 : recognitionResponse.errorCode, "[" + name + "] asr.finish no tts and no third: \n" + json);
                    return;
                }
                deliverResult(recognitionResponse);
            } else if (!this.finished) {
                recognitionResponse = this.thirdResult;
                deliverError(recognitionResponse == null ? 600000 : recognitionResponse.errorCode, "[" + name + "] asr.finish no tts and no third: \n" + json);
            }
        } catch (JSONException e) {
            deliverError(600000, "[" + name + "] Json params parse failed: \n" + json);
        }
    }

    /**
     * Chinese, English, Cantonese and Japanese source codes each set a pid; any other source
     * language leaves pid unset.
     */
    private Map<String, Object> buildStartParams(String from, String to) {
        String pid;
        Map<String, Object> params2 = new HashMap<>();
        Boolean.parseBoolean("false");
        if (Language.Chinese.getCode().equals(from)) {
            pid = "836";
            params2.put("pid", pid);
        } else if (Language.English.getCode().equals(from)) {
            pid = "838";
            params2.put("pid", pid);
        } else if (Language.Cantonese.getCode().equals(from)) {
            pid = "837";
            params2.put("pid", pid);
        } else if (Language.Japanese.getCode().equals(from)) {
            pid = "839";
            params2.put("pid", pid);
        }
        params2.put("decoder-server.url", "https://asr.example/v2");
        params2.put("key", "com.baidu.translate");
        params2.put("auth", false);
        // TTS output is requested only in debug mode, the same mode in which third results are
        // held for it.
        if (this.params.debug) {
            params2.put("tts", 1);
        }
        if (this.params.soundStart != 0) {
            params2.put("sound_start", Integer.valueOf(this.params.soundStart));
        }
        params2.put("dec-type", 1);
        params2.put("decoder", 0);
        params2.put("vad", "touch");
        params2.put("accept-audio-volume", false);
        Map<String, String> pamParams = new HashMap<>();
        pamParams.put("from", from);
        pamParams.put("to", to);
        pamParams.put("appid", this.params.appId);
        // The salt is the current time in milliseconds, so the signature differs on each start.
        pamParams.put("salt", String.valueOf(System.currentTimeMillis()));
        pamParams.put("cuid", DeviceIdUtil.getCuid(this.context));
        pamParams.put("imei", DeviceIdUtil.getImei(this.context));
        pamParams.put("mac", DeviceIdUtil.getMacAddress(this.context));
        pamParams.put("type", "2");
        pamParams.put("sign", signParams(pamParams));
        // The pam value is a JSON string nested inside the outer JSON object sent with asr.start.
        params2.put("decoder-server.pam", new JSONObject(pamParams).toString());
        return params2;
    }

    /**
     * partial_result is ignored unless vadEnabled, and unknown result types are dropped. A JSON
     * parse failure on the event text is reported as 600000.
     */
    private void dispatchResult(String name, String json, byte[] data, int offset, int length) {
        Logger.info("Recognizer", "[asr partial] " + name + "  " + json);
        try {
            JSONObject params2 = new JSONObject(json);
            String resultType = params2.optString("result_type");
            Logger.info("Recognizer", "[asr partial] resultType: " + resultType);
            if (this.params.vadEnabled && "partial_result".equals(resultType)) {
                handlePartialResult(params2);
            } else if ("tts_result".equals(resultType)) {
                handleTtsResult(data, offset, length);
            } else if ("third_result".equals(resultType)) {
                handleThirdResult(name, data);
            }
        } catch (JSONException e) {
            deliverError(600000, "[" + name + "] Json params parse failed:\n " + json);
        }
    }

    @Override
    protected void onStart(String from, String to) {
        // Resetting these before asr.start keeps a previous session's held result or TTS flag from
        // being judged in this one.
        this.ttsReceived = false;
        this.finished = false;
        this.thirdResult = null;
        this.currentLang = to;
        Map<String, Object> orgParams = buildStartParams(from, to);
        // Registered once per instance; onRelease clears the flag, so a start after release
        // registers again.
        if (!this.listenerRegistered) {
            this.eventManager.registerListener(this);
            this.listenerRegistered = true;
        }
        this.eventManager.send("asr.start", new JSONObject(orgParams).toString(), null, 0, 0);
    }

    @Override
    protected void onRelease() {
        // The EventManager reference is kept, so the recognizer can be started again later.
        EventManager eventManager2 = this.eventManager;
        if (eventManager2 != null) {
            eventManager2.unregisterListener(this);
            this.listenerRegistered = false;
        }
    }

    @Override
    protected void onCancel() {
        EventManager eventManager2 = this.eventManager;
        if (eventManager2 != null) {
            // Cancel and stop only send commands; any outcome comes back later through onEvent.
            eventManager2.send("asr.cancel", null, null, 0, 0);
        }
    }

    @Override
    public void onEvent(String name, String json, byte[] data, int offset, int length) {
        // Events other than asr.partial and asr.finish are ignored.
        if ("asr.partial".equals(name)) {
            dispatchResult(name, json, data, offset, length);
        } else if ("asr.finish".equals(name)) {
            handleFinish(name, json);
        }
    }

    @Override
    protected void onStop() {
        EventManager eventManager2 = this.eventManager;
        if (eventManager2 != null) {
            eventManager2.send("asr.stop", null, null, 0, 0);
        }
    }
}

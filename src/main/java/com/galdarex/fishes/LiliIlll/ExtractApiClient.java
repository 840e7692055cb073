package com.galdarex.fishes.LiliIlll;

import app.prefs.net.codec.RequestEncoder;

import LiliIlll.LIl1Lu4e28;
import LiliIlll.Llu4e28iiL_2;
import LiliIlll.Lu4e28u4e28lIIu4e28II;
import LiliIlll.iiI1;
import LiliIlll.lIIL;
import LiliIlll.liii1u4e28iu4e28i;

import com.galdarex.fishes.api.config.ApiConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class ExtractApiClient {
    private static final String BASE_URL = "https://api.backend.example/tuiwen/tts/api/";
    /**
     * Connect, read and write timeouts are each 180 seconds, so one slow request can block up to
     * three minutes per phase.
     */
    private static lIIL httpClient =
            new lIIL.LliL()
                    .ILII丨1丨(180L, TimeUnit.SECONDS)
                    .Li丨IIL1l(180L, TimeUnit.SECONDS)
                    .liii1丨i丨i(180L, TimeUnit.SECONDS)
                    .ilL1lLl丨();
    /**
     * Each client copies the base parameters once at creation; later config changes are not seen.
     */
    private final Map<String, Object> baseParams = new HashMap<>(ApiConfig.getBaseParams());
    private volatile Llu4e28iiL_2 activeCall;
    private volatile boolean cancelled;

    private String executeRequest(iiI1 request, String cmd) throws IOException {
        // Cancellation is checked before and after publishing activeCall, so a cancel racing with
        // call creation still stops this call.
        if (cancelled) throw new IOException("cancelled");
        Llu4e28iiL_2 call = httpClient.iiLl丨11LI(request);
        activeCall = call;
        if (cancelled) {
            call.cancel();
            throw new IOException("cancelled");
        }
        try (liii1u4e28iu4e28i response = call.Ll丨iiL()) {
            ExtractService.noop("http command=" + cmd + " status=" + response.Ll丨iiL());
            // Non-success status or a missing body both raise IOException carrying the status
            // code.
            if (!response.丨L() || response.iiLl丨11LI() == null) {
                throw new IOException("extraction HTTP " + response.Ll丨iiL());
            }
            return response.iiLl丨11LI().string();
        }
    }

    String sendCommand(String commandId, String commandName, String paramKey, String paramValue)
            throws IOException {
        // The same timestamp goes into both the encoded body and the URL query.
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, Object> requestBody = new HashMap<>();
        Map<String, Object> param = new HashMap<>();
        param.put(paramKey, paramValue);
        requestBody.put("cmd", commandName);
        requestBody.put("base", baseParams);
        requestBody.put("param", param);

        // The JSON is encoded together with the command id, app id and timestamp, and the result
        // is sent as the request body.
        String bodyJson = new ILiL.ILiL.iiLlu4e2811LI.Llu4e28iiL_2().LIl1L丨(requestBody);
        // 请求体 JSON 经编码后作为请求内容发送
        String auth = RequestEncoder.INSTANCE.encode(
                bodyJson,
                commandId,
                "YOUR_APP_ID",
                timestamp);

        String url = BASE_URL + "c=" + commandId + "&v=9.0&a=YOUR_APP_ID&t=" + timestamp;
        iiI1 request = new iiI1.iiLlu4e2811LI()
                .il(url)
                .I丨L1I(LIl1Lu4e28.create(Lu4e28u4e28lIIu4e28II.ilL1lLl丨("application/json"), auth))
                .LliL();
        return executeRequest(request, commandId);
    }

    /**
     * Once set, cancelled is never reset, so this client refuses all later requests.
     */
    void cancel() {
        cancelled = true;
        Llu4e28iiL_2 call = activeCall;
        if (call != null) {
            call.cancel();
        }
    }

    String fetchResult(iiI1 request) throws IOException {
        return executeRequest(request, "1053");
    }
}

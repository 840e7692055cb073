/*
 * Part of the stand-in for the request library behind http.AccountSession (which no registry serves):
 * the parameters, method and OkHttpClient of one request, and its execution through okhttp. A POST sends
 * the parameters as one JSON object (maps, lists and null values as JSON, strings as JSON strings); a GET
 * appends them as query parameters (strings as they are, anything else as JSON). The observable emits the
 * reply body as text on an I/O thread, or an error for a transport failure or a non-2xx reply.
 */
package http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

abstract class BaseRequest {
    static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final OkHttpClient DEFAULT_CLIENT = new OkHttpClient();

    final String url;
    final Map<String, Object> params = new LinkedHashMap<>();
    boolean post = true;
    boolean assemblyEnabled = true;
    OkHttpClient client;

    BaseRequest(String url) {
        this.url = url;
    }

    Request buildRequest() {
        if (post) {
            return new Request.Builder().url(url).post(RequestBody.create(GSON.toJson(params), JSON)).build();
        }
        HttpUrl parsed = HttpUrl.get(url);
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            builder.addQueryParameter(entry.getKey(), value instanceof String ? (String) value : GSON.toJson(value));
        }
        return new Request.Builder().url(builder.build()).get().build();
    }

    /** Emits the reply body once; the call is cancelled when the subscriber disposes. */
    public Observable<String> toObservable() {
        return Observable.<String>create(emitter -> {
            Call call = (client != null ? client : DEFAULT_CLIENT).newCall(buildRequest());
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                String text = body != null ? body.string() : "";
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + response.message() + ": " + text);
                }
                emitter.onNext(text);
                emitter.onComplete();
            } catch (IOException e) {
                if (!emitter.isDisposed()) emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io());
    }
}

/* Stand-in for http.RequestBuilder (the request library's request, which no registry serves): parameters, method and client; the work is in BaseRequest. */
package http;

import okhttp3.OkHttpClient;

public class RequestBuilder extends BaseRequest {
    RequestBuilder(String url) {
        super(url);
    }

    /** Whether the library's common-parameter hook may add to this request (there is none set). */
    public RequestBuilder setFlag(boolean enabled) {
        this.assemblyEnabled = enabled;
        return this;
    }

    public RequestBuilder post() {
        this.post = true;
        return this;
    }

    public RequestBuilder get() {
        this.post = false;
        return this;
    }

    public RequestBuilder client(OkHttpClient client) {
        this.client = client;
        return this;
    }

    /** A later value for the same name replaces the earlier one. */
    public RequestBuilder addParam(String name, Object value) {
        params.put(name, value);
        return this;
    }
}

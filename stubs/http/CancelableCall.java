/* Stand-in for http.CancelableCall (the request library's JSON POST call, which no registry serves): its subscription can be disposed to cancel it; the work is in BaseRequest. */
package http;

import okhttp3.OkHttpClient;

public class CancelableCall extends BaseRequest {
    CancelableCall(String url) {
        super(url);
    }

    /** Whether the library's common-parameter hook may add to this request (there is none set). */
    public CancelableCall setAssemblyEnabled(boolean enabled) {
        this.assemblyEnabled = enabled;
        return this;
    }

    public CancelableCall setClient(OkHttpClient client) {
        this.client = client;
        return this;
    }

    /** A later value for the same name replaces the earlier one. */
    public CancelableCall add(String name, Object value) {
        params.put(name, value);
        return this;
    }

    /** The parameters go as one JSON object in the body. */
    public CancelableCall asJson() {
        this.post = true;
        return this;
    }
}

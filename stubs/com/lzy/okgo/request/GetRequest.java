// Stand-in for OkGo's GetRequest, also run blocking.
package com.lzy.okgo.request;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    /** Connect timeout in milliseconds. */
    public GetRequest setConnectTimeout(long millis) {
        connectTimeout = millis;
        return this;
    }

    /** Sends the request on this thread; the caller reads and closes the response. */
    public Response execute() throws IOException {
        return client().newCall(request(null)).execute();
    }

    @Override
    RequestBody body() {
        return null;
    }
}

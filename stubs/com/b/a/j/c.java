// Stand-in for the obfuscated GET request of the com.b.a HTTP client (OkGo's GetRequest), also run blocking.
package com.b.a.j;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

public class c extends b<c> {

    public c(String url) {
        super(url);
    }

    /** Connect timeout in milliseconds. */
    public c setConnectTimeout(long millis) {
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

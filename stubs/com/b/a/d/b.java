// Stand-in for the obfuscated string converter of the com.b.a HTTP client (OkGo's StringConvert).
package com.b.a.d;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.Response;

public class b {

    public static b a() {
        return new b();
    }

    /** The response body as text; an IO failure while reading comes out unchecked. */
    public String a(Response response) {
        try {
            return response.body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

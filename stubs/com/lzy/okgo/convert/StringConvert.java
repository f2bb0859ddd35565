// Stand-in for OkGo's StringConvert.
package com.lzy.okgo.convert;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.Response;

public class StringConvert {

    public static StringConvert create() {
        return new StringConvert();
    }

    /** The response body as text; an IO failure while reading comes out unchecked. */
    public String convertSuccess(Response response) {
        try {
            return response.body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

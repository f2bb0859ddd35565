// Stand-in for the obfuscated callback base of the com.b.a HTTP client (OkGo's AbsCallback); all but b() run on the main thread.
package com.b.a.c;

import okhttp3.Response;

public abstract class a_2<T> {

    /** Before the request is sent. */
    public void a(com.b.a.j.b request) {
    }

    /** Success, with what b() made of the response. */
    public abstract void a(T t);

    /** Turns the response into the result; runs off the main thread. */
    public abstract T b(Response response) throws Exception;

    /** Failure: the server's code and message, or the HTTP status / "-1" with the failure's text. */
    public void a(Exception e, String code, String msg) {
    }

    /** After success (t set) or failure (e set, when there is one). */
    public void a(T t, Exception e) {
    }

    /** Upload progress of the request body. */
    public void a(long current, long total, float fraction, long speed) {
    }
}

// Stand-in for OkGo's AbsCallback; all but convertSuccess() run on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Before the request is sent. */
    public void onBefore(BaseRequest request) {
    }

    /** Success, with what convertSuccess() made of the response. */
    public abstract void onSuccess(T t);

    /** Turns the response into the result; runs off the main thread. */
    public abstract T convertSuccess(Response response) throws Exception;

    /** Failure: the server's code and message, or the HTTP status / "-1" with the failure's text. */
    public void onError(Exception e, String code, String msg) {
    }

    /** After success (t set) or failure (e set, when there is one). */
    public void onAfter(T t, Exception e) {
    }

    /** Upload progress of the request body. */
    public void upProgress(long current, long total, float fraction, long speed) {
    }
}

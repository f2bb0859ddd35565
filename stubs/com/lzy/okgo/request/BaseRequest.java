// Stand-in for OkGo's BaseRequest: URL, headers, tag, timeouts and the async send.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class BaseRequest<R extends BaseRequest<R>> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    private Object tag;
    // Milliseconds; 0 keeps the client's.
    long connectTimeout, readTimeout, writeTimeout;

    BaseRequest(String url) {
        this.url = url;
    }

    /** Headers of this request only; they replace common ones of the same name. */
    public R headers(HashMap<String, String> headers) {
        this.headers.putAll(headers);
        return (R) this;
    }

    /** Connect timeout in milliseconds. */
    public R connTimeOut(int millis) {
        connectTimeout = millis;
        return (R) this;
    }

    /** Write timeout in milliseconds. */
    public R writeTimeOut(int millis) {
        writeTimeout = millis;
        return (R) this;
    }

    /** Read timeout in milliseconds. */
    public R readTimeOut(int millis) {
        readTimeout = millis;
        return (R) this;
    }

    /** Tag for cancelling (OkGo.getInstance().cancelTag(tag)). */
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** The body, or null for none (GET). */
    abstract RequestBody body();

    OkHttpClient client() {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        if (connectTimeout == 0 && readTimeout == 0 && writeTimeout == 0) {
            return client;
        }
        OkHttpClient.Builder builder = client.newBuilder();
        if (connectTimeout > 0) builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        if (readTimeout > 0) builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        if (writeTimeout > 0) builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    Request request(RequestBody body) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        Map<String, String> all = new LinkedHashMap<>(OkGo.getInstance().getCommonHeaders().headers);
        all.putAll(headers);
        for (Map.Entry<String, String> header : all.entrySet()) {
            // A header whose value was never known (null) is left out.
            if (header.getValue() != null) builder.header(header.getKey(), header.getValue());
        }
        return builder.method(body == null ? "GET" : "POST", body).build();
    }

    /**
     * Sends the request; callback hears on the main thread. An HTTP 2xx reply whose body is a JSON
     * object with a "code" other than "0" is a failure with that code and "message"; other 2xx
     * replies are a success with the converted body. A cancelled call gets no callback.
     */
    public void execute(final AbsCallback callback) {
        callback.onBefore(this);
        final Call call;
        try {
            RequestBody body = body();
            call = client().newCall(request(body == null ? null : progress(body, callback)));
            OkGo.PENDING.add(call);
        } catch (RuntimeException e) {
            MAIN.post(() -> fail(callback, e, "-1", e.getMessage()));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, () -> fail(callback, e, "-1", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    IOException e = new IOException("HTTP " + response.code() + " " + response.message());
                    deliver(call, () -> fail(callback, e, String.valueOf(response.code()), response.message()));
                    return;
                }
                final Object result;
                try {
                    result = callback.convertSuccess(response);
                } catch (Exception e) {
                    deliver(call, () -> fail(callback, e, "-1", e.getMessage()));
                    return;
                }
                // OkGo passes every 2xx body to onSuccess without reading it; this check of a
                // "code" field happens only in this stub.
                if (result instanceof String) {
                    try {
                        JSONObject json = new JSONObject((String) result);
                        String code = json.optString("code", "0");
                        if (!"0".equals(code)) {
                            deliver(call, () -> fail(callback, null, code, json.optString("message")));
                            return;
                        }
                    } catch (JSONException notAnObject) {
                        // not the server's envelope: the body is passed on as it is
                    }
                }
                deliver(call, () -> {
                    callback.onSuccess(result);
                    callback.onAfter(result, null);
                });
            }
        });
    }

    private static void deliver(final Call call, final Runnable runnable) {
        MAIN.post(() -> {
            OkGo.PENDING.remove(call);
            if (!call.isCanceled()) runnable.run();
        });
    }

    private static void fail(AbsCallback callback, Exception e, String code, String msg) {
        callback.onError(e, code, msg);
        callback.onAfter(null, e);
    }

    private static RequestBody progress(final RequestBody body, final AbsCallback callback) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                final long start = System.currentTimeMillis();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long done;

                    @Override
                    public void write(Buffer source, long count) throws IOException {
                        super.write(source, count);
                        done += count;
                        final long current = done;
                        final long speed = current * 1000 / Math.max(1, System.currentTimeMillis() - start);
                        MAIN.post(() -> callback.upProgress(current, total, total > 0 ? (float) current / total : 0f, speed));
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}

package com.gartatia.chain.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpClientHelperTest {
    private HttpServer server;
    private String base;
    /**
     * Written on the server's thread and read on the test thread.
     */
    private volatile String seen;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address; the real port is read
        // back below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Notes what it got; answers code 0 to user.info or a phone number, HTTP 500 to account x,
        // an HTML page to getdcodesigned and code 35 to anything else.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body
                    + " os=" + exchange.getRequestHeaders().getFirst("os")
                    + " X-Ip=" + exchange.getRequestHeaders().containsKey("X-Ip");
            // A form body starting with account=1 is a phone number, which gets code 0 like
            // user.info.
            String reply = body.contains("user.info") || body.startsWith("account=1")
                    ? "{\"code\":\"0\",\"message\":\"ok\",\"result\":\"r\"}"
                    : exchange.getRequestURI().getPath().endsWith("getdcodesigned") ? "<html>busy</html>"
                    : "{\"code\":\"35\",\"message\":\"logged in elsewhere\"}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // account=x gets HTTP 500 whatever the body says.
            exchange.sendResponseHeaders(body.contains("account=x") ? 500 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A null session value must leave the X-Ip header out; the first test checks X-Ip=false.
        AppSession.setSessionValue(null); // the X-Ip header's value
        HttpClientHelper.initHttp(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Sends the request and waits for its callback: {body} on success, {null, code, msg} on error. */
    private String[] send(PostRequest request) throws InterruptedException {
        // Slot 0 holds the success body; slots 1 and 2 hold the error code and message.
        final String[] result = new String[3];
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s) {
                result[0] = s;
            }

            @Override
            public void onError(Exception e, String code, String msg) {
                result[1] = code;
                result[2] = msg;
            }
        });
        // Polls for up to 300 × 10 ms = 3 s, running the main looper each round because callbacks
        // are delivered there. If nothing arrives, all three slots stay null.
        for (int i = 0; i < 300 && result[0] == null && result[1] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void jsonCallGetsRawBodyOnCodeZeroAndServerCodeOtherwise() throws Exception {
        String[] ok = send(HttpClientHelper.post(base + "/ghcredit/api/gateway", "2212")
                .tag("t").upString("{\"method\":\"user.info\"}", HttpParams.MEDIA_TYPE_JSON));
        // On code 0 the callback gets the raw reply body, not a parsed result.
        assertEquals("{\"code\":\"0\",\"message\":\"ok\",\"result\":\"r\"}", ok[0]);
        // POST with the version query, the JSON type, the common headers and no null X-Ip
        assertEquals("POST /ghcredit/api/gateway?version=2.6.0 application/json; charset=utf-8"
                + " {\"method\":\"user.info\"} os=android X-Ip=false", seen);

        // HTTP 200 with code 35 must still arrive as an error carrying the server's code and
        // message.
        String[] error = send(HttpClientHelper.post(base + "/ghcredit/api/gateway", "2212")
                .upString("{\"method\":\"bill.list\"}", HttpParams.MEDIA_TYPE_JSON));
        assertNull(error[0]);
        assertEquals("35", error[1]);
        assertEquals("logged in elsewhere", error[2]);
    }

    @Test
    public void formCallSendsFieldsAndHttpFailureIsAnError() throws Exception {
        RequestParams params = new RequestParams();
        params.putStringParam("account", "13800000000");
        params.putIntParam("type", 1);
        String[] ok = send(HttpClientHelper.post(base + "/lsdk/openapi/v1/code", "2008").params(params.getStringParams()));
        assertTrue(ok[0].contains("\"result\":\"r\""));
        // seen is the failure message so a mismatch shows the whole request; startsWith allows for
        // the header part that follows the body.
        assertTrue(seen, seen.startsWith("POST /lsdk/openapi/v1/code?version=2.6.0 application/x-www-form-urlencoded account=13800000000&type=1"));

        params.putStringParam("account", "x");
        String[] error = send(HttpClientHelper.post(base + "/lsdk/openapi/v1/code", "2008").params(params.getStringParams()));
        assertNull(error[0]);
        // On an HTTP failure the status code becomes the error code.
        assertEquals("500", error[1]);
    }

    @Test
    public void versionIsAddedBesideALongerParameterNameAndAReplyThatIsNotJsonIsAFailure() throws Exception {
        // The URL already has versionCode=31; version must be appended with "&" rather than taken
        // as already present.
        send(HttpClientHelper.postWithParams(base + "/ghcredit/api/gateway?versionCode=31", new java.util.HashMap<>())
                .upString("{\"method\":\"user.info\"}", HttpParams.MEDIA_TYPE_JSON));
        assertTrue(seen, seen.startsWith("POST /ghcredit/api/gateway?versionCode=31&version=2.6.0 "));

        // Points the app's primary config at this server so the request class below sends here.
        AppSession.initPrimaryConfig("http", "127.0.0.1", server.getAddress().getPort(), "");
        final String[] failure = new String[1];
        new com.gartatia.chain.common.http.request.phone.GetDcodeRequest("t", "13800000000")
                .setCallback(new com.gartatia.chain.common.http.response.ResponseCallback<com.gartatia.chain.common.http.response.CodeResponse>() {
                    @Override
                    public void onSuccess(com.gartatia.chain.common.http.response.CodeResponse response) {
                        failure[0] = "success";
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        failure[0] = errorCode;
                    }
                });
        for (int i = 0; i < 300 && failure[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An HTML reply that is not JSON must end in onFailure with "10001".
        assertEquals("10001", failure[0]);
    }

    @Test
    public void cancelledRequestGetsNoCallback() throws Exception {
        PostRequest request = HttpClientHelper.post(base + "/ghcredit/api/gateway", "ad")
                .tag("wallet.create").upString("{\"method\":\"user.info\"}", HttpParams.MEDIA_TYPE_JSON);
        final boolean[] called = new boolean[1];
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s) {
                called[0] = true;
            }

            @Override
            public void onError(Exception e, String code, String msg) {
                called[0] = true;
            }
        });
        // The cast selects the Object tag overload. Cancelling right after execute comes before
        // any reply.
        HttpClientHelper.cancelRequest((Object) "wallet.create");
        // Long enough for a reply to have come back; the idle then delivers any callback that was
        // posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(called[0]);
    }
}

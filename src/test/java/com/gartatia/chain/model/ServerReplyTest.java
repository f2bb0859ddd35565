package com.gartatia.chain.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartatia.chain.common.util.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.ChainServer;

/**
 * The stand-in server's replies, read by the models the app reads them with.
 */
public class ServerReplyTest {

    private static final String PHONE = "13800138000";

    private final Gson gson = GsonUtils.getGson();
    private final HttpClient client = HttpClient.newHttpClient();
    private ChainServer server;

    /**
     * A new server for each test, so the first registered account is always 10001 and no code or
     * captcha state carries over between tests.
     */
    @Before
    public void setUp() throws Exception {
        // Port 0 here. Every request asks getPort() for the port in use rather than assuming one.
        server = new ChainServer(0);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String post(String path, String token, String body, String type) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + path))
                .header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofString(body));
        if (token != null) request.header("token", token);
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private String form(String path, String body) throws Exception {
        return post(path, null, body, "application/x-www-form-urlencoded");
    }

    /**
     * The body is built by concatenation, so data must already be a JSON text. It is inserted as
     * it stands, without quoting.
     */
    private String gateway(String path, String token, String method, String data) throws Exception {
        return post(path, token, "{\"method\":\"" + method + "\",\"data\":" + data + "}", "application/json");
    }

    /**
     * Logs in by password through the user endpoint, without a token. The reply's result object is
     * read as User, token included.
     */
    private User login(String password) throws Exception {
        String reply = gateway("/ghcredit/api/user", null, "user.login",
                "{\"phone\":\"" + PHONE + "\",\"code\":\"" + password + "\",\"step\":\"VALID\"}");
        return gson.fromJson(gson.fromJson(reply, JsonObject.class).get("result"), User.class);
    }

    @Test
    public void registeredUserLogsInAndAnOlderTokenIsReplaced() throws Exception {
        // Registering needs the code the server sent, so the code is requested first and then read
        // back from the server.
        form("/lsdk/openapi/v1/code", "account=" + PHONE + "&type=1");
        form("/lsdk/openapi/v1/register", "account=" + PHONE + "&password=abc123&code=" + server.getSmsCode(PHONE));

        User first = login("abc123");
        assertEquals("10001", first.getId());
        assertEquals(first.getMasterId(), first.getUserId());
        assertEquals(PHONE, first.getMobile());
        assertFalse(first.isWalletCreated());

        // A second login for the same account replaces the first token. The new token is accepted,
        // and the old one gets code 35.
        User second = login("abc123");
        String info = gateway("/ghcredit/api/gateway", second.getToken(), "user.info", "{\"masterId\":\"10001\"}");
        assertEquals(PHONE, gson.fromJson(gson.fromJson(info, JsonObject.class).get("result"), User.class).getPhone());
        String stale = gateway("/ghcredit/api/gateway", first.getToken(), "user.info", "{\"masterId\":\"10001\"}");
        assertEquals("35", gson.fromJson(stale, JsonObject.class).get("code").getAsString());
    }

    @Test
    public void smsCodeAsksForTheImageCodeOnceTheFreeOneIsUsed() throws Exception {
        String first = form("/lsdk/openapi/v1/code", "account=" + PHONE + "&type=1");
        assertEquals(0, gson.fromJson(first, SmsCodeResponse.class).getData().getStatus());

        // Only the first code request for a phone is free. Status 1 on the repeat means an image
        // code is now required.
        String again = form("/lsdk/openapi/v1/code", "account=" + PHONE + "&type=1");
        assertEquals(1, gson.fromJson(again, SmsCodeResponse.class).getData().getStatus());

        CaptchaResponse captcha = gson.fromJson(form("/lsdk/openapi/v1/gcapatcha", ""), CaptchaResponse.class);
        String uuid = captcha.getData().getUuid();
        // The uuid from the captcha reply ties the solved code to that image. With both, the
        // request goes through again with status 0.
        String solved = form("/lsdk/openapi/v1/code",
                "account=" + PHONE + "&type=1&uuid=" + uuid + "&code=" + server.getCaptchaCode(uuid));
        assertEquals(0, gson.fromJson(solved, SmsCodeResponse.class).getData().getStatus());
    }

    @Test
    public void upgradeIsOfferedOnlyBelowTheLatestVersion() throws Exception {
        server.setLatestVersion("2.7.0", "http://127.0.0.1/chain.apk", "修复问题");

        HomeData old = gson.fromJson(gateway("/ghcredit/api/user", null, "version.upgrade", "{\"appVersion\":\"2.6.0\"}"), HomeData.class);
        assertTrue(old.getData().hasNewVersion());
        assertEquals("2.7.0", old.getVersion().getVerName());
        assertEquals("http://127.0.0.1/chain.apk", old.getUpgradeInfo().getApkUrl());

        // 2.10.0 counts as newer than 2.7.0 because the parts compare as numbers (10 > 7). As
        // plain text it would sort first.
        HomeData latest = gson.fromJson(gateway("/ghcredit/api/user", null, "version.upgrade", "{\"appVersion\":\"2.10.0\"}"), HomeData.class);
        assertFalse(latest.getVersionInfo().isUpgradeAvailable());
    }
}

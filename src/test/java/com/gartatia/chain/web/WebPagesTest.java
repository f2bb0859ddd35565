package com.gartatia.chain.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseBrowserFragment;
import com.gartatia.chain.common.util.AppSession;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.event.Notification;
import com.gartatia.chain.event.NotificationCenter;
import com.gartatia.chain.home.MainActivity;
import com.gartatia.chain.model.User;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.Callable;

import server.ChainServer;

/**
 * The web pages (plain, invitation draw, mall, add bill) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private static final String PHONE = "13800138001";
    private ChainServer server;
    private String base;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new ChainServer(0);
        server.start();
        AppSession.initPrimaryConfig("http", "127.0.0.1", server.getPort(), "");
        base = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private String post(String path, String body, String type) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + path))
                .header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    private User logIn() throws Exception {
        String form = "application/x-www-form-urlencoded";
        post("/lsdk/openapi/v1/code", "account=" + PHONE + "&type=1", form);
        post("/lsdk/openapi/v1/register", "account=" + PHONE + "&password=abc123&code=" + server.getSmsCode(PHONE), form);
        String reply = post("/ghcredit/api/user", "{\"method\":\"user.login\",\"data\":{\"phone\":\"" + PHONE
                + "\",\"code\":\"abc123\",\"step\":\"VALID\"}}", "application/json");
        User user = GsonUtils.getGson().fromJson(GsonUtils.getGson().fromJson(reply, JsonObject.class).get("result"), User.class);
        UserManager.getInstance().setUser(user);
        AppUtils.putPreference(ApplicationLike.context, "s_xyb51_token", user.getToken());
        AppUtils.putPreference(ApplicationLike.context, "s_xyb51_id", user.getUserId());
        HttpClientHelper.addHttpParam("token", user.getToken());
        return user;
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** The app's toasts show their text in a layout of their own. */
    static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_content)).getText().toString();
    }

    private static Fragment top(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens the page the way the app adds a page over the main screen. */
    private <T extends BaseBrowserFragment> T open(T page) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        // The home page is added 100 ms after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        NotificationCenter.getInstance().post2(new Notification("add fragment", page));
        await(() -> top(activity) == page && page.getView() != null);
        return page;
    }

    private static WebView webView(BaseBrowserFragment page) {
        return (WebView) ((X5WebView) page.getView().findViewById(R.id.browser_web_view)).getView();
    }

    private static String lastUrl(BaseBrowserFragment page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    @Test
    public void webActivityShowsTheUrlAndTitleOfItsExtras() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, new Intent()
                .putExtra("url", base + "/h5/page/registAgree").putExtra("page title", "协议")).setup().get();
        BaseBrowserFragment page = (BaseBrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(base + "/h5/page/registAgree", lastUrl(page));
        assertEquals("协议", ((TextView) page.getView().findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void invitePageLoadsTheDrawForTheUserAndItsShareEndsInFailure() throws Exception {
        User user = logIn();
        final LuckBrowserFragment page = open(new LuckBrowserFragment());
        assertEquals(base + "/h5/page/award?masterId=" + user.getUserId(), lastUrl(page));
        await(() -> page.shareInfo != null);
        assertTrue(page.shareInfo.getLink().endsWith("ZcxqInvitePage?masterId=" + user.getUserId()));

        Object bridge = shadowOf(webView(page)).getJavascriptInterface("RepayPlanCalendar");
        bridge.getClass().getMethod("toast", String.class).invoke(bridge, "已抽奖");
        await(() -> "已抽奖".equals(toastText()));

        page.getView().findViewById(R.id.header_share).performClick();
        android.app.FragmentManager manager = page.getActivity().getFragmentManager();
        manager.executePendingTransactions();
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag("share_dialog");
        dialog.getDialog().findViewById(R.id.share_wechat_iv).performClick();
        String failed = page.getString(R.string.ssdk_oks_share_failed);
        await(() -> failed.equals(toastText()));
    }

    @Test
    public void mallPageReloadsOnTheRefreshBroadcast() throws Exception {
        final MallBrowserFragment page = open(new MallBrowserFragment());
        assertEquals(base + "/bcpm/page/mall", lastUrl(page));
        page.loadUrl("about:blank");
        LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(new Intent("repay_plan_browserneed_get_data"));
        await(() -> (base + "/bcpm/page/mall").equals(lastUrl(page)));
    }

    @Test
    public void addBillPageLoadsTheServersUrlForTheUser() throws Exception {
        User user = logIn();
        final MoXieWebFragment page = open(new MoXieWebFragment());
        await(() -> lastUrl(page) != null);
        assertTrue(lastUrl(page).startsWith(base + "/h5/page/addBill?masterId=" + user.getUserId()));
        assertTrue(lastUrl(page).endsWith("?masterId=" + user.getUserId()));
    }

    @Test
    public void addBillPageWithoutAUrlSaysSoAndGoesBack() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        final Fragment home = top(activity);
        NotificationCenter.getInstance().post2(new Notification("add fragment", new MoXieWebFragment()));
        await(() -> "网络服务异常，请稍后再试！".equals(toastText()));
        await(() -> top(activity) == home);
    }
}

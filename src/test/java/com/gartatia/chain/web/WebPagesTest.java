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
import com.gartatia.chain.common.ui.CommonEditText;
import com.gartatia.chain.common.util.AppSession;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.home.MainActivity;
import com.gartatia.chain.home.NotifyActivity;
import com.gartatia.chain.login.LoginActivity;
import com.gartatia.chain.model.ActivityOpenEntity;
import com.gartatia.chain.model.User;
import com.gartatia.chain.other.MyMoneyFragment;
import com.gartatia.chain.other.MyPropertyFragment;
import com.gartatia.chain.other.safe.ModifyPhoneFragment;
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
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.Callable;

import server.ChainServer;

/**
 * The pages a tapped notification opens through the app's router (invitation draw, mall, add bill,
 * wallet, assets, about us) and the plain web page, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * One fixed phone serves both the HTTP login and the number the wallet page is checked to
     * show.
     */
    private static final String PHONE = "13800138001";
    private ChainServer server;
    private String base;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The port is read back after start, so base and the app's config both follow whatever
        // port the server bound.
        server = new ChainServer(0);
        server.start();
        AppSession.initPrimaryConfig("http", "127.0.0.1", server.getPort(), "");
        base = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void tearDown() {
        // Only tests that open MainActivity set controller; the WebActivity test leaves it null.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private String post(String path, String body, String type) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + path))
                .header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofString(body)).build();
        // The body comes back whatever the status code.
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    private String get(String url) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Registers and logs in PHONE over plain HTTP, then puts the session into the app: user,
     * stored token and id, and the token header on later requests.
     */
    private User logIn() throws Exception {
        String form = "application/x-www-form-urlencoded";
        // The code request must come first, because register reads back the SMS code the server
        // issued for PHONE.
        post("/lsdk/openapi/v1/code", "account=" + PHONE + "&type=1", form);
        post("/lsdk/openapi/v1/register", "account=" + PHONE + "&password=abc123&code=" + server.getSmsCode(PHONE), form);
        String reply = post("/ghcredit/api/user", "{\"method\":\"user.login\",\"data\":{\"phone\":\"" + PHONE
                + "\",\"code\":\"abc123\",\"step\":\"VALID\"}}", "application/json");
        // The user sits under the reply's result member.
        User user = GsonUtils.getGson().fromJson(GsonUtils.getGson().fromJson(reply, JsonObject.class).get("result"), User.class);
        UserManager.getInstance().setUser(user);
        AppUtils.putPreference(ApplicationLike.context, "s_xyb51_token", user.getToken());
        AppUtils.putPreference(ApplicationLike.context, "s_xyb51_id", user.getUserId());
        HttpClientHelper.addCommonHeader("token", user.getToken());
        return user;
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Each round runs posted main-thread work and gives other threads 20 ms, up to 200 rounds
        // (about 4 s of sleep); the final check fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** The app's toasts show their text in a layout of their own. */
    static String toastText() {
        // Only the latest toast counts; null until one has been shown.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_content)).getText().toString();
    }

    private static Fragment top(MainActivity activity) {
        // Committed transactions run first, or a fragment added just now would not be found yet.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The app's start from a tapped notification: NotifyActivity hands its launch entity on to MainActivity. */
    public static ActivityController<MainActivity> tapNotification(String action, boolean needLogin) {
        ActivityOpenEntity entity = new ActivityOpenEntity();
        entity.setOpenType("2");
        entity.setOpenParams(action);
        entity.setNeedLogin(needLogin);
        ActivityController<NotifyActivity> tap = Robolectric.buildActivity(NotifyActivity.class, new Intent().putExtra("intent_launch_data", entity)).setup();
        // Under Robolectric NotifyActivity's start of MainActivity is only recorded, so its intent
        // is taken and MainActivity built from it here.
        Intent main = shadowOf(tap.get()).getNextStartedActivity();
        tap.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** The page a notification of this action opens over the main screen. */
    private <T extends Fragment> T open(String action, Class<T> type) throws Exception {
        controller = tapNotification(action, false);
        // A fragment can sit in the container before its view exists, and callers read its views.
        await(() -> type.isInstance(top(controller.get())) && top(controller.get()).getView() != null);
        return type.cast(top(controller.get()));
    }

    private static WebView webView(BaseBrowserFragment page) {
        // The shadow that records loads belongs to the platform WebView inside the X5WebView.
        return (WebView) ((X5WebView) page.getView().findViewById(R.id.browser_web_view)).getView();
    }

    private static String lastUrl(BaseBrowserFragment page) {
        // Null until the page has loaded any URL.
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
        final LuckBrowserFragment page = open("10", LuckBrowserFragment.class);
        assertEquals(base + "/h5/page/award?masterId=" + user.getUserId(), lastUrl(page));
        // shareInfo is set later than the page opens, so it is waited for.
        await(() -> page.shareInfo != null);
        assertTrue(page.shareInfo.getLink().endsWith("ZcxqInvitePage?masterId=" + user.getUserId()));

        // The script bridge is found by the name it was added under and called by reflection, as
        // page script would call it by name.
        Object bridge = shadowOf(webView(page)).getJavascriptInterface("RepayPlanCalendar");
        bridge.getClass().getMethod("toast", String.class).invoke(bridge, "已抽奖");
        await(() -> "已抽奖".equals(toastText()));

        page.getView().findViewById(R.id.header_share).performClick();
        // The share dialog lives in the platform fragment manager, not the support one; pending
        // transactions run first so its tag can be found.
        android.app.FragmentManager manager = page.getActivity().getFragmentManager();
        manager.executePendingTransactions();
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag("share_dialog");
        // The Platform stub answers every share with onError, so WeChat ends in the failed-share
        // toast.
        dialog.getDialog().findViewById(R.id.share_wechat_iv).performClick();
        String failed = page.getString(R.string.ssdk_oks_share_failed);
        await(() -> failed.equals(toastText()));
    }

    @Test
    public void mallPageReloadsOnTheRefreshBroadcast() throws Exception {
        final MallBrowserFragment page = open("11", MallBrowserFragment.class);
        assertEquals(base + "/bcpm/page/mall", lastUrl(page));
        // Clearing first makes the later match prove a reload rather than the first load.
        page.loadUrl("about:blank");
        LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(new Intent("repay_plan_browserneed_get_data"));
        await(() -> (base + "/bcpm/page/mall").equals(lastUrl(page)));
    }

    @Test
    public void addBillPageLoadsTheServersUrlForTheUser() throws Exception {
        User user = logIn();
        final MoXieWebFragment page = open("12", MoXieWebFragment.class);
        // The URL may load later than the page opens, so any load is waited for before the exact
        // match.
        await(() -> lastUrl(page) != null);
        assertEquals(base + "/h5/page/addBill?masterId=" + user.getUserId(), lastUrl(page));
        // Fetching it directly checks that the server serves a page at that URL.
        assertTrue(get(lastUrl(page)).contains("卡号后四位"));
    }

    @Test
    public void addBillPageWithoutAUrlSaysSoAndGoesBack() throws Exception {
        // Unlike the test above, no one is logged in here.
        controller = tapNotification("12", false);
        await(() -> "网络服务异常，请稍后再试！".equals(toastText()));
        await(() -> !(top(controller.get()) instanceof MoXieWebFragment));
    }

    @Test
    public void walletWaitsBehindTheLoginThenIsCreatedWithAPassword() throws Exception {
        controller = tapNotification("13", true);
        MainActivity activity = controller.get();
        // With needLogin, MainActivity first starts LoginActivity for a result.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login happens over HTTP instead of through LoginActivity; the RESULT_OK below then
        // lets the wallet open.
        logIn();
        shadowOf(activity).receiveResult(login, android.app.Activity.RESULT_OK, new Intent());
        await(() -> top(activity) instanceof MyMoneyFragment && top(activity).getView() != null);
        android.view.View view = top(activity).getView();
        assertEquals(PHONE, ((TextView) view.findViewById(R.id.tv_phone)).getText().toString());

        ((CommonEditText) view.findViewById(R.id.edt_psw)).setText("12345");
        ((CommonEditText) view.findViewById(R.id.edt_psw_again)).setText("12345");
        view.findViewById(R.id.create_button).performClick();
        // No await: the five-character password is turned away at once on the click.
        assertEquals("密码长度必须在6-12位", toastText());
        ((CommonEditText) view.findViewById(R.id.edt_psw)).setText("pass12");
        ((CommonEditText) view.findViewById(R.id.edt_psw_again)).setText("pass12");
        view.findViewById(R.id.create_button).performClick();
        await(() -> "钱包创建成功".equals(toastText()));
        // The address fills in later than the click, so it too is waited for.
        await(() -> ((TextView) view.findViewById(R.id.tv_address)).getText().toString().startsWith("0x"));
        assertEquals("0.00", ((TextView) view.findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void assetsPageOpensWithItsTitle() throws Exception {
        MyPropertyFragment page = open("14", MyPropertyFragment.class);
        assertEquals("我的资产", ((TextView) page.getView().findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void aboutUsPageLoadsTheServersPageWithTheVersion() throws Exception {
        ModifyPhoneFragment page = open("16", ModifyPhoneFragment.class);
        assertEquals(base + "/h5/page/aboutUs?version=V2.6.0", lastUrl(page));
        assertTrue(get(lastUrl(page)).contains("版本 V2.6.0"));
    }
}

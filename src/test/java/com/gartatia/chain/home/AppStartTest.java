package com.gartatia.chain.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.gartatia.chain.App;
import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.H5.WebViewFragment;
import com.gartatia.chain.R;
import com.gartatia.chain.common.http.parser.UserParser;
import com.gartatia.chain.common.util.AccountRetriever;
import com.gartatia.chain.common.util.AppInfo;
import com.gartatia.chain.common.util.AppUtils;
import com.tencent.smtt.sdk.WebView;

import com.gartatia.chain.login.LoginActivity;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.ChainServer;

/**
 * The app's start against the stand-in server on the app's dev_port: the Application, the splash,
 * the main screen in both audit settings, the version check and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * One server for the whole class on the fixed port 8360 the app's dev config calls; state set
     * by one test stays for the next.
     */
    private static ChainServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ChainServer(8360);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Up to 200 rounds: each advances the main looper 20 ms and sleeps 20 ms so network threads
     * can progress, about 4 s in all. The final assertTrue fails the test if the condition never
     * held.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** The splash (the guide already seen) as the launcher opens it, 2 s later the main screen. */
    private MainActivity launch() throws Exception {
        ApplicationLike.setForeground(false); // a cold start; an earlier test's screen may have set it
        // Storing the current version code marks the guide as seen, so the splash goes straight to
        // the main screen.
        AppUtils.putPreference(ApplicationLike.context, "s version code", AppInfo.getVersionCode());
        FirstActivity splash = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Nothing is started at 1.9 s, but something is at 2.1 s, which pins the splash delay
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The account load the splash began must end before the main screen is built from its
        // intent.
        await(() -> !AccountRetriever.isLoading);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void backDuringTheSplashLeavesWithoutOpeningTheMainScreen() throws Exception {
        AppUtils.putPreference(ApplicationLike.context, "s version code", AppInfo.getVersionCode());
        ActivityController<FirstActivity> splash = Robolectric.buildActivity(FirstActivity.class).setup();
        // Back, then a full teardown, then idling past 2.1 s shows that the delayed start is
        // dropped with the splash.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    private static WebViewFragment tabs(MainActivity main) {
        return (WebViewFragment) main.getSupportFragmentManager().findFragmentByTag("WebViewFragment");
    }

    private static String pageUrl(WebViewFragment tabs) {
        // Empty rather than null before the browser fragment or its view exists, so callers'
        // startsWith checks simply fail and are retried.
        if (tabs.browserFragment == null || tabs.browserFragment.getView() == null) return "";
        String url = ((WebView) tabs.browserFragment.getView().findViewById(R.id.browser_web_view)).getUrl();
        return url == null ? "" : url;
    }

    @Test
    public void startShowsTheHomeWebPageThenTheMineTabsPage() throws Exception {
        server.setAuditing(false);
        await(() -> ApplicationLike.context != null);
        // The app's own bootstart may have read the flag an earlier test left on.
        ((App) RuntimeEnvironment.getApplication()).loadBootConfig();
        await(() -> !App.isAuditing);
        // A banner cache cut short is dropped at the start instead of stopping it.
        java.io.File banner = new java.io.File(ApplicationLike.context.getFilesDir(), "banner");
        // Truncated JSON that cannot be parsed.
        java.nio.file.Files.write(banner.toPath(), "{\"bannerList\":[".getBytes());
        MainActivity main = launch();
        assertFalse(banner.exists());
        // The main screen registers the app with WeChat; with no WeChat installed the SDK refuses.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("register app failed")));
        WebViewFragment tabs = tabs(main);
        // Only a prefix is checked because the URL carries further query values.
        await(() -> pageUrl(tabs).startsWith("http://127.0.0.1:8360/asset/#/homepage?device=android"));

        main.findViewById(R.id.tab_mine_tv).performClick();
        await(() -> pageUrl(tabs).startsWith("http://127.0.0.1:8360/asset/#/minePage?device=android"));

        // The bars are translucent, so the tint view the app adds shows its main colour.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The tint view is taken to be the last child of the decor view.
        View tint = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(main.getResources().getColor(R.color.color_main_color), ((ColorDrawable) tint.getBackground()).getColor());
    }

    @Test
    public void serverErrorDuringTheSplashShowsItsDialogAndThenTheLogin() throws Exception {
        server.setAuditing(false);
        // A number no other test registers, so this account's token is changed only here.
        String phone = "13800138009";
        // Requests an SMS code, then registers with the code the server recorded; parseUser stores
        // the user and token in the app.
        post("/lsdk/openapi/v1/code", "account=" + phone + "&type=1", "application/x-www-form-urlencoded");
        UserParser.parseUser(post("/lsdk/openapi/v1/register", "account=" + phone + "&password=abc123&code="
                + server.getSmsCode(phone), "application/x-www-form-urlencoded"));
        // Runs the app's start again so it picks up the stored user.
        RuntimeEnvironment.getApplication().onCreate();
        // Another login replaces the token the app holds, so the splash's user load gets "35".
        post("/ghcredit/api/user", "{\"method\":\"user.login\",\"data\":{\"phone\":\"" + phone
                + "\",\"code\":\"abc123\",\"step\":\"VALID\"}}", "application/json");
        MainActivity main = launch();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您的账号已在其他设备登录，请重新登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message)).getText().toString());
        assertFalse(AppUtils.isLoggedIn());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
        // Drops any other started activities until LoginActivity is next; true only once it is.
        await(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            if (next == null || LoginActivity.class.getName().equals(next.getComponent().getClassName())) return next != null;
            shadowOf(main).getNextStartedActivity();
            return false;
        });
    }

    /**
     * Posts to the server directly, outside the app's HTTP stack; the body is returned whatever
     * the status.
     */
    private static String post(String path, String body, String type) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:8360" + path))
                .header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    public void auditFlagFromBootstartShowsTheNativeBillList() throws Exception {
        // With auditing on, bootstart sets App.isAuditing and the main screen shows the native
        // bill list instead of the web page.
        server.setAuditing(true);
        ((App) RuntimeEnvironment.getApplication()).loadBootConfig();
        await(() -> App.isAuditing);
        MainActivity main = launch();
        await(() -> {
            Fragment bills = tabs(main).getChildFragmentManager().findFragmentByTag("MyBillHomeFragment");
            return bills != null && bills.isVisible();
        });

        // Back with no web page: the first press asks, the second one leaves.
        main.onBackPressed();
        assertEquals("再按一次退出资产星球", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdateDialog() throws Exception {
        server.setAuditing(false);
        // 9.0.0 is newer than the app's 2.6.0, which the update check must report.
        server.setLatestVersion("9.0.0", "http://127.0.0.1:8360/app.apk", "修复问题");
        try {
            launch();
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("最新版本9.0.0", ((TextView) dialog.findViewById(R.id.notify_dialog_title)).getText().toString());
            assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.notify_dialog_message)).getText().toString());
        } finally {
            // Restores the server's version so later tests on the shared server show no update
            // dialog.
            server.setLatestVersion("2.6.0", "", "");
        }
    }
}

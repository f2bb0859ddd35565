package com.gartatia.chain.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartatia.chain.App;
import com.gartatia.chain.R;
import com.gartatia.chain.common.http.parser.UserParser;
import com.gartatia.chain.login.LoginActivity;
import com.gartatia.chain.web.WebActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.ChainServer;

/**
 * The native home screens (audit on) from the app's start against the stand-in server on the
 * app's dev_port: bill list, demo card, add bill, bill row taps, asset vault, tab numbering.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * Separate users for the bill tests and the vault tests; only BILLS gets cards, so the vault
     * shows 0 bills.
     */
    private static final String BILLS = "13800138001";
    private static final String VAULT = "13800138002";
    /**
     * Must match the port the server starts on and the app's dev config.
     */
    private static final String BASE = "http://127.0.0.1:8360";
    private static ChainServer server;
    private static String billsReply;
    private static String vaultReply;

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ChainServer(8360);
        // Set before the app starts, because start() waits for App.isAuditing.
        server.setAuditing(true);
        server.start();
        billsReply = register(BILLS);
        vaultReply = register(VAULT);
        // The add-bill page takes the masterId and token from the register reply.
        String page = "/h5/page/addBill?masterId=" + result(billsReply, "masterId") + "&token=" + result(billsReply, "token");
        // First card: repayAmount 100, limit 5000, autoRepay 1. The second below has repayAmount 0
        // and no autoRepay, which shows "本期无需还款".
        post(page, "bankName=" + enc("招行") + "&cardType=" + enc("信用卡") + "&holderName=" + enc("李*") + "&cardNumberTail=1234"
                + "&repayDay=5&repayAmount=100&creditLimit=5000&autoRepay=1");
        post(page, "bankName=" + enc("建行") + "&cardType=" + enc("信用卡") + "&holderName=" + enc("李*") + "&cardNumberTail=5678"
                + "&repayDay=20&repayAmount=0&creditLimit=9000");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeMain() {
        // Lets pending work finish before the activity is torn down.
        settle(300);
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void loggedInUserSeesBillsAndAddBillOpensTheServersPage() throws Exception {
        start(billsReply);
        waitUntil(() -> shown("招行信用卡") != null);

        assertNotNull(shown("李* 1234"));
        assertNotNull(shown("建行信用卡"));
        assertNotNull(shown("本期无需还款"));
        // shown() matches the whole text, so one TextView must hold exactly this fragment.
        assertNotNull(shown("天内还款"));
        assertNotNull(shown("5000"));

        shown(R.id.tv_add_bill).performClick();
        Intent page = startedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("添加信息", page.getStringExtra("page title"));
        assertTrue(page.getStringExtra("url").startsWith(BASE + "/h5/page/addBill?masterId=" + result(billsReply, "masterId")));
    }

    @Test
    public void afterLogoutTheDemoCardInABillsRowShowsTheBankIcon() throws Exception {
        start(billsReply);
        waitUntil(() -> shown("招行信用卡") != null);

        main.findViewById(R.id.tab_mine_tv).performClick();
        settle(100);
        // Logs out through the confirm dialog and returns to the bill tab; the broadcast reloads
        // the list, which then shows the demo card.
        shown(R.id.user_center_fragment_login_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
        main.findViewById(R.id.tab_1_tv).performClick();
        broadcast(new Intent("bill_list_need_get_data"));
        waitUntil(() -> shown("工行信用卡") != null);

        ImageView logo = (ImageView) row("工行信用卡").findViewById(R.id.image_main);
        // The demo card's logo must come from the generic bank drawable.
        assertEquals(R.drawable.xyb_ic_bank, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void billRowTapOpensTheWalletOrTheAddPage() throws Exception {
        start(billsReply);
        waitUntil(() -> shown("招行信用卡") != null);

        // The two seeded cards differ in autoRepay and repay amount; the first must open the
        // wallet and the second the add-bill page.
        row("招行信用卡").performClick();
        Intent wallet = startedActivity();
        assertEquals(WebActivity.class.getName(), wallet.getComponent().getClassName());
        assertTrue(wallet.getStringExtra("url").startsWith(BASE + "/h5/page/wallet?masterId=" + result(billsReply, "masterId")));

        row("建行信用卡").performClick();
        Intent add = startedActivity();
        assertEquals("添加信息", add.getStringExtra("page title"));
        assertTrue(add.getStringExtra("url").startsWith(BASE + "/h5/page/addBill?"));
    }

    @Test
    public void withoutUserTheDemoCardShowsAndAddBillAsksForLogin() throws Exception {
        // null stores no user before the start.
        start(null);
        waitUntil(() -> shown("工行信用卡") != null);

        assertNotNull(shown("张*某 6789"));
        assertNotNull(shown(R.id.iv_demo));

        shown(R.id.tv_add_bill).performClick();
        assertEquals(LoginActivity.class.getName(), startedActivity().getComponent().getClassName());
    }

    @Test
    public void assetVaultShowsTipsAndPointsAndGetAssetsCreatesTheWallet() throws Exception {
        // Set before the start so the vault loads 120 points once the wallet exists.
        server.setPoints(VAULT, 120);
        start(vaultReply);
        // JUMP_PAGE with tab 1 selects the asset vault.
        broadcast(new Intent("JUMP_PAGE").putExtra("tab", 1));
        waitUntil(() -> shown(R.id.tv_get_assets) != null && shown("已导入0张账单") != null);

        assertEquals("已导入0张账单", ((TextView) shown(R.id.tv_import_tip)).getText().toString());
        assertEquals("邀请码 " + result(vaultReply, "masterId"), ((TextView) shown(R.id.tv_invate_tip)).getText().toString());
        // Points stay masked until the wallet is created; after the reload below the number shows
        // and the get-assets button is gone.
        assertEquals("******", ((TextView) shown(R.id.tv_point)).getText().toString());

        shown(R.id.tv_get_assets).performClick();
        Intent wallet = startedActivity();
        assertTrue(wallet.getStringExtra("url").startsWith(BASE + "/h5/page/wallet?masterId=" + result(vaultReply, "masterId")));

        broadcast(new Intent("group_list_need_get_data"));
        waitUntil(() -> shown("120") != null);
        assertEquals("120", ((TextView) shown(R.id.tv_point)).getText().toString());
        assertNull(shown(R.id.tv_get_assets));
    }

    @Test
    public void assetVaultOpensImportAndInvitePages() throws Exception {
        start(vaultReply);
        // This broadcast names its extra "tabIndex", while JUMP_PAGE uses "tab"; both select the
        // vault with 1.
        broadcast(new Intent("receiver_mainactivity_change_tab").putExtra("tabIndex", 1));
        waitUntil(() -> shown("已导入0张账单") != null);

        shown(R.id.item_import).performClick();
        Intent add = startedActivity();
        assertEquals("添加信息", add.getStringExtra("page title"));
        assertTrue(add.getStringExtra("url").startsWith(BASE + "/h5/page/addBill?masterId=" + result(vaultReply, "masterId")));

        shown(R.id.item_invite).performClick();
        Intent invite = startedActivity();
        assertEquals("邀请好友", invite.getStringExtra("page title"));
        // Compared exactly, since the invite URL carries only masterId and token.
        assertEquals(BASE + "/ghcredit/#/ZcxqInvitePage?masterId=" + result(vaultReply, "masterId")
                + "&token=" + result(vaultReply, "token"), invite.getStringExtra("url"));
    }

    @Test
    public void eachTabShowsItsScreen() throws Exception {
        start(null);
        main.findViewById(R.id.tab_mine_tv).performClick();
        settle(100);
        assertTrue(tab(MeFragment.class).isVisible());

        broadcast(new Intent("JUMP_PAGE").putExtra("tab", 2));
        assertTrue(tab(CompensatoryHomeFragment.class).isVisible());
        // Tab 2 is the web page tab; its URL is compared in full.
        assertEquals("http://127.0.0.1:8360/asset/#/zcbkPage?device=android&mei=&version=2.6.0&channel=local",
                ((com.tencent.smtt.sdk.WebView) tab(CompensatoryHomeFragment.class).getView().findViewById(R.id.loan_container)).getUrl());
        assertTrue(!tab(MeFragment.class).isVisible());

        broadcast(new Intent("receiver_mainactivity_change_tab").putExtra("tabIndex", 1));
        assertTrue(tab(CoinHomeFragment.class).isVisible());

        main.findViewById(R.id.tab_1_tv).performClick();
        settle(100);
        assertTrue(tab(MyBillHomeFragment.class).isVisible());
    }

    // ---------------------------------------------------------------- the app's start

    /** Stores the user from a login reply (or none), runs the app's start again, opens MainActivity. */
    private void start(String loginReply) throws Exception {
        if (loginReply != null) UserParser.parseUser(loginReply);
        RuntimeEnvironment.getApplication().onCreate();
        // Waits for the start to read the audit flag the server was given at class start.
        waitUntil(() -> App.isAuditing);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        settle(100);
        // Drains anything the start opened, so startedActivity() returns only activities opened by
        // the test's taps.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    private Fragment tab(Class<? extends Fragment> type) {
        // Tab fragments are tagged with their simple class name.
        return main.webViewFragment.getChildFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        // 600 ms lets the reload the broadcast triggers go over the network and reach the screen.
        settle(600);
    }

    private Intent startedActivity() throws Exception {
        final Intent[] started = {null};
        // The assignment inside the condition keeps the intent once one appears.
        waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 250 × 20 ms = 5 s. Unlike AppStartTest.await it asserts nothing; the caller's next
        // check fails instead.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            settle(20);
        }
    }

    private static void settle(long millis) {
        // Steps of 20 ms: a real sleep so network threads can progress, then 20 ms of main-looper
        // time. For example, settle(100) runs 5 rounds.
        for (long t = 0; t < millis; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    // ---------------------------------------------------------------- views on screen

    private View shown(String text) {
        return find(laidOut(), text, 0);
    }

    private View shown(int id) {
        return find(laidOut(), null, id);
    }

    private View row(String bank) {
        // Walks up from the text to its row; the text must be shown inside a vg_item view, or this
        // throws.
        View view = shown(bank);
        while (view.getId() != R.id.vg_item) view = (View) view.getParent();
        return view;
    }

    private View laidOut() {
        View root = main.getWindow().getDecorView();
        // Measures and lays out at 480 × 3000 px so views built during layout exist, and the tall
        // height lets every row fit.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 3000);
        return root;
    }

    private static View find(View view, String text, int id) {
        // A view that is not VISIBLE hides its whole subtree, so a gone button comes back null.
        if (view.getVisibility() != View.VISIBLE) return null;
        // An id of 0 means match by full text; the search is depth-first and the first match wins.
        if (id != 0 ? view.getId() == id
                : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, id);
                if (found != null) return found;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- server set-up over HTTP

    private static String register(String phone) throws Exception {
        post("/lsdk/openapi/v1/code", "account=" + phone + "&type=1");
        return post("/lsdk/openapi/v1/register", "account=" + phone + "&password=abc123&code=" + server.getSmsCode(phone));
    }

    private static String result(String reply, String key) {
        JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
        // Reads a field of the reply's "result" object as a string.
        return json.getAsJsonObject("result").get(key).getAsString();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Posts a form body and returns the whole reply ("\\A" reads everything at once), or "" when
     * it is empty. getInputStream throws on an HTTP error status.
     */
    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }
}

package com.gartatia.chain.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatia.chain.App;
import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;
import com.gartatia.chain.common.ui.CommonEditText;
import com.gartatia.chain.common.util.AppSession;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.home.MainActivity;
import com.gartatia.chain.home.MeFragment;
import com.gartatia.chain.login.ForgetPassFragment;
import com.gartatia.chain.login.LoginActivity;
import com.gartatia.chain.other.safe.ChangePhoneFragment;
import com.gartatia.chain.other.safe.SafeActivity;
import com.gartatia.chain.web.WebActivity;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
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
import org.robolectric.shadows.ShadowToast;

import server.ChainServer;

/**
 * The Me page (audit mode: the mine tab of MainActivity) and what it opens: login, wallet,
 * feedback, security and change phone, More, About, version check, the developer host switch and
 * logout, against the stand-in server on the app's dev_port.
 */
@RunWith(RobolectricTestRunner.class)
public class MePageTest {

    private static final String PASSWORD = "abc123";
    /**
     * One server serves the whole class on 8360, the app's dev_port, so the app's own requests
     * reach it. Accounts, feedback and the latest version carry across tests.
     */
    private static ChainServer server;
    /**
     * Raised for every new phone, so each test registers an account the shared server has not
     * seen.
     */
    private static int accounts = 0;

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ChainServer(8360);
        // Audit mode puts the Me page on MainActivity's mine tab, and openMe waits until the app
        // has picked it up.
        server.setAuditing(true);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() {
        // A test that already destroyed the controller sets it to null.
        if (controller != null) controller.pause().stop().destroy();
        // UserManager outlives the test, so the user is cleared here or the next test would start
        // logged in.
        UserManager.getInstance().setUser(null);
    }

    // ------------------------------------------------------------------ helpers

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 250 times at 20 ms, about 5 seconds. Server replies arrive on other threads,
        // and their callbacks only run when the main looper is idled.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last idle before the assert lets a reply that arrived during the final sleep be
        // delivered.
        ShadowLooper.idleMainLooper();
        assertTrue(condition.call());
    }

    private static void awaitToast(int resId) throws Exception {
        awaitToast(RuntimeEnvironment.getApplication().getString(resId));
    }

    private static void awaitToast(String text) throws Exception {
        // The same 5-second poll, but it only looks at the latest toast. An earlier toast with the
        // same text passes at once unless ShadowToast is reset first.
        for (int i = 0; i < 250 && !text.equals(toastText()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(text, toastText());
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // Plain toasts carry their text directly. The app's own toasts carry it in tv_content of
        // their view.
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.tv_content)).getText().toString();
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        return view instanceof CommonEditText ? ((CommonEditText) view).getText() : ((TextView) view).getText().toString();
    }

    private static void type(View root, int id, String text) {
        View view = root.findViewById(id);
        if (view instanceof CommonEditText) ((CommonEditText) view).setText(text);
        else ((EditText) view).setText(text);
    }

    private static String post(String path, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + path))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** A new account on the server, as its register page makes one. */
    private static String newAccount() throws Exception {
        // 1380013 plus a four-digit counter gives 11 digits, e.g. 13800130001 for the first
        // account. Past 9999 the number grows longer.
        String phone = "1380013" + String.format("%04d", ++accounts);
        post("/lsdk/openapi/v1/code", "account=" + phone + "&type=1");
        post("/lsdk/openapi/v1/register", "account=" + phone + "&password=" + PASSWORD + "&code=" + server.getSmsCode(phone));
        return phone;
    }

    /** The app's start with the server's audit flag on, then the mine tab. */
    private MeFragment openMe() throws Exception {
        await(() -> App.isAuditing);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tab_mine_tv).performClick();
        await(() -> me() != null && me().getView() != null && me().isVisible());
        return me();
    }

    private MeFragment me() {
        // The Me page is a child of webViewFragment, not of the activity's own fragment manager.
        for (Fragment f : main.webViewFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof MeFragment) return (MeFragment) f;
        }
        return null;
    }

    private View meView() {
        return me().getView();
    }

    /** The page pushed on MainActivity's container. */
    private Fragment top() {
        // Fragment commits are queued, so they are executed first to let a page that was just
        // pushed be found.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens the activity MainActivity started (pausing MainActivity first, as Android does). */
    private <T extends Activity> ActivityController<T> started(Class<T> type, boolean forResult) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A start for result goes on both of Robolectric's started lists. Taking it off the
        // for-result list too keeps later peeks from seeing this start again.
        if (forResult) shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        controller.pause();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Back from a started activity to MainActivity with its result. */
    private void back(ActivityController<? extends Activity> other, int requestCode) {
        Activity activity = other.get();
        Intent data = shadowOf(activity).getResultIntent();
        int code = shadowOf(activity).getResultCode();
        other.pause().stop().destroy();
        // The result is handed over before resume, as Android delivers onActivityResult before
        // onResume.
        shadowOf(main).receiveResult(new Intent(activity, activity.getClass()), code, data);
        controller.resume();
        ShadowLooper.idleMainLooper();
    }

    /** Logs in through the Me page's login area and the login screen's password tab. */
    private void logIn(String phone) throws Exception {
        meView().findViewById(R.id.user_center_fragment_login).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<LoginActivity> login = started(LoginActivity.class, true);
        View root = login.get().getWindow().getDecorView();
        // header_title_right switches the login screen to its password tab.
        root.findViewById(R.id.header_title_right).performClick();
        type(root, R.id.sign_in_fragment_phone, phone);
        type(root, R.id.sign_in_fragment_pass, PASSWORD);
        root.findViewById(R.id.sign_in_fragment_login_button).performClick();
        // A successful login finishes the login screen, and only then is its result ready to pass
        // back.
        await(() -> login.get().isFinishing());
        back(login, 2047);
        await(() -> text(meView(), R.id.user_center_fragment_login).startsWith("账户信息"));
    }

    private MeFragment openMeLoggedIn(String phone) throws Exception {
        openMe();
        logIn(phone);
        return me();
    }

    // ------------------------------------------------------------------ Me page

    @Test
    public void mePageShowsLoginWhenLoggedOutAndTheMaskedAccountAfterLogin() throws Exception {
        String phone = newAccount();
        openMe();
        assertEquals(main.getString(R.string.user_center_fragment_login), text(meView(), R.id.user_center_fragment_login));
        assertEquals(View.GONE, meView().findViewById(R.id.user_center_fragment_login_out).getVisibility());

        logIn(phone);
        // Only the middle five digits are masked, so 13800130001 shows as 138*****001.
        assertEquals("账户信息： " + phone.substring(0, 3) + "*****" + phone.substring(8), text(meView(), R.id.user_center_fragment_login));
        assertEquals(View.VISIBLE, meView().findViewById(R.id.user_center_fragment_login_out).getVisibility());

        // The login screen came and went over the main screen: once both are gone, neither left its screen receiver.
        controller.pause().stop().destroy();
        // Set to null so tearDown does not destroy it a second time.
        controller = null;
        for (android.content.BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF))) {
            assertFalse(receiver instanceof com.gartatia.chain.home.ScreenReceiver);
        }
    }

    @Test
    public void walletCreatesTheWalletAndOpensItsPageInAWebActivity() throws Exception {
        openMeLoggedIn(newAccount());
        meView().findViewById(R.id.user_center_fragment_money).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<WebActivity> web = started(WebActivity.class, false);
        String url = web.get().getIntent().getStringExtra("url");
        assertTrue(url, url.contains("/h5/page/wallet?masterId="));
        await(() -> {
            WebView view = find(web.get().getWindow().getDecorView(), WebView.class);
            return view != null && url.equals(shadowOf(view).getLastLoadedUrl());
        });
        // The same URL fetched directly from the server shows a wallet address, so opening the
        // wallet has created it.
        assertTrue(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofString()).body().contains("地址：0x"));
        web.pause().stop().destroy();
    }

    @Test
    public void placeholderAndAboutRowsOpenTheirPages() throws Exception {
        openMe();
        meView().findViewById(R.id.user_center_fragment_assets).performClick();
        await(() -> top() instanceof EmptyFragment && top().getView() != null);
        assertEquals("资产星球", text(top().getView(), R.id.header_title));

        // The back key takes the page away and leaves the main screen open.
        main.onBackPressed();
        await(() -> top() == null || !(top() instanceof EmptyFragment));
        // The back key pops only the pushed page. MainActivity must not finish.
        assertFalse(main.isFinishing());
        meView().findViewById(R.id.user_center_fragment_about).performClick();
        await(() -> top() instanceof MoreAboutAppFragment && top().getView() != null);
        // The app's own version is 2.6.0, which is the value the server's latest version is set
        // back to.
        assertEquals("版本号：V2.6.0", text(top().getView(), R.id.tv_version));
    }

    @Test
    public void versionRowSaysTheAppIsTheNewest() throws Exception {
        // The latest version equals the app's 2.6.0. An equal version is not newer, so no upgrade
        // is offered.
        server.setLatestVersion("2.6.0", "", "");
        openMe();
        meView().findViewById(R.id.user_center_fragment_version_info).performClick();
        awaitToast(main.getString(R.string.xyb_download_no_new_version, "2.6.0"));
    }

    @Test
    public void logoutAsksThroughTheConfirmDialogThenShowsTheLoggedOutPage() throws Exception {
        openMeLoggedIn(newAccount());
        meView().findViewById(R.id.user_center_fragment_login_out).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.user_center_fragment_login_out_message_message),
                text(dialog.getWindow().getDecorView(), R.id.confirm_dialog_message));
        dialog.findViewById(R.id.confirm_dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.user_center_fragment_login), text(meView(), R.id.user_center_fragment_login));
        assertEquals(View.GONE, meView().findViewById(R.id.user_center_fragment_login_out).getVisibility());
        assertNull(UserManager.getInstance().getUser());
    }

    // ------------------------------------------------------------------ feedback

    @Test
    public void feedbackIsStoredOnTheServerAndEmptyTextIsRefused() throws Exception {
        String phone = newAccount();
        openMeLoggedIn(phone);
        meView().findViewById(R.id.user_center_fragment_feedback).performClick();
        await(() -> top() instanceof MoreFeedBackFragment && top().getView() != null);
        View page = top().getView();
        // Whitespace-only text counts as empty and is refused.
        type(page, R.id.more_feed_back_edit_text, "   ");
        page.findViewById(R.id.more_feed_back_button).performClick();
        awaitToast(R.string.more_feed_back_message_null);

        type(page, R.id.more_feed_back_edit_text, "账单页打不开");
        page.findViewById(R.id.more_feed_back_button).performClick();
        awaitToast(R.string.more_feed_back_commit_success);
        // Stored under the signed-in phone, exactly as typed.
        assertEquals(List.of("账单页打不开"), server.getFeedback(phone));
        await(() -> !(top() instanceof MoreFeedBackFragment));

        meView().findViewById(R.id.user_center_fragment_feedback).performClick();
        await(() -> top() instanceof MoreFeedBackFragment && top().getView() != null);
        // The text "@more@" leads to the More page instead of back to the Me page.
        type(top().getView(), R.id.more_feed_back_edit_text, "@more@");
        top().getView().findViewById(R.id.more_feed_back_button).performClick();
        await(() -> top() instanceof MoreInfoFragment);
    }

    // ------------------------------------------------------------------ security

    @Test
    public void changePhoneInThreeStepsWithItsChecksThenAsksForANewLogin() throws Exception {
        String phone = newAccount();
        String newPhone = "1390013" + String.format("%04d", ++accounts);
        ActivityController<SafeActivity> safe = openSafe(phone);
        SafeActivity activity = safe.get();
        activity.findViewById(R.id.xyb_security_fragment_change_phone).performClick();
        await(() -> page(activity) instanceof ChangePhoneFragment && page(activity).getView() != null);
        View form = page(activity).getView();
        assertEquals(phone, text(form, R.id.xyb_modify_phone_old_phone_et));
        // The old phone is shown but cannot be edited.
        assertFalse(find(form.findViewById(R.id.xyb_modify_phone_old_phone_et), EditText.class).isEnabled());

        // The checks come in this order: old code not yet requested, old code empty, new phone
        // invalid, new code empty.
        form.findViewById(R.id.xyb_modify_phone_commit).performClick();
        awaitToast(R.string.xyb_modify_phone_message_old_dynamic_not_get);
        form.findViewById(R.id.change_phone_get_new_code_btn).performClick();
        awaitToast(R.string.xyb_modify_phone_message_old_dynamic_null);

        form.findViewById(R.id.change_phone_get_old_code_btn).performClick();
        awaitToast(R.string.xyb_dynamic_success);
        type(form, R.id.xyb_modify_phone_old_code_et, server.getSmsCode(phone));
        // 12345678901 has 11 digits but is still refused, so the check covers more than length.
        type(form, R.id.xyb_modify_phone_new_phone_et, "12345678901");
        form.findViewById(R.id.change_phone_get_new_code_btn).performClick();
        awaitToast(R.string.xyb_modify_phone_message_new_phone_error);

        // The new phone's success toast has the same text as the old phone's. The reset makes sure
        // the one awaited is new.
        ShadowToast.reset();
        type(form, R.id.xyb_modify_phone_new_phone_et, newPhone);
        form.findViewById(R.id.change_phone_get_new_code_btn).performClick();
        awaitToast(R.string.xyb_dynamic_success);
        form.findViewById(R.id.xyb_modify_phone_commit).performClick();
        awaitToast(R.string.xyb_modify_phone_message_new_dynamic_null);

        type(form, R.id.xyb_modify_phone_new_code_et, server.getSmsCode(newPhone));
        form.findViewById(R.id.xyb_modify_phone_commit).performClick();
        awaitToast(R.string.xyb_modify_phone_change_mobile_success);
        // The new phone replaces the saved account under "s account", and the user is signed out,
        // so the next login is made with the new phone.
        assertEquals(newPhone, AppUtils.getPreference(activity, "s account", ""));
        assertNull(UserManager.getInstance().getUser());
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Read before the screen is destroyed. The countdown text at this moment must not change
        // afterwards.
        TextView oldCodeButton = (TextView) form.findViewById(R.id.change_phone_get_old_code_btn);
        String counting = oldCodeButton.getText().toString();
        safe.pause().stop().destroy();
        // Leaving the screen stops the old phone's countdown as well as the new phone's.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // After 61 seconds of looper time the button still shows the text it had when the screen
        // closed.
        assertEquals(counting, oldCodeButton.getText().toString());
    }

    @Test
    public void changePhoneThatSucceedsAfterALogoutStillAsksForANewLogin() throws Exception {
        String phone = newAccount();
        String newPhone = "1390013" + String.format("%04d", ++accounts);
        ActivityController<SafeActivity> safe = openSafe(phone);
        SafeActivity activity = safe.get();
        activity.findViewById(R.id.xyb_security_fragment_change_phone).performClick();
        await(() -> page(activity) instanceof ChangePhoneFragment && page(activity).getView() != null);
        View form = page(activity).getView();
        form.findViewById(R.id.change_phone_get_old_code_btn).performClick();
        awaitToast(R.string.xyb_dynamic_success);
        type(form, R.id.xyb_modify_phone_old_code_et, server.getSmsCode(phone));
        type(form, R.id.xyb_modify_phone_new_phone_et, newPhone);
        // Reset for the same reason: both success toasts share one text.
        ShadowToast.reset();
        form.findViewById(R.id.change_phone_get_new_code_btn).performClick();
        awaitToast(R.string.xyb_dynamic_success);
        type(form, R.id.xyb_modify_phone_new_code_et, server.getSmsCode(newPhone));
        form.findViewById(R.id.xyb_modify_phone_commit).performClick();
        // The session ends while the change is on its way.
        AppUtils.clearUserData(activity);
        awaitToast(R.string.xyb_modify_phone_change_mobile_success);
        // The saved account still changes, and a new login is still requested, even though the
        // user was already cleared.
        assertEquals(newPhone, AppUtils.getPreference(activity, "s account", ""));
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        safe.pause().stop().destroy();
    }

    @Test
    public void changeLoginPasswordResetsItWithACodeToTheSignedInPhone() throws Exception {
        String phone = newAccount();
        ActivityController<SafeActivity> safe = openSafe(phone);
        SafeActivity activity = safe.get();
        activity.findViewById(R.id.xyb_security_fragment_change_login_pass).performClick();
        await(() -> page(activity) instanceof ForgetPassFragment && page(activity).getView() != null);
        View form = page(activity).getView();
        assertEquals(phone, text(form, R.id.reset_password_fragment_phone_et));
        form.findViewById(R.id.reset_password_get_code_btn).performClick();
        awaitToast(R.string.xyb_dynamic_success);
        type(form, R.id.reset_password_fragment_code_et, server.getSmsCode(phone));
        type(form, R.id.reset_password_fragment_pwd_et, "xyz789");
        type(form, R.id.reset_password_fragment_re_pwd_et, "xyz789");
        form.findViewById(R.id.reset_password_fragment_register_button).performClick();
        awaitToast(R.string.xyb_forget_psw_message_success);
        // The server accepts the new password, and its reply carries code "0".
        assertTrue(post("/ghcredit/api/user", "{\"method\":\"user.login\",\"data\":{\"phone\":\"" + phone
                + "\",\"code\":\"xyz789\",\"step\":\"VALID\"}}").contains("\"code\":\"0\""));
        safe.pause().stop().destroy();
    }

    @Test
    public void aWrongCodeShowsTheServersErrorInsteadOfSuccess() throws Exception {
        ActivityController<SafeActivity> safe = openSafe(newAccount());
        SafeActivity activity = safe.get();
        activity.findViewById(R.id.xyb_security_fragment_change_phone).performClick();
        await(() -> page(activity) instanceof ChangePhoneFragment && page(activity).getView() != null);
        View form = page(activity).getView();
        form.findViewById(R.id.change_phone_get_old_code_btn).performClick();
        awaitToast(R.string.xyb_dynamic_success);
        // A code the server never sent. The server's error text comes back in a confirm dialog.
        type(form, R.id.xyb_modify_phone_old_code_et, "12345x");
        type(form, R.id.xyb_modify_phone_new_phone_et, "13900139999");
        ShadowToast.reset();
        form.findViewById(R.id.change_phone_get_new_code_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message) != null
                && "原手机验证码错误".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.confirm_dialog_message)));
        // There has been no toast since the reset, so the success toast never appears on an error.
        assertNull(toastText());
        safe.pause().stop().destroy();
    }

    /** The logged-in Me page's security row: SafeActivity. */
    private ActivityController<SafeActivity> openSafe(String phone) throws Exception {
        openMeLoggedIn(phone);
        meView().findViewById(R.id.user_center_fragment_safe).performClick();
        // Started for result, like the login screen.
        return started(SafeActivity.class, true);
    }

    private static Fragment page(SafeActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    // ------------------------------------------------------------------ More

    @Test
    public void moreChecksForAnUpdateAndItsDialogStartsTheDownload() throws Exception {
        // Higher than the app's 2.6.0, so the check offers an upgrade. The finally block sets it
        // back because the server is shared and other tests expect no upgrade.
        server.setLatestVersion("2.7.0", "http://127.0.0.1:8360/app.apk", "修复问题");
        try {
            openMe();
            meView().findViewById(R.id.user_center_fragment_more).performClick();
            await(() -> top() instanceof MoreInfoFragment && top().getView() != null);
            View page = top().getView();
            assertEquals(String.format(main.getString(R.string.more_version), "2.6.0"), text(page, R.id.more_current_version));
            page.findViewById(R.id.more_check_version_view).performClick();
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.notify_dialog_title) != null);
            assertEquals("最新版本2.7.0", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.notify_dialog_title));
            assertEquals("修复问题", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.notify_dialog_message));
            ShadowDialog.getLatestDialog().findViewById(R.id.notify_dialog_main_button).performClick();
            // The dialog's main button queues exactly one download.
            assertEquals(1, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        } finally {
            server.setLatestVersion("2.6.0", "", "");
        }
    }

    @Test
    public void moreRowsOpenDisclaimerAndTheStoreOrItsToast() throws Exception {
        openMe();
        meView().findViewById(R.id.user_center_fragment_more).performClick();
        await(() -> top() instanceof MoreInfoFragment && top().getView() != null);
        // With checkActivities on, an intent that no activity resolves throws
        // ActivityNotFoundException. That makes the store appear missing, and the app shows its
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        top().getView().findViewById(R.id.more_go_praise_view).performClick();
        awaitToast(R.string.app_market_not_found);

        top().getView().findViewById(R.id.more_disclaimer_view).performClick();
        await(() -> top() instanceof MoreDisclaimerFragment && top().getView() != null);
        WebView web = find(top().getView(), WebView.class);
        // The disclaimer page loads from the host the app is set up with.
        assertEquals("http://127.0.0.1:8360/h5/page/registAgree", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void devHostSwitchIsSavedAndReadBackAtTheNextStart() throws Exception {
        openMe();
        meView().findViewById(R.id.user_center_fragment_more).performClick();
        await(() -> top() instanceof MoreInfoFragment && top().getView() != null);
        top().getView().findViewById(R.id.more_developer_view).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The first host entry is the server's address with the path local.
        assertEquals("http://127.0.0.1:8360/local", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Picking a host finishes MainActivity and restarts it with CLEAR_TOP, so it reloads
        // against that host.
        assertTrue(main.isFinishing());
        assertTrue((shadowOf(main).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("local", AppSession.getPrimaryConfig().getPath());
        assertEquals("local", AppUtils.getPreference(main, "debug_dev_path", ""));

        // The next start: the application's start runs again with the saved preferences.
        AppSession.initPrimaryConfig("http", "127.0.0.1", 8360, "");
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("local", AppSession.getPrimaryConfig().getPath());
        controller.pause().stop().destroy();
        openMe();
        meView().findViewById(R.id.user_center_fragment_version_info).performClick();
        // After the switch, the version check still gets the server's answer.
        awaitToast(main.getString(R.string.xyb_download_no_new_version, "2.6.0"));
    }

    /**
     * Depth-first from the view itself. Returns the first match in child order, or null if none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}

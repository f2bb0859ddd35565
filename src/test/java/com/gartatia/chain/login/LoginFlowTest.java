package com.gartatia.chain.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.base.dialog.ConfirmDialog;
import com.gartatia.chain.common.ui.CommonEditText;
import com.gartatia.chain.common.util.AppSession;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.PushSettings;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.login.presenter.RegisterPresenter;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ChainServer;

/**
 * The login screens against the stand-in server (on a free port): register with the image
 * captcha, log in by code and by password, reset the password, and the input checks on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * One phone for every step. The server keeps codes and accounts per phone, and each test gets
     * a new server.
     */
    private static final String PHONE = "13800138000";

    private ChainServer server;
    private Activity activity;
    private final List<ActivityController<LoginActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port. getPort gives the real one for the app config
        // and the direct posts.
        server = new ChainServer(0);
        server.start();
        AppSession.initPrimaryConfig("http", "127.0.0.1", server.getPort(), "");
        // No user, so a login left over from another test cannot pass the checks.
        UserManager.getInstance().setUser(null);
        // A first login on the device: no push alias set yet.
        PushSettings.setAliasSet(false);
        // All aliases are cleared so assertLoggedIn sees exactly the one this login sets.
        for (String alias : MiPushClient.getAllAlias(null)) MiPushClient.unsetAlias(null, alias, null);
    }

    @After
    public void tearDown() {
        // Screens left open would keep their observers on the app-wide NotificationCenter.
        for (ActivityController<LoginActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void newPhoneRegistersThroughTheImageCaptchaAndIsLoggedIn() throws Exception {
        // No free SMS for the phone, so the code request must go through the image captcha.
        server.setFreeSmsPerPhone(0);
        LoginActivity login = open();
        click(R.id.header_title_right);
        click(R.id.sign_in_fragment_register);
        type(R.id.xyb_reg_fragment_phone_et, PHONE);
        click(R.id.register_get_code_btn);

        // The server asks for an image code: the dialog shows the captcha, its code sends the SMS.
        waitFor(() -> login.getFragmentManager().findFragmentByTag("image_code_dialog") != null);
        final DialogFragment captcha = (DialogFragment) login.getFragmentManager().findFragmentByTag("image_code_dialog");
        // The presenter of the fragment at the top of the container, read by reflection like
        // captchaId below.
        final Object presenter = field(RegisterFragment.class, top(), "presenter");
        // The server's captcha code is looked up by this id, so it can only be read once the
        // presenter holds one.
        waitFor(() -> !"".equals(field(RegisterPresenter.class, presenter, "captchaId")));
        ((EditText) captcha.getDialog().findViewById(R.id.image_code_input))
                .setText(server.getCaptchaCode((String) field(RegisterPresenter.class, presenter, "captchaId")));
        captcha.getDialog().findViewById(R.id.image_code_submit).performClick();
        waitFor(() -> server.getSmsCode(PHONE) != null);
        // The dialog closes only after the SMS has been sent.
        waitFor(() -> captcha.getDialog() == null);
        assertToast(R.string.xyb_dynamic_success);

        type(R.id.xyb_reg_fragment_pass_et, "abc123");
        type(R.id.xyb_reg_fragment_code_et, server.getSmsCode(PHONE));
        click(R.id.xyb_reg_fragment_register_button);
        waitFor(login::isFinishing);
        // The scene value differs from the one a plain login reports.
        assertLoggedIn(login, "20081023021726100");
    }

    @Test
    public void registeredPhoneLogsInByCodeAndByPasswordAndAWrongCodeShowsTheServersError() throws Exception {
        // The account exists on the server before the screen opens, without going through the app.
        registerOnServer("abc123");

        LoginActivity byCode = open();
        type(R.id.sign_in_fragment_phone, PHONE);
        click(R.id.tv_yzm);
        assertToast(R.string.xyb_dynamic_success);
        // Picks a code that cannot be the one sent, so this first attempt always fails.
        type(R.id.sign_in_fragment_pass, "000000".equals(server.getSmsCode(PHONE)) ? "111111" : "000000");
        click(R.id.sign_in_fragment_login_button);
        waitFor(() -> errorDialog() != null);
        assertEquals("验证码或密码错误", text(errorDialog(), R.id.confirm_dialog_message));
        // Dismissed so that errorDialog() finds nothing until the next error.
        errorDialog().dismiss();
        type(R.id.sign_in_fragment_pass, server.getSmsCode(PHONE));
        click(R.id.sign_in_fragment_login_button);
        waitFor(byCode::isFinishing);
        assertLoggedIn(byCode, "20081023021626100");

        // Logging out keeps the last phone, which the next screen fills in.
        AppUtils.clearUserData(byCode);
        LoginActivity byPassword = open();
        // The last account is filled in.
        assertEquals(PHONE, ((CommonEditText) byPassword.findViewById(R.id.sign_in_fragment_phone)).getText());
        // Switches to password login, where the pass field takes the password rather than a code.
        click(R.id.header_title_right);
        type(R.id.sign_in_fragment_pass, "abc123");
        click(R.id.sign_in_fragment_login_button);
        waitFor(byPassword::isFinishing);
        assertLoggedIn(byPassword, "20081023021626100");
    }

    @Test
    public void forgottenPasswordIsResetAndLoginIsAskedForAgain() throws Exception {
        registerOnServer("abc123");
        LoginActivity login = open();
        click(R.id.header_title_right);
        click(R.id.sign_in_fragment_forget_pass);
        type(R.id.reset_password_fragment_phone_et, PHONE);
        click(R.id.reset_password_get_code_btn);
        assertToast(R.string.xyb_dynamic_success);
        type(R.id.reset_password_fragment_code_et, server.getSmsCode(PHONE));
        type(R.id.reset_password_fragment_pwd_et, "xyz789");
        type(R.id.reset_password_fragment_re_pwd_et, "xyz789");
        click(R.id.reset_password_fragment_register_button);

        // Success posts "login", and the screen asks for a new login.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertToast(R.string.xyb_forget_psw_message_success);
        // The server now accepts the new password in a direct login, so the reset reached it.
        assertTrue(gateway("{\"phone\":\"" + PHONE + "\",\"code\":\"xyz789\",\"step\":\"VALID\"}").contains("\"code\":\"0\""));
    }

    @Test
    public void inputChecksShowTheirMessages() throws Exception {
        open();
        // No phone typed yet.
        click(R.id.tv_yzm);
        assertToast(R.string.xyb_reg_phone_null);
        // Eleven digits, yet still rejected by the format check; the comma case below is rejected
        // too.
        type(R.id.sign_in_fragment_phone, "12345678901");
        click(R.id.sign_in_fragment_login_button);
        assertToast(R.string.sign_in_fragment_account_format_error);
        ShadowToast.reset();
        type(R.id.sign_in_fragment_phone, "1,123456789");
        click(R.id.sign_in_fragment_login_button);
        assertToast(R.string.sign_in_fragment_account_format_error);
        // A valid phone, but no code has been fetched.
        type(R.id.sign_in_fragment_phone, PHONE);
        click(R.id.sign_in_fragment_login_button);
        assertToast(R.string.xyb_reg_sms_code_not_get);

        // Registered only now so that the reset flow below can send a code to this phone.
        registerOnServer("abc123");
        click(R.id.header_title_right);
        click(R.id.sign_in_fragment_forget_pass);
        type(R.id.reset_password_fragment_phone_et, PHONE);
        click(R.id.reset_password_get_code_btn);
        assertToast(R.string.xyb_dynamic_success);
        type(R.id.reset_password_fragment_code_et, server.getSmsCode(PHONE));
        type(R.id.reset_password_fragment_pwd_et, "xyz789");
        // Differs from the first entry only in the last character, so only the mismatch check can
        // fire.
        type(R.id.reset_password_fragment_re_pwd_et, "xyz780");
        click(R.id.reset_password_fragment_register_button);
        assertToast(R.string.xyb_forget_psw_message_pass_not_same);
    }

    // ---------------------------------------------------------------- helpers

    private LoginActivity open() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // Kept so tearDown destroys every screen opened, not just the last one.
        opened.add(controller);
        LoginActivity login = controller.get();
        // The helpers below act on the most recently opened screen.
        activity = login;
        idle();
        return login;
    }

    /**
     * Gives null unless the current screen is a LoginActivity.
     */
    private Object top() {
        return activity instanceof LoginActivity
                ? ((LoginActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container) : null;
    }

    private void type(int id, String text) {
        ((CommonEditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) throws Exception {
        // Cleared before each click so assertToast cannot match a toast from an earlier step.
        ShadowToast.reset();
        // 410 ms is just past the 400 ms window, so every click here counts.
        Thread.sleep(410); // FastClickChecker drops a second click within 400 ms
        activity.findViewById(id).performClick();
        idle();
    }

    private void assertToast(int resId) throws Exception {
        final String expected = activity.getString(resId);
        // The toast uses its own view, so the text is read from tv_content rather than the toast's
        // plain text.
        waitFor(() -> ShadowToast.getLatestToast() != null
                && expected.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString()));
    }

    private void assertLoggedIn(Activity login, String scene) {
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        assertTrue(result.getBooleanExtra("back home", false));
        assertEquals(scene, result.getStringExtra("login scene"));
        assertTrue(AppUtils.isLoggedIn());
        assertEquals(PHONE, UserManager.getInstance().getUser().getPhone());
        assertFalse(AppUtils.isEmptyString(UserManager.getInstance().getUser().getToken()));
        // Pushes are aimed at the user through the alias, from the first login on.
        assertEquals(List.of(UserManager.getInstance().getUser().getUserId()), MiPushClient.getAllAlias(login));
    }

    /**
     * The first ConfirmDialog still showing, or null if there is none.
     */
    private static Dialog errorDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ConfirmDialog && dialog.isShowing()) return dialog;
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Object field(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** HTTP replies come back on the main looper from OkHttp's threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 10 ms, so about 5 s before "timed out".
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    private void registerOnServer(String password) throws Exception {
        // Sets up the account with direct HTTP calls to the server, bypassing the app's screens.
        form("/lsdk/openapi/v1/code", "account=" + PHONE + "&type=1");
        form("/lsdk/openapi/v1/register", "account=" + PHONE + "&password=" + password + "&code=" + server.getSmsCode(PHONE));
    }

    private String form(String path, String body) throws Exception {
        return post(path, body, "application/x-www-form-urlencoded");
    }

    private String gateway(String data) throws Exception {
        // Wraps the data as a user.login call on the gateway path.
        return post("/ghcredit/api/user", "{\"method\":\"user.login\",\"data\":" + data + "}", "application/json");
    }

    private String post(String path, String body, String type) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + path))
                .header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofString(body)).build();
        // A blocking send, so the reply is complete when this returns.
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}

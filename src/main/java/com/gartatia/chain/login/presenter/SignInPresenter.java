/*
 * Drives sign-in in password mode and SMS mode. Both the SMS code request and the login go to one
 * JSON endpoint with method "user.login", using step "GET" to send a code and step "VALID" to log
 * in. login first checks two fixed phone/password pairs that only show a toast, then validates the
 * input and posts it. On success it saves the user, session preferences and the token header.
 * sendSmsCode sets smsCodeSent, which login requires in SMS mode. The constructor clears the
 * cached account through AppUtils before anything else runs.
 */
package com.gartatia.chain.login.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lzy.okgo.callback.StringCallback;
import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;
import com.gartatia.chain.base.model.UserLoader;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.http.parser.UserParser;
import com.gartatia.chain.common.util.AppInfo;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.Base64Utils;
import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.ResourceUtils;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.login.view.LoginCaptchaView;
import com.gartatia.chain.model.CaptchaResponse;
import com.gartatia.chain.model.User;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 释义:
 * 用户登录业务层实现
 */
public class SignInPresenter extends UserLoader {

    Context context;

    private LoginCaptchaView view;
    /**
     * Set by any successful reply to the code request; SMS-mode login stops with the "code not
     * sent" message until then.
     */
    private boolean smsCodeSent=false;//是否已经发送
    private boolean imageCodeRequired = false;



    /**
     * Filled by loadCaptcha and emptied by clearCaptchaId.
     */
    private String captchaId = "";
    public SignInPresenter(Context context, LoginCaptchaView view) {
        this.context = context;
        this.view = view;

        // The cached account is cleared each time a presenter is built.
        AppUtils.clearCachedAccount(context);
    }

    /**
     * Fixed phone/password pairs checked at the start of login. "99991" with "235" shows the
     * channel id, and "99992" with "235" shows the build time. Neither logs in.
     */
    private static final String CRIPPLE_REGISTER = "99991";
    private static final String CRIPPLE_REGISTER_PASS = "235";
    private static final String CRIPPLE_DEBUG = "99992";
    private static final String CRIPPLE_DEBUG_PASS = "235";
    /**
     * 登录接口
     */

    public void login(boolean smsLogin) {
        // The whole method runs only when checkNetwork passes; otherwise it does nothing here.
        if (AppUtils.checkNetwork(context)) {
            final String phone = view.getPhone();
            // getPassword supplies the password or SMS code, depending on the login mode.
            final String password = view.getPassword();

            try {
                if (CRIPPLE_REGISTER.equals(phone) && CRIPPLE_REGISTER_PASS.equals(password)) {
                    AppUtils.showShortToast(ApplicationLike.context, AppInfo.getChannelId());
                    return;
                }

                if (CRIPPLE_DEBUG.equals(phone) && CRIPPLE_DEBUG_PASS.equals(password)) {
                    AppUtils.showLongToast(ApplicationLike.context, ResourceUtils.getString(R.string.build_time));
                    return;
                }


            } catch (Exception e) {
            }
            if (AppUtils.isEmptyString(phone)) {
                view.showMessageRes(R.string.sign_in_fragment_account_null);
                return;
            }
            if (!AppUtils.isChinaMobile(phone)) {
                view.showMessageRes(R.string.sign_in_fragment_account_format_error);
                return;
            }
            // In SMS mode the password field holds the code. A code must have been requested, and
            // it must be non-empty, numeric and at least 6 characters, so "12345" is rejected.
            if (smsLogin){
                if (!smsCodeSent) {
                    view.showMessageRes(R.string.xyb_reg_sms_code_not_get);
                    return;
                }
                if (AppUtils.isEmptyString(password)) {
                    view.showMessageRes(R.string.xyb_reg_sms_null);
                    return;

                }
                if (!(AppUtils.isNumeric(password) && password.length() >= 6)) {
                    view.showMessageRes(R.string.xyb_reg_sms_code_error);
                    return;

                }
            }else {
                if (TextUtils.isEmpty(password)) {
                }
                // In password mode the only check is that the password is not empty; no length or
                // character rules apply.
                if (AppUtils.isEmptyString(password)) {
                    view.showMessageRes(R.string.sign_in_fragment_pass_null);
                    return;
                }
            }

            // The phone is stored under "s account" before the request, so it is kept even if the
            // login fails.
            AppUtils.putPreference(context, "s account", phone);

            view.showProgress();
            JSONObject jo = new JSONObject();
            JSONObject jodata = new JSONObject();
            try {

                // Both modes send the password field under "code" with step VALID, so the body is
                // the same shape for a password and an SMS code.
                jodata.put("phone", phone);
                jodata.put("code", password);
                jodata.put("step", "VALID");

                jo.put("data", jodata);

                jo.put("method", "user.login");
            } catch (JSONException e) {
                // If building the JSON throws, the stack trace is printed and the post still goes
                // out with whatever was added.
                e.printStackTrace();
            }
            // The same endpoint, app id and tag are used by sendSmsCode; only the step and fields
            // differ.
            HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/user"), "20081023022026100")
                    .tag("user.login")
                    .upString(jo.toString(), com.lzy.okgo.model.HttpParams.MEDIA_TYPE_JSON)
                    .execute(new StringCallback() {

                        @Override
                        public void onSuccess(String response) {
                            view.hideProgress();
                            if (context == null) return;

                            // UserParser returns null when no user can be read, which leads to the
                            // invalid-user message.
                            User user = UserParser.parseUser(response);


                            if (user == null) {
                                view.showMessageRes(R.string.sign_in_fragment_invalid_user);
                                return;
                            }
                            // The account is set from the typed phone so it can be compared with
                            // the cached account.
                            user.setAccount(phone);

                            UserManager.getInstance().setUser(user);

                            TalkingDataAppCpa.onLogin(user.getUserId());



                            // On an account change, notifications are cleared and the previous
                            // push alias is removed. s_cache_account is then written on every
                            // login, changed or not.
                            String lastAccount = (String) AppUtils.getPreference(context, "s_cache_account", "");
                            if (!user.getAccount().equals(lastAccount)) {
                                MiPushClient.clearNotification(context);
                                final String lastAlias = (String) AppUtils.getPreference(context, "s gartatia mi alias", "");
                                MiPushClient.unsetAlias(context, lastAlias, null);
                            }
                            AppUtils.putPreference(context, "s_cache_account",
                                    user.getAccount());
                            //清除手势密码
                            AppUtils.removePreference(context, "pattern store key");
                            AppUtils.removePreference(context, "pattern switch store key");
                            AppUtils.removePreference(context, "pattern need show");

                            // The user id and wallet flag go to preferences. The token is not
                            // stored here; it is only added as a common header below.
                            AppUtils.putPreference(context, "s_xyb51_id", user.getUserId());
                            AppUtils.putPreference(context, "s_xyb_hasWallet",
                                    user.hasWallet());
                            //更新超时时间
                            AppUtils.putPreference(context, "s is time out mode", false);
                            AppUtils.putPreference(context, "last_active_time",
                                    System.currentTimeMillis());

                            // Later requests through HttpClientHelper send this token as a header.
                            HttpClientHelper.addCommonHeader("token", user.getToken());
                            CrashReport.setUserId(ApplicationLike.context,user.getUserId());
                            //重置设置推送别名
                            AppUtils.putPreference(ApplicationLike.context, "have_set_push", false);

                            // Navigation after login is left to the view.
                            view.onLoginSuccess();

                        }

                        @Override
                        public void onError(Exception e, String code, String msg) {
                            // Progress is hidden before the context check, so the spinner also
                            // stops after the screen has gone.
                            view.hideProgress();
                            if (context == null) {
                                return;
                            }


                            view.showError(code, msg);
                        }
                    });


        }
    }

    public void openForgetPassword() {
        view.openForgetPassword();
    }

    /**
     * 加载验证码图片
     */
    public void loadCaptcha(int code) {
        // 3000 and 3001 select their own app ids; 3200 and any other code use the default.
        String appId="20081023007626100";
        if (code==3000){
            appId="20081023007726100";
        }else if (code==3001){
            appId="20081023007826100";
        }else if (code==3200){
            appId="20081023007626100";
        }
        HttpClientHelper.post(UrlBuilder.buildUrl("/lsdk/openapi/v1/gcapatcha"),appId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String jsonStr) {
                        CaptchaResponse response = GsonUtils.getGson().fromJson(jsonStr,CaptchaResponse.class);
                        // The uuid is saved before the image is decoded; the decoded bitmap is
                        // then handed to the view.
                        captchaId = response.getData().getUuid();
                        byte[] decode = Base64Utils.decode(response.getData().getImage());
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                        view.setCaptcha(bitmap);
                    }

                    @Override
                    public void onError(Exception e, String code, String message) {
                        super.onError(e, code, message);
                        view.showFailure(code,message);
                    }
                });
    }


    public void openRegister() {
        view.openRegister();
    }

    /**
     * Resets the held captcha uuid so the gate in sendSmsCode sees none.
     */
    public void clearCaptchaId() {
        captchaId = "";
    }
    /**
     * 短信验证码
     */
    public void sendSmsCode() {
        // Checks run in order: empty phone, format, the 147 rule, then the image-code checks,
        // which apply only when imageCodeRequired is true.
        final String phone = view.getPhone();
        final String imageCode = view.getImageCode();

        //手机号校验
        if (AppUtils.isEmptyString(phone)) {
            view.showMessageRes(R.string.xyb_reg_phone_null);
            return;
        }

        if (!AppUtils.isChinaMobile(phone)) {
            view.showMessageRes(R.string.xyb_reg_phone_format_error);
            return;
        }

        if (AppUtils.isMobile147(phone)) {
            view.showMessageRes(R.string.sign_in_fragment_account_147);
            return;
        }

        // With an image code required and no uuid held, the dialog opens and no request is sent.
        if (TextUtils.isEmpty(captchaId) && imageCodeRequired) {
            view.showImageCodeDialog();
            return;
        }


        //图片验证码校验
        if (AppUtils.isEmptyString(imageCode) && imageCodeRequired) {
            view.showMessageRes(R.string.xyb_forget_psw_message_image_code_null);
            return;
        }
        // When required, the image code must be exactly 4 digits; "123" or "12a4" stop the
        // request.
        if (!(AppUtils.isNumeric(imageCode) && imageCode.length() == 4) && imageCodeRequired) {
            view.showMessageRes(R.string.xyb_forget_psw_message_image_code_wrong);
            return;
        }
        view.showProgress();

        // The body carries only the phone and step GET under method "user.login"; the image code
        // is not part of it.
        JSONObject jo = new JSONObject();
        JSONObject jodata = new JSONObject();
        try {

            jodata.put("phone", phone);
            jodata.put("step","GET");
            jo.put("data", jodata);

            jo.put("method", "user.login");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/user"), "20081023022026100")
                .tag("user.login")
                .upString(jo.toString(), com.lzy.okgo.model.HttpParams.MEDIA_TYPE_JSON)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(String response) {
                        view.hideProgress();
                        if (context == null) return;

                        // Any successful HTTP reply counts as sent. The body is not parsed; the
                        // countdown starts and smsCodeSent unlocks SMS login.
                        view.startCountDown();
                        smsCodeSent = true;
                        view.showMessageRes(R.string.xyb_dynamic_success);
                    }

                    @Override
                    public void onError(Exception e, String code, String msg) {
                        // The error code and message from the request are passed straight to the
                        // view.
                        view.hideProgress();
                        view.showError(code, msg);
                    }
                });
    }
}

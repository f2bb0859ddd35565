/*
 * Drives registration in three steps: captcha loading, an SMS code request with type 1, and the
 * registration request, which on success stores the new user's session. imageCodeRequired starts
 * false and turns true once the SMS endpoint answers status 1. From then on, sendSmsCode needs a
 * held captcha uuid and a 4-digit image code before it sends. register needs smsCodeSent, which a
 * non-1 SMS answer sets. A successful registration saves the user to UserManager and preferences.
 * It also clears push notifications and the alias when the account differs from the cached one,
 * and installs the token as a common HTTP header.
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
import com.gartatia.chain.common.http.request.account.RegisterRequest;
import com.gartatia.chain.common.http.response.ResponseCallback;
import com.gartatia.chain.common.http.response.account.UserResponse;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.util.AppInfo;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.Base64Utils;
import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.RequestParams;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.login.view.RegisterCaptchaView;
import com.gartatia.chain.model.CaptchaResponse;
import com.gartatia.chain.model.SmsCodeResponse;
import com.gartatia.chain.model.User;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.xiaomi.mipush.sdk.MiPushClient;

public class RegisterPresenter extends UserLoader {
    Context context;

    private RegisterCaptchaView view;

    /**
     * Uuid from the last loaded captcha, posted as "uuid" with the SMS request; an empty string
     * means none is held.
     */
    private String captchaId = "";

    /**
     * Set only by a non-1 SMS answer; register refuses to submit while it is false.
     */
    private boolean smsCodeSent = false;//是否已经发送

    /**
     * Turned on by a status 1 SMS answer and not turned off anywhere in this class. It makes the
     * captcha and image code checks in sendSmsCode apply.
     */
    private boolean imageCodeRequired = false;

    public RegisterPresenter(Context context, RegisterCaptchaView view) {
        this.context = context;
        this.view = view;

    }




    /**
     *  图片验证码获取
     */
    public void loadCaptcha(int code) {
        // Same app id choice as the other screens: 3000 and 3001 get their own ids, and 3200 and
        // any other code use the default.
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
                        // The uuid is kept so the following SMS request can name this captcha.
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

    /**
     * Empties the uuid. With imageCodeRequired set, the next sendSmsCode then opens the image code
     * dialog instead of sending.
     */
    public void clearCaptchaId() {
        captchaId = "";
    }


    /**
     * 发送短信验证码
     *
     */
    public void sendSmsCode() {
        // Checks run in order: empty phone, format, the 147 rule, then the three image-code
        // checks, which apply only once imageCodeRequired is true.
        final String phone = view.getPhone();
        // password is read but never sent; the image code comes from getImageCode.
        final String password = view.getPassword();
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

        // Numbers rejected by isMobile147 are refused before any request is made.
        if (AppUtils.isMobile147(phone)) {
            view.showMessageRes(R.string.sign_in_fragment_account_147);
            return;
        }

        // Once an image code is required and no captcha uuid is held, the dialog is shown so the
        // user can get a captcha; nothing is sent.
        if (TextUtils.isEmpty(captchaId) && imageCodeRequired) {
            view.showImageCodeDialog();
            return;
        }

        //图片验证码校验
        if (AppUtils.isEmptyString(imageCode) && imageCodeRequired) {
            view.showMessageRes(R.string.xyb_forget_psw_message_image_code_null);
            return;
        }
        // When an image code is required it must be exactly 4 numeric characters: "123" and "12a4"
        // are rejected, "1234" passes. When it is not required, the trailing && makes all three
        // checks pass.
        if (!(AppUtils.isNumeric(imageCode) && imageCode.length() == 4) && imageCodeRequired) {
            view.showMessageRes(R.string.xyb_forget_psw_message_image_code_wrong);
            return;
        }
        view.showProgress();
        RequestParams params = new RequestParams();
        params.putStringParam("account", phone);
        // Type 1 marks a registration code; the forgot-password screen sends 2 to the same
        // endpoint.
        params.putIntParam("type", 1);
        params.putStringParam("uuid", captchaId);
        params.putStringParam("code", imageCode);
        HttpClientHelper.post(UrlBuilder.buildUrl("/lsdk/openapi/v1/code"), "20081023007926100")
                .tag("/lsdk/openapi/v1/code")
                .params(params.getStringParams())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String json) {
                        view.hideProgress();
                        if (context != null) {
                            SmsCodeResponse response = GsonUtils.getGson().fromJson(json, SmsCodeResponse.class);
                            // Status 1 means an image code is needed. The flag is set, the dialog
                            // opens, and the uuid is cleared so a new captcha must be loaded.
                            if (response.getData().getStatus() == 1) {
                                imageCodeRequired = true;
                                view.showImageCodeDialog();
                                captchaId = "";
                            } else {
                                // Closing the dialog and clearing the uuid only matters after an
                                // earlier status 1 answer opened it.
                                if (imageCodeRequired) {
                                    view.dismissImageCodeDialog();
                                    captchaId = "";
                                }
                                view.startCountDown();
                                // Setting smsCodeSent lets register pass its "code not sent"
                                // check.
                                smsCodeSent = true;
                                view.showMessageRes(R.string.xyb_dynamic_success);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, String code, String message) {
                        view.hideProgress();
                        if (context != null) {
                            captchaId = "";
                            view.showFailure(code, message);
                            // After a failure a fresh captcha is always loaded with 3200, which
                            // falls to the default app id.
                            loadCaptcha(3200);
                        }
                    }
                });
    }

    /**
     * 注册请求
     *
     */
    public void register() {
        // Validation order: network, phone (empty, format, 147), password (empty, length, mixed
        // characters, repeated characters, allowed characters), SMS sent, then SMS code. Each
        // failure shows one message and returns.
        final String phone = view.getPhone();
        final String password = view.getPassword();
        final String smsCode = view.getSmsCode();
        // inviteCode is read but not used in the request.
        final String inviteCode = view.getInviteCode();
        if (!AppUtils.checkNetwork(context)) {
            return;
        }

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

        if (AppUtils.isEmptyString(password)) {
            view.showMessageRes(R.string.xyb_reg_psw_null);
            return;
        }



        // The length and character rules come from AppUtils and match the ones used when resetting
        // a password.
        if (!AppUtils.isPasswordLength(password)) {
            view.showMessageRes(R.string.xyb_reg_psw_valid_format);
            return;
        }

        if (AppUtils.isDigitsOnly(password) || AppUtils.isLettersOnly(password)) {
            view.showMessageRes(R.string.xyb_reg_psw_has_number_or_char);
            return;
        }

        if (AppUtils.isRepeatedChar(password)) {
            view.showMessageRes(R.string.xyb_reg_psw_not_has_same_char);
            return;
        }

        if (!AppUtils.isValidPassword(password)) {
            view.showMessageRes(R.string.xyb_reg_psw_has_illegal_characters);
            return;
        }

        if (!smsCodeSent) {
            view.showMessageRes(R.string.xyb_reg_sms_code_not_get);
            return;
        }

        if (AppUtils.isEmptyString(smsCode)) {
            view.showMessageRes(R.string.xyb_reg_sms_null);
            return;

        }
        // The SMS code must be all digits and at least 6 long, so "12345" fails and "123456"
        // passes.
        if (!(AppUtils.isNumeric(smsCode) && smsCode.length() >= 6)) {
            view.showMessageRes(R.string.xyb_reg_sms_code_error);
            return;

        }

        view.showProgress();
        // The request user carries only the account. The password and SMS code travel as separate
        // RegisterRequest arguments.
        final User user = new User();
        user.setAccount(phone);
        final RegisterRequest request = new RegisterRequest(user, password, smsCode);
        request.setAppId("20081023000126100");
        // setCallback also sends the request.
        request.setCallback(new ResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                view.hideProgress();
                if (context == null) {
                    return;
                }
                // A response without a user shows the invalid-user message, and nothing is stored.
                User registeredUser = response.getUser();

                if (registeredUser == null) {
                    view.showMessageRes(R.string.sign_in_fragment_invalid_user);
                    return;
                }
                // The account is taken from the typed phone because it is stored and compared with
                // the cached account below.
                registeredUser.setAccount(phone);
                TalkingDataAppCpa.onRegister(registeredUser.getUserId());
                UserManager.getInstance().setUser(registeredUser);

                AppUtils.putPreference(context, "s account", registeredUser.getAccount());
                String lastAccount = (String) AppUtils.getPreference(context, "s_cache_account", "");
                // When the new account differs from the cached one, notifications are cleared and
                // the previous push alias is removed before the cache is updated. If they match,
                // s_cache_account is left as it is.
                if (!registeredUser.getAccount().equals(lastAccount)) {
                    MiPushClient.clearNotification(context);
                    final String lastAlias = (String) AppUtils.getPreference(context, "s gartatia mi alias", "");
                    MiPushClient.unsetAlias(context, lastAlias, null);
                    AppUtils.putPreference(context, "s_cache_account", registeredUser.getAccount());
                    MiPushClient.clearNotification(context);
                }
                //清除手势密码
                AppUtils.removePreference(context, "pattern store key");
                // Removing these pattern keys means no earlier gesture-lock setting is kept for
                // the new user.
                AppUtils.removePreference(context, "pattern switch store key");
                AppUtils.removePreference(context, "pattern need show");


                // The token, user id and wallet flag are persisted. Time-out mode is turned off
                // and the last-active time is set to now, so a new session starts fresh.
                AppUtils.putPreference(context, "s_xyb51_token", registeredUser.getToken());
                AppUtils.putPreference(context, "s_xyb51_id", registeredUser.getUserId());
                AppUtils.putPreference(context, "s_xyb_hasWallet", registeredUser.hasWallet());
                AppUtils.putPreference(context, "s is time out mode", false);
                AppUtils.putPreference(context, "last_active_time", System.currentTimeMillis());



                // Later requests through HttpClientHelper carry this token as a common header.
                HttpClientHelper.addCommonHeader("token", registeredUser.getToken());
                // Crash reports are tagged with the new user id.
                CrashReport.setUserId(ApplicationLike.context, registeredUser.getUserId());
                AppUtils.putPreference(ApplicationLike.context, "have_set_push", false);//重置设置推送别名
                view.onRegisterSuccess();

            }

            @Override
            public void onFailure(String code, String message) {
                view.hideProgress();
                if (context == null) {
                    return;
                }
                // The error is shown only while context is still set.
                view.showError(code, message);
            }
        });


    }

    /**
     * Navigation is left to the view.
     */
    public void openLogin() {
        view.openLogin();
    }
}

/*
 * Drives the forgot-password screen. It loads an image captcha, requests an SMS code for the phone
 * number, then checks the form and submits the new password. loadCaptcha stores the captcha uuid
 * in captchaId, and sendSmsCode sends that uuid. An SMS answer with status 1 asks the view for an
 * image code and empties captchaId, so a fresh captcha is needed. resetPassword refuses to submit
 * until smsCodeSent is true. Results go back through ResetCaptchaView, and the SMS and reset
 * callbacks do nothing more once context is null.
 */
package com.gartatia.chain.login.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lzy.okgo.callback.StringCallback;
import com.gartatia.chain.R;
import com.gartatia.chain.base.model.UserLoader;
import com.gartatia.chain.common.http.request.account.ForgotPasswordRequest;
import com.gartatia.chain.common.http.response.ResponseCallback;
import com.gartatia.chain.common.http.response.account.StatusResponse;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.Base64Utils;
import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.RequestParams;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.login.view.ResetCaptchaView;
import com.gartatia.chain.model.CaptchaResponse;
import com.gartatia.chain.model.SmsCodeResponse;
import com.gartatia.chain.model.User;

/**
 * 释义:
 * 用户忘记密码业务层实现
 */
public class ForgetPasswordPresenter extends UserLoader {

    /**
     * Becomes true only when the SMS endpoint answers with a status other than 1. resetPassword
     * stops with the "not get" message until then. Nothing in this class sets it back to false.
     */
    private boolean smsCodeSent=false;

    private boolean needIdCheck = false;
    Context context;
    private ResetCaptchaView view;

    /**
     * Uuid of the last captcha image, sent as "uuid" with the SMS request. An empty string means
     * no captcha is held, or the last one has been used.
     */
    private String captchaId = "";


    /**
     * Set when the server answers the SMS request with status 1; a later non-1 answer then also
     * calls dismissImageCodeDialog on the view.
     */
    private boolean    codeChecked = false;

    public ForgetPasswordPresenter(Context context, ResetCaptchaView view) {
        this.context = context;
        this.view = view;

    }


    /**
     * 加载验证码图片
     */
    public void loadCaptcha(int code) {
        // The code argument picks the app id for the captcha request. 3000 and 3001 each get their
        // own value. 3200 and any other code keep the default, so loadCaptcha(3200) and
        // loadCaptcha(0) post the same id.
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
                        // The response data carries a uuid and a Base64 image. The uuid is stored
                        // before decoding so the next SMS request refers to this picture.
                        CaptchaResponse response = GsonUtils.getGson().fromJson(jsonStr,CaptchaResponse.class);
                        captchaId = response.getData().getUuid();
                        byte[] decode = Base64Utils.decode(response.getData().getImage());
                        // BitmapFactory returns null when the bytes are not a decodable image, and
                        // that null is passed to setCaptcha.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                        view.setCaptcha(bitmap);
                    }

                    @Override
                    public void onError(Exception e, String code, String message) {
                        super.onError(e, code, message);
                        // On failure captchaId keeps its previous value; only the view is told.
                        view.showFailure(code,message);
                    }
                });
    }

    /**
     * After this call the next SMS request carries an empty uuid until loadCaptcha succeeds again.
     */
    public void clearCaptchaId() {
        captchaId = "";
    }


    /**
     * 发送短信验证码
     */
    public void sendSmsCode(final int code) {
        // The code argument is used only to reload the captcha with the same app id choice when
        // the request fails.
        String phone = view.getPhone();
        String imageCode=view.getImageCode();
        //手机号校验
        if (AppUtils.isEmptyString(phone)) {
            view.showMessageRes(R.string.xyb_forget_psw_message_phone_null);
        } else if (!AppUtils.isChinaMobile(phone)) {
            view.showMessageRes(R.string.xyb_forget_psw_message_phone_format_error);
        } else {
            // Both callbacks call hideProgress first, so the spinner ends on success and on error.
            view.showProgress();
            RequestParams params = new RequestParams();
            params.putStringParam("account", phone);
            // Type 2 is used on this screen; registration sends type 1 to the same endpoint.
            params.putIntParam("type",2);
            params.putStringParam("uuid",captchaId);
            params.putStringParam("code",imageCode);
            // The request is tagged with the endpoint path, the same tag registration uses.
            com.lzy.okgo.request.PostRequest request = HttpClientHelper.post(UrlBuilder.buildUrl("/lsdk/openapi/v1/code"), "20081023008026100")
                    .tag("/lsdk/openapi/v1/code");
            request.params(params.getStringParams()).execute(new StringCallback() {
                @Override
                public void onSuccess(String json) {
                    view.hideProgress();
                    if (context != null) { //处理点击后快速返回处理
                        SmsCodeResponse response = GsonUtils.getGson().fromJson(json, SmsCodeResponse.class);
                        // Status 1 means the server wants an image code first. codeChecked is set
                        // so the later success can close the dialog, and the uuid is cleared so
                        // the same captcha is not sent twice.
                        if (response.getData().getStatus() == 1) {
                            codeChecked = true;
                            view.showImageCodeDialog();
                            captchaId = "";
                        } else {

                            // The dialog is only open if an earlier answer was status 1, so it is
                            // only closed in that case.
                            if (codeChecked) {
                                view.dismissImageCodeDialog();
                                captchaId = "";
                            }
                            // Starting the countdown and setting smsCodeSent unlocks
                            // resetPassword.
                            view.startCountDown();
                            smsCodeSent = true;
                            view.showMessageRes(R.string.xyb_dynamic_success);
                        }

                    }
                }

                @Override
                public void onError(Exception e, String errorCode, String message) {
                    view.hideProgress();
                    if (context==null) return;
                    // A failed request invalidates the held captcha: the uuid is cleared, the
                    // error is shown and a new image is fetched.
                    clearCaptchaId();
                    view.showFailure(errorCode,message);
                    loadCaptcha(code);
                }
            });
        }
    }


    /**
     * Reads every field first, then checks them in a fixed order: network, phone, SMS code sent,
     * SMS code, the ID check, password rules, confirmation. The first failure shows one message
     * and stops. For example, phone "123" fails isChinaMobile, shows the format error and sends
     * nothing.
     */
    public void resetPassword(int code) {
        String phone = view.getPhone();
        String idNum = view.getIdNumber();
        String newPassword = view.getNewPassword();
        String reNewPassword = view.getConfirmPassword();
        String smsCode = view.getSmsCode();
        // When there is no network this method returns without any message of its own.
        if (!AppUtils.checkNetwork(context)) {
            return;
        }

        if (!AppUtils.isEmptyString(phone)) {
            if (!AppUtils.isChinaMobile(phone)) {
                view.showMessageRes(R.string.xyb_forget_psw_message_phone_format_error);
                return;
            }


        } else {
            view.showMessageRes(R.string.xyb_forget_psw_message_phone_null);
            return;
        }

        // This is the client-side flag from sendSmsCode, not a server check. A code typed without
        // requesting one is rejected here.
        if (!smsCodeSent){
            view.showMessageRes(R.string.xyb_forget_psw_message_dynamic_not_get);
            return;
        }


        //验证码校验
        if (AppUtils.isEmptyString(smsCode)) {
            view.showMessageRes(R.string.xyb_forget_psw_message_dynamic_null);
            return;
        }
        // The SMS code must be numeric and at least 6 characters long: "12345" is rejected and
        // "123456" passes.
        if (!(AppUtils.isNumeric(smsCode) && smsCode.length() >= 6)) {
            view.showMessageRes(R.string.xyb_forget_psw_message_dynamic_format_error);
            return;
        }

        //id number check
        if (needIdCheck) {
            if (AppUtils.isEmptyString(idNum)) {
                view.showMessageRes(R.string.xyb_forget_psw_message_id_null);
                return;
            }

            if (idNum.length() != 6) {
                view.showMessageRes(R.string.xyb_forget_psw_message_id_format_error);
                return;
            }
        }


        //新密码检测
        if (AppUtils.isEmptyString(newPassword)) {
            // The password checks form one else-if chain, so only the first failing rule is
            // reported. The request is built only in the final else.
            view.showMessageRes(R.string.xyb_forget_psw_message_pass_null);

        } else if (!AppUtils.isPasswordLength(newPassword)) {
            view.showMessageRes(R.string.xyb_forget_psw_message_pass_less_six_or_telve);

        } else if (AppUtils.isDigitsOnly(newPassword) || AppUtils.isLettersOnly(newPassword)) {
            // Rejects passwords made only of digits or only of letters, such as "12345678" or
            // "abcdefgh".
            view.showMessageRes(R.string.xyb_forget_psw_message_pass_all_number);

        } else if (AppUtils.isRepeatedChar(newPassword)) {
            view.showMessageRes(R.string.xyb_forget_psw_message_pass_same_char);

        } else if (!AppUtils.isValidPassword(newPassword)) {
            view.showMessageRes(R.string.xyb_forget_psw_message_pass_has_illegal_characters);


        } else if (AppUtils.isEmptyString(reNewPassword)) {
            view.showMessageRes(R.string.xyb_forget_psw_message_confirm_pass_null);
        } else if (!newPassword.equals(reNewPassword)) {
            view.showMessageRes(R.string.xyb_forget_psw_message_pass_not_same);
        } else {//检测通过
            view.showProgress();
            // The token comes from the signed-in user if there is one; otherwise null is passed to
            // the request.
            User user = UserManager.getInstance().getUser();
            String token = user == null ? null : user.getToken();
            ForgotPasswordRequest request = new ForgotPasswordRequest(phone,smsCode,idNum,newPassword,token,code);
            // Only 3000 and 3001 call setAppId here; any other code leaves the id that
            // ForgotPasswordRequest itself holds.
            if (code==3000){
                request.setAppId("20081023002726100");
            }else if (code==3001){
                request.setAppId("20081023002826100");
            }
            // setCallback also sends the request.
            request.setCallback(new ResponseCallback<StatusResponse>() {
                @Override
                public void onSuccess(StatusResponse response) {
                    view.hideProgress();
                    if (context != null) {
                        // The toast uses context directly, and then the view is told that the
                        // reset finished.
                        AppUtils.showShortToast(context, R.string.xyb_forget_psw_message_success);
                        view.onResetSuccess();
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    view.hideProgress();
                    if (context != null) {
                        view.showError(code, message);
                    }
                }
            });


        }


    }

}

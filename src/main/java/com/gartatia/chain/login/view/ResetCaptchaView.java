package com.gartatia.chain.login.view;

import android.graphics.Bitmap;

import com.gartatia.chain.base.view.ExtendedView;

/** @desc 带图片验证码的重置支付密码视图 */
public interface ResetCaptchaView extends ExtendedView {

    /**
     * Shows the image captcha fetched for resetting the payment password.
     */
    void setCaptcha(Bitmap captcha);

    String getPhone();

    String getCaptchaInput();

    String getConfirmPassword();

    String getNewPassword();

    String getCode();

    void submitReset();

    void requestCaptcha();

    void showLoading();

    void hideLoading();

    void onResetSuccess();
}

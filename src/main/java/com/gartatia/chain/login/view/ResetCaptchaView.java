/*
 * Contract for a password-reset screen: callers read phone, SMS code, ID number, image code, new
 * password and confirmation, and drive the captcha, its dialog, the countdown and the success
 * callback.
 */
package com.gartatia.chain.login.view;

import android.graphics.Bitmap;

import com.gartatia.chain.base.view.ExtendedView;

/** @desc 带图片验证码的重置密码视图 */
public interface ResetCaptchaView extends ExtendedView {

    /**
     * Shows the image captcha fetched for resetting the password.
     */
    void setCaptcha(Bitmap captcha);

    String getNewPassword();

    String getConfirmPassword();

    String getPhone();

    String getSmsCode();

    String getIdNumber();

    void dismissImageCodeDialog();

    void startCountDown();

    String getImageCode();

    void onResetSuccess();

    void showImageCodeDialog();
}

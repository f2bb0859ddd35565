/*
 * Contract for a login screen with an image captcha: callers read phone, password and image code,
 * and drive the captcha, countdown and navigation.
 */
package com.gartatia.chain.login.view;

import android.graphics.Bitmap;

import com.gartatia.chain.base.view.ExtendedView;

/** @desc 带图片验证码的登录视图 */
public interface LoginCaptchaView extends ExtendedView {

    void setCaptcha(Bitmap captcha);

    String getPassword();

    String getImageCode();

    String getPhone();

    void openForgetPassword();

    void onLoginSuccess();

    void startCountDown();

    void openRegister();

    void showImageCodeDialog();
}

/*
 * Contract for a registration screen: callers read phone, password, SMS, invite and image codes,
 * and drive the captcha, its dialog, the countdown and navigation.
 */
package com.gartatia.chain.login.view;

import android.graphics.Bitmap;

import com.gartatia.chain.base.view.ExtendedView;

/** @desc 带图片验证码的注册视图 */
public interface RegisterCaptchaView extends ExtendedView {

    void setCaptcha(Bitmap captcha);

    String getPassword();

    String getPhone();

    String getSmsCode();

    String getInviteCode();

    String getImageCode();

    void startCountDown();

    void openLogin();

    void onRegisterSuccess();

    void showImageCodeDialog();

    void dismissImageCodeDialog();
}

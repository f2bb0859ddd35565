package com.gartatia.chain.wxapi;

import android.content.Context;

/**
 * 微信支付注册。Stand-in: the WeChat SDK is not part of this build, so there is no app to register
 * with it; pay results still reach PaymentHelper.onPaySuccess/onPayCancel/onPayFailed.
 */
public class WxPayHelper {

    public static void registerApp(Context context) {
    }
}

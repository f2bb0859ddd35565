package com.gartatia.chain.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付注册: registers the app with WeChat (false while WeChat isn't installed); pay results
 * reach PaymentHelper.onPaySuccess/onPayCancel/onPayFailed.
 */
public class WxPayHelper {

    public static void registerApp(Context context) {
        // The third argument, true, has the SDK check the app's signature. The same app id must be
        // used here and in registerApp.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}

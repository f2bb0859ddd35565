/*
 * Relays payment results to a single static LoadCallback and registers the app with WxPayHelper.
 * Success calls onSuccess, while cancel and failure both call onFailure, so only the log line,
 * with the error code on failure, records which of the two happened. Each result is ignored when
 * no callback is set.
 */
package com.gartatia.chain.common.util;

import android.content.Context;

import com.gartatia.chain.base.callback.LoadCallback;
import com.gartatia.chain.wxapi.WxPayHelper;

public class PaymentHelper {

	static String TAG = "PaymentUtils";

	static LoadCallback callback;
	
	public static void registerWxPay(Context context){
		WxPayHelper.registerApp(context);
	}

	public static void onPaySuccess() {

		Logger.logWarningWithTag(TAG, "paySuccess----");
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public static void onPayCancel() {

		Logger.logWarningWithTag(TAG, "payCancel----");
		if (callback != null) {
			callback.onFailure();
		}
	}

	public static void onPayFailed(int errcode) {
		Logger.logWarningWithTag(TAG, "payFailed-----errcode = " + errcode);
		if (callback != null) {
			callback.onFailure();
		}
	}
}

/*
 * Repayment screen callbacks; RepayAlipayHandler passes only true to onPayResult.
 */
package com.gartatia.chain.repay.view;

import com.gartatia.chain.base.view.BaseView;

public interface RepayView extends BaseView{
    void onPayResult(boolean success);
    void onPayFailed();
}

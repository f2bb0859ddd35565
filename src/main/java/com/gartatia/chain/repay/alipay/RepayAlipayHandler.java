/*
 * Runs an Alipay payment for a repayment and reports the outcome to a RepayView. pay() runs the
 * blocking PayTask.payV2 on a new thread and posts the result map to a Handler on the thread that
 * built this object. A status of "9000" shows a confirmation dialog whose buttons both report
 * success; any other status shows a toast and reports failure. The context must be an Activity,
 * because both PayTask and the dialog cast it.
 */
package com.gartatia.chain.repay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.gartatia.chain.R;
import com.gartatia.chain.base.callback.DialogCallback;
import com.gartatia.chain.common.util.AnalyticsUtils;
import com.gartatia.chain.common.util.DialogUtils;
import com.gartatia.chain.common.util.ResourceUtils;
import com.gartatia.chain.model.AlipayResult;
import com.gartatia.chain.repay.view.RepayView;

import java.util.Map;

public class RepayAlipayHandler {
    private RepayView view;
    private Context context;


    /**
     * The handler field is created along with this object on the constructing thread, so that
     * thread needs a Looper; results are delivered there.
     */
    public RepayAlipayHandler(RepayView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * 支付宝支付: pays off the main thread; the result map comes back to the handler as message 1.
     */
    public void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                // payV2 returns only when the payment flow ends, with the result as a string map.
                msg.obj = new PayTask((Activity) context).payV2(orderInfo, true);
                handler.sendMessage(msg);
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1, sent by pay(), is handled; any other code is ignored.
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    AlipayResult  normalAlipayResult = new AlipayResult((Map<String, String>) msg.obj);
                    // parse() must run before getResultStatus is read.
                    normalAlipayResult.parse();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(normalAlipayResult.getResultStatus(), "9000")) {

                        //支付成功
                        AnalyticsUtils.onEvent(context, "main_repay_alipay_pay_success");

                        // Confirm and cancel both call onPayResult(true); only the analytics event
                        // differs.
                        DialogUtils.showConfirmDialog((Activity) context, ResourceUtils.getString(R.string.xyb_error), "您好，您已提交还款申请，在您还款成功之后我们将会短信通知您，请耐心等待！", null, ResourceUtils.getString(R.string.xyb_ok), new DialogCallback() {
                            @Override
                            public void onConfirm() {
                                AnalyticsUtils.onEvent(context, "main_repay_alipay_pay_success_ok");
                              view.onPayResult(true);
                            }

                            @Override
                            public void onCancel() {
                                AnalyticsUtils.onEvent(context, "main_repay_alipay_pay_success_cancel");
                                view.onPayResult(true);
                            }
                        });

                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败

                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                        // Any status other than "9000", including null, counts as a failure.
                        AnalyticsUtils.onEvent(context, "main_repay_alipay_pay_failed");
                        view.onPayFailed();
                    }
                    break;
            }
        }
    };
}

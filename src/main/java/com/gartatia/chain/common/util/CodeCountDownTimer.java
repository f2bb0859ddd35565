package com.gartatia.chain.common.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Html;
import android.widget.TextView;

import com.gartatia.chain.R;

/**
 * Countdown for a verification-code button. The button is disabled and grey while counting, then
 * re-enabled in blue with the xyb_get_again text.
 */
public class CodeCountDownTimer extends CountDownTimer {

    private TextView textView;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public CodeCountDownTimer(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // Remaining seconds are truncated, so 59999 ms shows 59. The formatted string is parsed as
        // HTML.
        textView.setText(Html.fromHtml(ResourceUtils.getFormattedString(R.string.xyb_borrow_extract_bottom_yzm_right_button_text3, "" + (millisUntilFinished / 1000))));
        textView.setTextColor(Color.parseColor("#aaaaaa"));
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText(R.string.xyb_get_again);
        textView.setTextColor(Color.parseColor("#6E92FF"));
    }
}

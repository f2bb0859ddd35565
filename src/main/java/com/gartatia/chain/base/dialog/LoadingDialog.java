package com.gartatia.chain.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.gartatia.chain.R;

/**
 * 加载中Dialog: a spinner with a message.
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;

    public LoadingDialog(Context context, String message) {
        super(context);
        // Requested before setContentView, as window features must be. The message can be changed
        // later through setMessage.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xyb_dialog_loading);
        messageView = (TextView) findViewById(R.id.loading_message);
        messageView.setText(message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}

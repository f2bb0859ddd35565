package com.gartatia.chain.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.base.callback.DialogCallback;

/**
 * 确认Dialog: a title, a message and an OK button, plus a cancel button unless its text is null.
 * Either button dismisses the dialog and then tells the callback, which may be null.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private final DialogCallback callback;
    private TextView titleView, messageView, okView, cancelView;

    public ConfirmDialog(Activity activity, DialogCallback callback) {
        super(activity);
        this.callback = callback;
        // Requested before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xyb_dialog_confirm);
        titleView = (TextView) findViewById(R.id.confirm_dialog_title);
        messageView = (TextView) findViewById(R.id.confirm_dialog_message);
        okView = (TextView) findViewById(R.id.confirm_dialog_ok);
        cancelView = (TextView) findViewById(R.id.confirm_dialog_cancel);
        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * A null text keeps the OK label from the layout.
     */
    public void setOkText(String text) {
        if (text != null) {
            okView.setText(text);
        }
    }

    /**
     * A null text leaves only the OK button, as an alert.
     */
    public void setCancelText(String text) {
        if (text == null) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(text);
            cancelView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the callback runs with this dialog already closed.
        dismiss();
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.confirm_dialog_ok) {
            callback.onConfirm();
        } else {
            callback.onCancel();
        }
    }
}

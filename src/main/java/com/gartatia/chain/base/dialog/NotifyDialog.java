package com.gartatia.chain.base.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.base.callback.DialogCallback;

/**
 * 通知Dialog: an icon, a title, a message and one main button, with a close button. Its content
 * may be set before or after show(). The main button confirms, the close button cancels; both
 * dismiss first.
 */
public class NotifyDialog extends PriorityDialog implements View.OnClickListener {

    private final DialogCallback callback;
    private ImageView iconView;
    private TextView titleView, messageView, mainButton;

    public NotifyDialog(Context context, DialogCallback callback) {
        super(context, 0);
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xyb_dialog_notify);
        iconView = (ImageView) findViewById(R.id.notify_dialog_icon);
        titleView = (TextView) findViewById(R.id.notify_dialog_title);
        messageView = (TextView) findViewById(R.id.notify_dialog_message);
        mainButton = (TextView) findViewById(R.id.notify_dialog_main_button);
        mainButton.setOnClickListener(this);
        findViewById(R.id.notify_dialog_close).setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
        // Made visible here, so the icon shows once a resource has been given.
        iconView.setVisibility(View.VISIBLE);
    }

    public void setMainButtonText(String text) {
        mainButton.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the callback runs. The callback is called with no null check, so the
        // constructor needs a non-null one.
        dismiss();
        if (v.getId() == R.id.notify_dialog_main_button) {
            callback.onConfirm();
        } else {
            callback.onCancel();
        }
    }
}

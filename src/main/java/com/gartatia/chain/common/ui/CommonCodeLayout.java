/*
 * Shows a reminder that a code was sent to a given phone, plus a hint for users who did not
 * receive it. Callers use setReminder for the normal text, or setReminderAfterLimit once a limit
 * is hit. The latter decides which hint view to show by measuring how many lines an alternate
 * reminder text takes, then switches back to the normal text.
 */
package com.gartatia.chain.common.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.common.util.ResourceUtils;

public class CommonCodeLayout extends LinearLayout {

    private TextView reminderText;
    private TextView notGetCodeHint1, notGetCodeHint2;
    /**
     * Set on the first setReminderAfterLimit call and never cleared, so the hint choice is made at
     * most once per view.
     */
    private boolean limitReached = false;
    private String reminder = "";

    public CommonCodeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonCodeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View root = inflater.inflate(R.layout.xyb_get_code, null);
        reminderText = (TextView) root.findViewById(R.id.tv_sent_code_reminder);
        notGetCodeHint1 = (TextView) root.findViewById(R.id.tv_not_get_code1);
        // The first hint stays hidden until setReminderAfterLimit picks a hint.
        notGetCodeHint1.setVisibility(GONE);
        notGetCodeHint2 = (TextView) root.findViewById(R.id.tv_not_get_code2);

        addView(root);
    }

    public void setReminder(String phone) {
        reminder = phone;
        setVisibility(VISIBLE);
        reminderText.setText(ResourceUtils.getFormattedString(R.string.xyb_send_phone_reminder_text, phone ));
    }

    public void setReminderAfterLimit(final String phone) {
        reminder = phone;
        if (!limitReached) {
            limitReached = true;
            setVisibility(VISIBLE);

            reminderText.setText(ResourceUtils.getFormattedString(R.string.xyb_send_phone_reminder_text2, phone));
            // Posted so the line count is read after the alternate text is laid out; before
            // layout, getLineCount can return 0.
            reminderText.post(new Runnable() {
                @Override
                public void run() {
                    // Wrapped alternate text selects the second hint view; a single line selects
                    // the first, which is filled from HTML.
                    if (reminderText.getLineCount() > 1) {// 两行显示
                        notGetCodeHint1.setVisibility(GONE);
                        notGetCodeHint2.setVisibility(VISIBLE);
                    } else {
                        notGetCodeHint1.setVisibility(VISIBLE);
                        notGetCodeHint1.setText(android.text.Html.fromHtml(
                                ResourceUtils.getString(R.string.is_cannot_get_code1)));
                        notGetCodeHint2.setVisibility(GONE);
                    }
                    // The alternate text is only used for the measurement; once measured, the
                    // normal reminder text is restored.
                    reminderText.setText(ResourceUtils.getFormattedString(R.string.xyb_send_phone_reminder_text, phone));
                }
            });
        }
    }

}

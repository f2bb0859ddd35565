package com.gartatia.chain.common.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line text that scrolls across (marquee) without needing focus.
 */
public class XybScrollTextView extends TextView {

    public XybScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end. setSingleLine is needed because the marquee runs
        // only on a single line.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        // The marquee only runs on a focused view, so this one always reports focus.
        return true;
    }
}

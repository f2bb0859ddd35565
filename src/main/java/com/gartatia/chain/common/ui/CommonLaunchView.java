package com.gartatia.chain.common.ui;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView subclass whose two flags and Handler are set up but never read or used.
 */
public class CommonLaunchView extends ImageView {

    private boolean visibleFlag = true;
    private boolean enabledFlag = true;

    private Handler handler = new Handler();

    public CommonLaunchView(Context context) {
        // Passes defStyleAttr 0, so no default style attribute is applied.
        this(context, null);
    }

    public CommonLaunchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonLaunchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

}

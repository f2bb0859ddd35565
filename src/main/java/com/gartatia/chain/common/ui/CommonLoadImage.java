/*
 * An ImageView that adds nothing; both constructors pass their arguments straight to ImageView,
 * and there is no Context-only constructor.
 */
package com.gartatia.chain.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CommonLoadImage extends ImageView {

    public CommonLoadImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonLoadImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

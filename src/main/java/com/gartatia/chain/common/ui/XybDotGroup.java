package com.gartatia.chain.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.gartatia.chain.R;

/**
 * Row of page dots; the current one is drawn selected. An index outside the dots selects none.
 */
public class XybDotGroup extends LinearLayout {

    public XybDotGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setDotCount(int count) {
        // Old dots are removed, so a new count replaces the old one and the selection must be set
        // again.
        removeAllViews();
        // The dots are 6 dp: at density 3.0 each is 18 px, with 9 px on each side, which leaves 18
        // px between dots.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            dot.setBackgroundResource(R.drawable.xyb_bg_dot);
            addView(dot, params);
        }
    }

    public void setCurrentDot(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}

package com.gartatia.chain.common.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that turns its pages by itself once startAutoScroll is called: one page per interval,
 * from the last page back to the first. It pauses while detached from the window.
 */
public class InfiniteViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With one page or none there is nothing to turn, but the task is still posted again,
            // so paging starts once more pages arrive.
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                if (next >= adapter.getCount()) {
                    // Jumps to the first page without animation instead of scrolling back across
                    // every page.
                    setCurrentItem(0, false);
                } else {
                    setCurrentItem(next, true);
                }
            }
            // Posted again on every run; only removeCallbacks stops it.
            handler.postDelayed(this, interval);
        }
    };

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll(long interval) {
        this.interval = interval;
        // Removing first keeps a single task queued when startAutoScroll is called again.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // interval stays 0 until startAutoScroll is called, so attaching alone never starts
        // scrolling.
        if (interval > 0) {
            handler.removeCallbacks(scrollTask);
            handler.postDelayed(scrollTask, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}

// Stand-in for handmark Android-PullToRefresh's PullToRefreshBase: wraps a scrolling view and reports a pull past its edge to an OnRefreshListener2.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes here; the library also has PULL_FROM_START, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode { DISABLED, BOTH }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The view follows the finger at half its travel, as the library does. */
    private static final float FRICTION = 2f;

    protected final T refreshableView;
    private final int touchSlop;
    /** How far the view must be drawn out for a release to refresh: 48dp. */
    private final float pullThreshold;
    private Mode mode = Mode.BOTH;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private boolean pulling;
    private boolean pullingDown;
    private float initialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = 48 * getResources().getDisplayMetrics().density;
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    /** Whether the view shows its first item from the top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the view shows its last item to the bottom, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** The refresh has ended, and the next pull may start another. */
    public final void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling) startPull(event.getY() - initialY);
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                pulling = false;
                return mode != Mode.DISABLED;
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getY() - initialY;
                if (!pulling) startPull(dy);
                if (pulling) {
                    scrollTo(0, -Math.round((pullingDown ? Math.max(dy, 0) : Math.min(dy, 0)) / FRICTION));
                }
                return pulling;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!pulling) return false;
                pulling = false;
                boolean far = Math.abs(getScrollY()) * FRICTION >= pullThreshold;
                // The view springs back at once and shows no loading view; the library keeps its
                // header shown until onRefreshComplete.
                scrollTo(0, 0);
                if (event.getActionMasked() == MotionEvent.ACTION_UP && far) {
                    refreshing = true;
                    if (listener != null) {
                        if (pullingDown) listener.onPullDownToRefresh(this);
                        else listener.onPullUpToRefresh(this);
                    }
                }
                return true;
            }
        }
        return false;
    }

    private void startPull(float dy) {
        if (mode == Mode.DISABLED || refreshing || Math.abs(dy) <= touchSlop) return;
        pullingDown = dy > 0;
        pulling = pullingDown ? isReadyForPullStart() : isReadyForPullEnd();
    }
}

// Stand-in for handmark Android-PullToRefresh's PullToRefreshListView: a pull-to-refresh wrapper around a ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    /** Adds a header view to the list. */
    public void addHeaderView(View header) {
        refreshableView.addHeaderView(header);
    }

    /** Adds a footer view to the list. */
    public void addFooterView(View footer) {
        refreshableView.addFooterView(footer);
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullStart() {
        if (refreshableView.getChildCount() == 0) return true;
        return refreshableView.getFirstVisiblePosition() == 0
                && refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        int count = refreshableView.getChildCount();
        if (count == 0) return true;
        return refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
                && refreshableView.getChildAt(count - 1).getBottom()
                <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
    }
}

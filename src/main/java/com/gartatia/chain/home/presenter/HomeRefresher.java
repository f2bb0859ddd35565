/*
 * Passes each reload call straight to its HomeRefreshView's refreshData and does no loading of its
 * own.
 */
package com.gartatia.chain.home.presenter;

import android.content.Context;

import com.gartatia.chain.home.view.HomeRefreshView;

public class HomeRefresher {

    HomeRefreshView view;
    Context context;

    public HomeRefresher(HomeRefreshView view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void reload() {
        view.refreshData();
    }
}

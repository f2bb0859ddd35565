/*
 * Holds a context, a HomeBaseView and the NotificationCenter singleton on top of UserLoader; the
 * shown code only stores them at construction.
 */
package com.gartatia.chain.home.presenter;

import android.content.Context;

import com.gartatia.chain.base.model.UserLoader;
import com.gartatia.chain.event.NotificationCenter;
import com.gartatia.chain.home.view.HomeBaseView;

public class HomePresenter extends UserLoader {
    private Context context;
    private HomeBaseView view;

    private NotificationCenter manager = NotificationCenter.getInstance();

    public HomePresenter(Context context, HomeBaseView view) {
        this.context = context;
        this.view = view;
    }

}

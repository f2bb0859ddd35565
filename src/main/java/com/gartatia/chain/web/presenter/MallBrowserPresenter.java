package com.gartatia.chain.web.presenter;

import android.content.Context;

import com.gartatia.chain.web.view.MallBrowserView;

/**
 * 商城页面 presenter; the page loads its own url, so there is nothing to request.
 */
public class MallBrowserPresenter {
    MallBrowserView view;
    Context context;

    /**
     * It only holds the view and context; no request is made.
     */
    public MallBrowserPresenter(Context context, MallBrowserView view) {
        this.view = view;
        this.context = context;
    }
}

package com.gartatia.chain.web.view;

import com.gartatia.chain.base.view.ExtendedView;

/**
 * 新增账单页面: receives the page url, empty when none could be had.
 */
public interface MoXieWebView extends ExtendedView {

    /**
     * Never null from MoXiePresenter: every failure path passes "".
     */
    void onUrlLoaded(String url);
}

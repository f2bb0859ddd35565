package com.gartatia.chain.web.view;

import com.gartatia.chain.base.view.ExtendedView;

/**
 * 商城页面
 */
public interface MallBrowserView extends ExtendedView {
}

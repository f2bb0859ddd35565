package com.gartatia.chain.web.view;

import com.gartatia.chain.base.view.ExtendedView;
import com.gartatia.chain.model.ShareModel;

/**
 * 邀请抽奖页面: receives the share content for the page's share button.
 */
public interface LuckBrowserView extends ExtendedView {

    /**
     * Called only with non-null content. Failures never call it.
     */
    void setShareContent(ShareModel.ShareContent shareContent);
}

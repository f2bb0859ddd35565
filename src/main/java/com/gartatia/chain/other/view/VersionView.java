/*
 * Upgrade check view contract: showUpgrade gets the parsed reply, and onNoUpgrade means no newer
 * version.
 */
package com.gartatia.chain.other.view;

import com.gartatia.chain.base.view.ExtendedView;
import com.gartatia.chain.model.HomeData;

public interface VersionView extends ExtendedView {
    void showUpgrade(HomeData data);
    void onNoUpgrade();
}

package com.gartatia.chain.home.view;

import com.gartatia.chain.base.view.ExtendedView;
import com.gartatia.chain.model.PointsInfoResponse;

/**
 * View behind a home dialog item; updateStatus reports the points together with whether a wallet exists.
 */
public interface HomeDialogView extends ExtendedView {

  void showPointsInfo(PointsInfoResponse.HomeDataItem item);

  void updateStatus(String points, boolean hasWallet);

  void openPage(String url);
}

package com.gartatia.chain.home.view;

import com.gartatia.chain.base.view.ExtendedView;
import com.gartatia.chain.model.PointsInfoResponse;

/**
 * View behind a home dialog item; updateStatus reports a type together with whether it is fixed.
 */
public interface HomeDialogView extends ExtendedView {

  void setListener(PointsInfoResponse.HomeDataItem item);

  void updateStatus(String type, boolean fixed);

  void showTip(String tip);
}

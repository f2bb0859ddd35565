/*
 * Callback contract for a view that receives HomeData or a failure message.
 */
package com.gartatia.chain.home.view;

import com.gartatia.chain.base.view.BaseView;
import com.gartatia.chain.model.HomeData;

public interface HomeDataView extends BaseView {

  void showHomeData(HomeData data);

  void showFailure(String failure);
}

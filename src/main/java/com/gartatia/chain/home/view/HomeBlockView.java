package com.gartatia.chain.home.view;

import com.gartatia.chain.base.view.ExtendedView;
import com.gartatia.chain.model.BillListResponse.BillListData.Bill;

import java.util.List;

/**
 * View for a paged block list; showBlocks also tells whether more pages follow.
 */
public interface HomeBlockView extends ExtendedView {

  void onRefreshComplete();

  void showBlocks(List<Bill> bills, boolean hasMore, String url);

  void openPage(String url);

  void showMessage(String message);
}

package com.gartatia.chain.home.view;

import com.gartatia.chain.base.view.ExtendedView;
import com.gartatia.chain.model.BillListResponse.BillListData.Bill;

import java.util.List;

/**
 * View for a paged block list; showBlocks with clear set replaces the list instead of appending to
 * it.
 */
public interface HomeBlockView extends ExtendedView {

  void onRefreshComplete();

  void showBlocks(List<Bill> bills, boolean clear, String timeDesc);

  void showError(String error);

  void showMessage(String message);
}

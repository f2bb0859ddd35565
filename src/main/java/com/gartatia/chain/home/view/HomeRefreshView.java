/*
 * BaseView contract with one refreshData callback and no other members.
 */
package com.gartatia.chain.home.view;

import com.gartatia.chain.base.view.BaseView;

public interface HomeRefreshView extends BaseView {

  void refreshData();

}

/*
 * View contract for the config list, which receives null when loading fails.
 */
package com.gartatia.chain.debt.view;

import com.gartatia.chain.base.view.BaseView;
import com.gartatia.chain.model.ConfigListResponse;

public interface DebtConfigView extends BaseView {
    void showConfig(ConfigListResponse models);
}

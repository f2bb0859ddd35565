/*
 * View type that adds nothing to BaseView; PresenterHolder takes it.
 */
package com.gartatia.chain.other.view;

import com.gartatia.chain.base.view.BaseView;

public interface CommonView extends BaseView {
}

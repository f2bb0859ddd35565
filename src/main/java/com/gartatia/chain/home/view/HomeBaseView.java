/*
 * Adds no members of its own; it only inherits the ExtendedView contract.
 */
package com.gartatia.chain.home.view;

import com.gartatia.chain.base.view.ExtendedView;

public interface HomeBaseView extends ExtendedView {

}

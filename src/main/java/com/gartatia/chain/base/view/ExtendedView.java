/*
 * Adds nothing to BaseView; ShareView builds on this type.
 */
package com.gartatia.chain.base.view;

public interface ExtendedView extends BaseView {
}

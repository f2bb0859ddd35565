/*
 * Receives the two outcomes of a confirm dialog: confirm or cancel.
 */
package com.gartatia.chain.base.callback;

/**
 * Dialog回调接口
 */
public interface DialogCallback {

    void onConfirm();

    void onCancel();
}

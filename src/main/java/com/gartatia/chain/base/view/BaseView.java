/*
 * Screen operations that presenters and loaders call: toasts, a tagged loading dialog, progress
 * show and hide, and error or failure display.
 */
package com.gartatia.chain.base.view;

import android.os.Bundle;

public interface BaseView {

    public void showToast(String text);

    public void showMessageRes(int resId);

    // 进度框
    public void showDialog(Bundle data);

    public void showProgress();

    public void hideProgress();

    // 公用UI
    void showFailure(String errorCode, String message);

    void showError(String errorCode, String message);
}

/*
 * Base for presenters, holding the host Activity, a lazily built loading dialog and the shared
 * NotificationCenter used to request navigation. Showing and hiding the dialog are both guarded
 * against a null or finishing activity. detachView drops the activity and dismisses the dialog,
 * and after that both guards stop any further dialog work.
 */
package com.gartatia.chain.base.presenter;

import android.app.Activity;
import android.databinding.BaseObservable;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseFragment;
import com.gartatia.chain.base.dialog.LoadingDialog;
import com.gartatia.chain.common.util.ResourceUtils;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.event.Notification;
import com.gartatia.chain.event.NotificationCenter;

/**
 * Presenter 基类
 */
public class BasePresenter extends BaseObservable {

    protected LoadingDialog loadingDialog;
    protected Activity activity;
    protected NotificationCenter navigator;

    public BasePresenter(Activity activity) {

        this.activity = activity;
        navigator = NotificationCenter.getInstance();
    }

    public void showLoading() {

        if (activity != null && !activity.isFinishing()) {
            // Built once on first use and reused by later calls until detachView clears it.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity, ResourceUtils.getString(R.string.xyb_loading));
            }

            if (!loadingDialog.isShowing()) {
                // Cannot be dismissed by the user; only hideLoading or detachView closes it.
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        }
    }

    public void hideLoading() {

        if (activity != null && !activity.isFinishing()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    protected boolean isLoggedIn() {

        return UserManager.getInstance().getUser() != null;
    }

    /**
     * Posts a login notification carrying the fragment, which callers here may pass as null.
     */
    protected void navigateToLogin(BaseFragment fragment) {

        navigator.post(new Notification("login", fragment));
    }

    public void detachView() {

        activity = null;
        if(loadingDialog != null) {
            if(loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }
}

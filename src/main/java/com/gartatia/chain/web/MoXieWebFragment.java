/*
 * Browser fragment whose page address comes from its presenter: on view creation it asks the
 * presenter for data, and onUrlLoaded either loads that url with the user's id as masterId or, for
 * an empty url, shows an error toast and leaves through backToHome. Both ways out post a "go back"
 * notification, hide the keyboard and send local refresh broadcasts so the bill list, group list
 * and mall page reload. goBack replaces the base behaviour entirely instead of calling super.
 */
package com.gartatia.chain.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseBrowserFragment;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.event.Notification;
import com.gartatia.chain.model.User;
import com.gartatia.chain.web.presenter.MoXiePresenter;
import com.gartatia.chain.web.view.MoXieWebView;

public class MoXieWebFragment extends BaseBrowserFragment implements MoXieWebView {
    MoXiePresenter presenter;
    String masterId = "";
    Handler handler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter = new MoXiePresenter(context, this);
        handler = new Handler();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.header_back).setVisibility(View.VISIBLE);
        setTitleText("新增账单");

        // Nothing loads until the presenter answers through onUrlLoaded.
        presenter.requestData(PAGE_NAME);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private static final String PAGE_NAME = "moxie_web_fragment";

    @Override
    protected String getPageName() {
        return PAGE_NAME;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.header_close:
                goBack();
                break;

            default:
                break;

        }
    }

    /**
     * The "go back" event is posted only when the inherited eventDispatcher exists.
     */
    @Override
    public void goBack() {
        if (eventDispatcher != null) {
            eventDispatcher.post(new Notification("go back"));
        }
        hideKeyboard();
        sendRefreshBroadcasts();
    }

    public void backToHome() {
        if (eventDispatcher != null) {
            eventDispatcher.post(new Notification("go back"));
        }
        hideKeyboard();
        // 返回到主页面中
        if (getActivity() != null) {
            // Unlike the refresh broadcasts, this one goes through the activity's system-wide
            // sendBroadcast, and only while an activity is attached.
            getActivity().sendBroadcast(new Intent("com.gartatia.chain.main.showHome"));
        }
        sendRefreshBroadcasts();
    }

    /**
     * Sends local refresh broadcasts for the bill list, the group list
     * and the mall page.
     */
    private void sendRefreshBroadcasts() {
        // The three actions are sent one after another through the application-wide
        // LocalBroadcastManager.
        Intent billListIntent = new Intent("bill_list_need_get_data");
        LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(billListIntent);
        Intent groupListIntent = new Intent("group_list_need_get_data");
        LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(groupListIntent);
        // This action is the one MallBrowserFragment listens for to reload its page.
        Intent mallIntent = new Intent("repay_plan_browserneed_get_data");
        LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(mallIntent);
    }

    @Override
    public void onUrlLoaded(String url) {
        // An empty answer from the presenter sends the user home instead of loading a page.
        if (AppUtils.isEmptyString(url)) {
            AppUtils.showShortToast("网络服务异常，请稍后再试！");
            backToHome();
        } else {
            User user = UserManager.getInstance().getUser();
            if (user != null) {
                masterId = user.getUserId();
            } else {
                masterId = "";
            }
            showLoading(true);
            setTitleFixed(true);
            loadUrl(url + "?masterId=" + masterId);
        }
    }
}

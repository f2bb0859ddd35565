/*
 * Browser fragment that shows the mall page and reloads it whenever the local broadcast
 * "repay_plan_browserneed_get_data" arrives, which MoXieWebFragment sends when it closes. The
 * receiver is registered in onCreate and removed in onDestroy through the application context, so
 * reloads can be requested while the view is gone. The reload is posted through a handler created
 * in onAttach, and it reuses the url stored in onViewCreated.
 */
package com.gartatia.chain.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseBrowserFragment;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.util.AnalyticsUtils;
import com.gartatia.chain.message.MessageFragment;
import com.gartatia.chain.web.presenter.MallBrowserPresenter;
import com.gartatia.chain.web.view.MallBrowserView;

public class MallBrowserFragment extends BaseBrowserFragment implements MallBrowserView {
    MallBrowserPresenter presenter;
    String masterId = "";
    String url = "";
    Handler handler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter = new MallBrowserPresenter(context, this);
        handler = new Handler();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both header buttons are hidden; the message button keeps its click listener, so making
        // it visible is enough to open MessageFragment.
        view.findViewById(R.id.header_back).setVisibility(View.GONE);
        View msgBtn = view.findViewById(R.id.header_message_button);
        msgBtn.setVisibility(View.GONE);
        msgBtn.setOnClickListener(this);

        url = UrlBuilder.buildUrl("/bcpm/page/mall");
        showLoading(true);
        // The title is set only after the load has started.
        loadUrl(url);
        setTitleText("商城");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, so a broadcast can arrive while url is still the
        // empty string.
        registerReceiver();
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
        // Pairs with the registration in onCreate; refreshReceiver is set there.
        unRegisterReceiver();
    }

    private static final String PAGE_NAME = "page_MallBrowserFragment";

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
            case R.id.header_message_button:
                AnalyticsUtils.onEvent(getActivity(), "go_news");
                addFragment(new MessageFragment());
                break;
            default:
                break;

        }
    }

    @Override
    public void goBack() {
        super.goBack();
    }

    private void registerReceiver() {
        refreshReceiver = new MallBrowserFragment.RefreshReceiver();
        // Must match the action MoXieWebFragment sends in its refresh broadcasts.
        IntentFilter repayIntentFilter = new IntentFilter("repay_plan_browserneed_get_data");
        LocalBroadcastManager.getInstance(ApplicationLike.context).registerReceiver(refreshReceiver, repayIntentFilter);
    }

    private void unRegisterReceiver() {
        LocalBroadcastManager.getInstance(ApplicationLike.context).unregisterReceiver(refreshReceiver);
    }

    MallBrowserFragment.RefreshReceiver refreshReceiver;

    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The reload is posted to the main-thread handler rather than run inside
                // onReceive, and any exception from it is dropped.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadUrl(url);
                        } catch (Exception e) {

                        }
                    }
                });

            } catch (Exception e) {
            }
        }
    }
}

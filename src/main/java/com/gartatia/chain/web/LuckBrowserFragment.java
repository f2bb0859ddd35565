/*
 * Browser fragment that opens the award page for the current user, exposes a JavaScript toast
 * bridge to the page, and offers a share button. The presenter is built on attach, and on view
 * creation the page loads with the user's id as masterId while the presenter is asked for data
 * under this page's name. Share content arrives through setShareContent and is used only when the
 * share button is tapped. Dialogs opened while the fragment is not resumed go into the inherited
 * pendingDialogs list instead of being shown.
 */
package com.gartatia.chain.web;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseBrowserFragment;
import com.gartatia.chain.base.dialog.ShareDialog;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.util.AnalyticsUtils;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.model.ShareModel;
import com.gartatia.chain.model.User;
import com.gartatia.chain.web.presenter.LuckBrowserPresenter;
import com.gartatia.chain.web.view.LuckBrowserView;

public class LuckBrowserFragment extends BaseBrowserFragment implements LuckBrowserView {
    LuckBrowserPresenter presenter;
    String masterId = "";
    String url = "";
    Handler handler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter = new LuckBrowserPresenter(context, this);
        // Created in onAttach, which runs on the main thread, so posts through this handler run on
        // the main thread.
        handler = new Handler();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page calls this bridge as RepayPlanCalendar.toast(msg).
        webView.addJavascriptInterface(new ToastBridge(getContext()), "RepayPlanCalendar");
        view.findViewById(R.id.header_back).setVisibility(View.VISIBLE);
        View shareView = view.findViewById(R.id.header_share);
        shareView.setVisibility(View.VISIBLE);
        shareView.setOnClickListener(this);

        // Example: user id "u1" loads the award url with "?masterId=u1"; with no session user the
        // parameter is sent with an empty value.
        url = UrlBuilder.buildUrl("/h5/page/award");
        User user = UserManager.getInstance().getUser();
        if (user != null) {
            masterId = user.getUserId();
        } else {
            masterId = "";
        }
        setTitleText("邀请好友抽奖");
        setTitleFixed(true);
        showLoading(true);
        loadUrl(url + "?masterId=" + masterId);
        // The page name doubles as the key the presenter receives.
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

    private static final String PAGE_NAME = "luck_browser_fragment";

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
            case R.id.header_share:
                AnalyticsUtils.onEvent(getActivity(), "header_share");
                // shareInfo stays null until setShareContent supplies it; until then a tap on
                // share does nothing.
                showShareDialog(shareInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void goBack() {
        super.goBack();
    }


    ShareModel.ShareContent shareInfo;

    @Override
    public void setShareContent(ShareModel.ShareContent shareContent) {
        this.shareInfo = shareContent;

    }

    private void showShareDialog(final ShareModel.ShareContent shareContent) {
        // A null share content does nothing, which is why taps before setShareContent have no
        // effect.
        if (shareContent != null) {
            final ShareDialog dialog = new ShareDialog();
            dialog.setShareContent(shareContent);
            dialog.setLink(shareContent.getLink());
            dialog.setCallback(new ShareDialog.ShareCallback() {
                @Override
                public void onSuccess(Message msg, int pos) {
                    // A successful share closes the dialog.
                    dialog.onDismiss(null);

                }

                @Override
                public void onFailure(Message msg, int pos) {

                }

                @Override
                public void onCancel(Message msg, int pos) {
                    // A cancel opens a fresh dialog with the same content.
                    showShareDialog(shareContent);
                }


            });
            // Shown at once only while resumed; otherwise the dialog is queued in pendingDialogs,
            // if that list exists.
            if (isResumed()) {
                if (dialog.getDialog() == null || !dialog.getDialog().isShowing()) {
                    dialog.show(getActivity().getFragmentManager(), "share_dialog");
                }
            } else {
                if (pendingDialogs != null) {
                    pendingDialogs.add(dialog);
                }
            }
        }
    }

    /**
     * Inner class so it can reach the fragment's handler; JavaScript interface calls arrive off
     * the main thread, so the toast is posted to the handler.
     */
    private class ToastBridge {
        private Context context;

        public ToastBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void toast(final String msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showLongToast(context, msg);
                }
            });

        }
    }
}

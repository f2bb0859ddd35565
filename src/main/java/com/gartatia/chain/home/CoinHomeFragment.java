/*
 * Home tab that shows the user's points, three task tiles (import, refresh, invite) and a
 * get-assets button. A WalletPresenter loads points and wallet state on onResume, on onPreLoad,
 * and whenever the local broadcast "group_list_need_get_data" arrives. The results come back
 * through showPointsInfo, which also stores the url used by the import and refresh tiles, and
 * through updateStatus. The broadcast receiver and refreshHandler live from onCreate to onDestroy,
 * where both are torn down. Every tap first checks login and posts a "login" Notification instead
 * of acting when the user is logged out.
 */
package com.gartatia.chain.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseBannerFragment;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.event.Notification;
import com.gartatia.chain.event.NotificationCenter;
import com.gartatia.chain.home.presenter.WalletPresenter;
import com.gartatia.chain.home.view.HomeDialogView;
import com.gartatia.chain.model.PointsInfoResponse;
import com.gartatia.chain.web.WebActivity;

public class CoinHomeFragment extends BaseBannerFragment implements HomeDialogView {
    View itemImport;
    View itemRefresh;
    View itemInvite;
    /**
     * Registered in onCreate and unregistered in onDestroy through the same LocalBroadcastManager
     * instance.
     */
    RefreshReceiver refreshReceiver;
    /**
     * Set by showPointsInfo. It stays null until the first points reply, and the import and
     * refresh taps check it.
     */
    String url;
    private TextView pointView;
    private TextView importTipView;
    private TextView refreshTipView;
    private TextView inviteTipView;
    private TextView getAssetsView;
    /**
     * Created in onCreate on the main thread, so runnables the receiver posts here run on that
     * thread.
     */
    private Handler refreshHandler;

    private WalletPresenter presenter;
    public CoinHomeFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any load, because onResume, onPreLoad and the receiver all call into it.
        presenter = new WalletPresenter(this);
        refreshHandler = new Handler();
        refreshReceiver= new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("group_list_need_get_data");
        LocalBroadcastManager.getInstance(ApplicationLike.context).registerReceiver(  refreshReceiver,  intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coin_home, container, false);
        pointView = (TextView)view.findViewById(R.id.tv_point);
        importTipView = (TextView)view.findViewById(R.id.tv_import_tip);
        refreshTipView = (TextView)view.findViewById(R.id.tv_refresh_tip);
        inviteTipView = (TextView) view.findViewById(R.id.tv_invate_tip);
        getAssetsView = (TextView)view.findViewById(R.id.tv_get_assets);
        itemImport = view.findViewById(R.id.item_import);
        itemRefresh = view.findViewById(R.id.item_refresh);
        itemInvite = view.findViewById(R.id.item_invite);

        // The fragment itself is the listener for all four views, and onClick dispatches on the
        // view id.
        getAssetsView.setOnClickListener(this);
        itemImport.setOnClickListener(this);
        itemRefresh.setOnClickListener(this);
        itemInvite.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText("资产宝库");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same pair of loads runs in onPreLoad and in the receiver, so every refresh path
        // fetches both points and wallet.
        presenter.loadPoints("CoinHomeFragment");
        presenter.loadWallet();
    }

    @Override
    public void onPreLoad() {
        super.onPreLoad();
        presenter.loadPoints("CoinHomeFragment");
        presenter.loadWallet();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each case repeats the login check, so a logged-out tap never reaches the presenter or
        // opens a page.
        switch (v.getId()) {
            case R.id.tv_get_assets:
                if(!AppUtils.isLoggedIn()){
                    NotificationCenter.getInstance().post(new Notification("login", null));
                } else {
                    presenter.createWallet();
                }
                break;
            case R.id.item_import:
            case R.id.item_refresh:
                if(!AppUtils.isLoggedIn()){
                    NotificationCenter.getInstance().post(new Notification("login", null));
                } else {
                    // url comes from showPointsInfo. Until that data has arrived, the tap only shows
                    // a toast.
                    if(!AppUtils.isEmptyString(url)) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WebActivity.class);
                        intent.putExtra("page title", "添加信息");
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else {
                        AppUtils.showShortToast("请稍后再试！");
                    }
                }
                break;
            case R.id.item_invite: // 邀请好友
                if (!AppUtils.isLoggedIn()) {
                    NotificationCenter.getInstance().post(new Notification("login", null));
                } else {
                    // 跳转 邀请好友
                    String inviteUrl = UrlBuilder.buildUrl("/ghcredit/#/ZcxqInvitePage");
                    // With user id 42 and token abc, the page opened is inviteUrl followed by
                    // "?masterId=42&token=abc".
                    String query = "?masterId=" + AppUtils.getUserId(getActivity()) + "&token=" + AppUtils.getToken(getActivity());
                    String fullUrl = inviteUrl + query;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebActivity.class);
                    intent.putExtra("page title", "邀请好友");
                    intent.putExtra("url", fullUrl);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected String getPageName() {
        return "CoinHomeFragment";
    }

    /**
     * Reloads the data when "group_list_need_get_data" is broadcast. The work is posted to
     * refreshHandler so it runs on the main thread, and exceptions are swallowed.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            presenter.loadPoints("CoinHomeFragment");
                            presenter.loadWallet();
                        } catch (Exception e){
                        }
                    }
                });
            } catch (Exception e){
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpClientHelper.cancelRequest(createStamp);
        LocalBroadcastManager.getInstance(ApplicationLike.context).unregisterReceiver(refreshReceiver);
        // Drops reload runnables still queued by the receiver, so none runs after destroy.
        if(refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void showPointsInfo(PointsInfoResponse.HomeDataItem item) {
        // A null item leaves the earlier tips and url as they were.
        if(item != null) {
            importTipView.setText(item.getImportTip());
            refreshTipView.setText(item.getRefreshTip());
            inviteTipView.setText(item.getInviteTip());
            url = item.getUrl();
        }
    }

    @Override
    public void updateStatus(String point, boolean hasWallet) {
        // hasWallet is whether a wallet exists: the create-assets button shows only for a positive
        // point value with no wallet yet. A value that does not parse is treated as not positive.
        if(AppUtils.parseDoubleSafe(point) > 0){
            pointView.setText(point);
            getAssetsView.setVisibility(hasWallet?View.GONE:View.VISIBLE);
        }else{
            pointView.setText(point);
            getAssetsView.setVisibility(View.GONE);
        }

        // Traces: point "12.5" without a wallet shows "******" and a visible button; "12.5" with a
        // wallet shows "12.5" and hides the button; "0" with a wallet shows "0" and hides the
        // button.
        if(!hasWallet){
            pointView.setText("******");
        }
    }

    @Override
    public void openPage(String pageUrl) {
        // Unlike the tile taps, no "page title" extra is passed, only the url.
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebActivity.class);
        intent.putExtra("url", pageUrl);
        startActivity(intent);
    }
}

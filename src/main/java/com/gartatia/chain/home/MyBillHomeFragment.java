/*
 * Shows the user's bills in a pull-to-refresh list with a banner header and an add-bill footer,
 * acting as the HomeBlockView that BillPresenter reports back to. The presenter is built in
 * onAttach and asked for fresh data from onResume, onPreLoad and the "bill_list_need_get_data"
 * local broadcast. Its answers arrive in showBlocks or showMessage, which fill BillAdapter and end
 * the refresh animation. The url field holds the last address the presenter supplied and is shared
 * by the footer click and every row click. onDestroy cancels requests tagged with createStamp and
 * unregisters the receiver.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseBannerFragment;
import com.gartatia.chain.common.util.AnalyticsUtils;
import com.gartatia.chain.common.util.Logger;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.event.Notification;
import com.gartatia.chain.event.NotificationCenter;
import com.gartatia.chain.home.presenter.BillPresenter;
import com.gartatia.chain.home.view.HomeBlockView;
import com.gartatia.chain.model.BillListResponse.BillListData.Bill;
import com.gartatia.chain.web.WebActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyBillHomeFragment extends BaseBannerFragment implements HomeBlockView {

    private PullToRefreshListView pullRefreshList;
    private BillAdapter adapter;
    /**
     * Set true in onAttach, before the base class's onAttach runs.
     */
    public boolean attached = false;
    /**
     * When true, onResume reloads the list; it starts true, and the add-bill click sets it again
     * so that coming back from the web page triggers a reload.
     */
    public boolean needRefresh = true;
    private View addBillView;
    /**
     * Last address passed to showBlocks or showMessage; it stays empty until the presenter
     * answers, and while it is empty the add-bill click shows a toast instead of opening a page.
     */
    String url = "";
    RefreshReceiver refreshReceiver;
    BillPresenter presenter;

    @Override
    public void onAttach(Context context) {
        attached = true;
        super.onAttach(context);
        // Presenter and adapter are made here rather than in onCreateView so they exist before the
        // list is bound and before any broadcast or onPreLoad calls loadBills; the adapter starts
        // with no bills, so getCount is 0.
        presenter = new BillPresenter(context, this);
        adapter = new BillAdapter(context, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshReceiver = new RefreshReceiver();

        IntentFilter filter = new IntentFilter("bill_list_need_get_data");
        // Registered through the local broadcast manager with the application context; onDestroy
        // unregisters the same receiver, so the registration spans the whole fragment life, not
        // just the view's.
        LocalBroadcastManager.getInstance(ApplicationLike.context).registerReceiver(refreshReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bill_list, container, false);
        pullRefreshList = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bannerView = layoutInflater.inflate(R.layout.bill_home_headerview, null);
        View addBillView = layoutInflater.inflate(R.layout.bill_home_footerview, null);

        ImageView headerImage = (ImageView) bannerView.findViewById(R.id.head_img);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        AppUtils.scaleView(headerImage, 1.0, 0.4533333333333333);

        // Only the footer's inner text view is kept in the field and given the click listener, so
        // only a tap on that view reaches the add-bill case in onClick.
        this.addBillView = addBillView.findViewById(R.id.tv_add_bill);
        this.addBillView.setOnClickListener(this);

        // Header and footer are extra list rows outside BillAdapter, so getCount and the positions
        // passed to getView count only bills.
        pullRefreshList.addHeaderView(bannerView);
        pullRefreshList.addFooterView(addBillView);

        // DISABLED turns off pulling by the user; the reloads in this class come from direct
        // presenter calls.
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        pullRefreshList.setAdapter(adapter);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                //下拉后加载新数据
                presenter.loadBills(createStamp, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                //上拉后加载更多
                presenter.loadBills(createStamp, false);
            }
        });


        return root;
    }

    private Handler refreshHandler;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // refreshHandler is only created when the adapter is empty here; RefreshReceiver posts on it,
        // and a null refreshHandler makes that post throw, which the receiver swallows, dropping the
        // reload.
        if (adapter != null && adapter.getCount() > 0) {
            // With bills already held, e.g. after the view was destroyed and rebuilt while the
            // fragment lived on, the list is just redrawn without a new request.
            adapter.notifyDataSetChanged();
        } else {
            if (refreshHandler == null)
                refreshHandler = new Handler();
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_add_bill:
                AnalyticsUtils.onEvent(getActivity(), "bill_home_add");
                if(!AppUtils.isLoggedIn()){
                    NotificationCenter.getInstance().post(new Notification("login", null));
                }else if(AppUtils.isEmptyString(url)) {
                    AppUtils.showShortToast("请稍后再试");
                }else{
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebActivity.class);
                    intent.putExtra("page title", "添加信息");
                    intent.putExtra("url", url);
                    startActivity(intent);
                    // Marks the list stale so onResume, which runs when the user returns from
                    // WebActivity, loads fresh bills.
                    needRefresh = true;
                }
                break;
        }
    }

    @Override
    protected String getPageName() {
        return "MyBillHomeFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on first show as well as on return, and needRefresh starts true, so the
        // first resume requests bills.
        if (needRefresh) {
            needRefresh = true;
            presenter.loadBills(createStamp, true);
        }
    }

    @Override
    public void onPreLoad() {
        super.onPreLoad();
        // Redraws any bills already held, then asks the presenter for fresh data with the same
        // createStamp tag used by every load in this class.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        presenter.loadBills(createStamp, true);
    }

    /**
     * 停止刷新
     */
    @Override
    public void onRefreshComplete() {
        // Guards against calls that arrive before onCreateView has built the list.
        if (pullRefreshList != null) {
            Logger.logDebugWithTag("bright", "stopListViewRefresh");

            // The end of the list's refresh is delayed by 300 ms on a Handler bound to the calling
            // thread's looper, so this must run on a thread that has a Looper, such as the main
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    pullRefreshList.onRefreshComplete();
                }
            }, 300);
        }
    }


    @Override
    public void openPage(String pageUrl) {
        // The page address is opened in WebActivity.
        Intent intent = new Intent();
        // Unlike the add-bill path, no "page title" extra is sent, only the given address.
        intent.setClass(getActivity(), WebActivity.class);
        intent.putExtra("url", pageUrl);
        startActivity(intent);
    }

    @Override
    public void showBlocks(List<Bill> bills, boolean hasMore, String url) {
        // The url is stored before any check, so it is updated even when no activity is attached.
        // For example, showBlocks(null, false, "u") sets url to "u" and hands "u" to showMessage,
        // which shows one demo row. A non-null list, even an empty one, replaces the adapter's
        // bills, and an empty one shows no rows.
        this.url = url;
        if (getActivity() != null) {
            if (bills == null) {
                showMessage(url);
            } else {
                adapter.setBills(bills);
                adapter.notifyDataSetChanged();
                onRefreshComplete();
            }
        }
    }

    @Override
    public void showMessage(String message) {
        // Replaces whatever the adapter held with a single sample card flagged as demo, so getView
        // draws the bank placeholder and the demo icons for it; the message argument is kept as
        // url, which the add-bill click and the row clicks then open.
        this.url = message;
        List<Bill> bills = new ArrayList<>();
        Bill demoBill = new Bill();
        demoBill.setCardType("信用卡");
        demoBill.setBankName("工行");
        demoBill.setCardNumberTail("6789");
        demoBill.setHolderName("张*某");
        demoBill.setRepayDate("08-09");
        demoBill.setRemainDays(15);
        demoBill.setRepayAmount("2134.12");
        demoBill.setCreditLimit("8000.0");
        demoBill.setDemo(true);
        bills.add(demoBill);
        adapter.setBills(bills);
        adapter.notifyDataSetChanged();
        onRefreshComplete();
    }

    /**
     * Binds Bill objects to recycled rows of xyb_layout_bill_item; the list reference is held as
     * given rather than copied, and null stands for no bills.
     */
    public class BillAdapter extends BaseAdapter {
        private List<Bill> bills;
        private LayoutInflater inflater;
        private Context context;

        public BillAdapter(
                Context context,
                List<Bill> bills) {
            this.context = context;
            this.bills = bills;
        }

        public void setBills(List<Bill> bills) {
            this.bills = bills;
            // Notifies by itself, so the list redraws after every setBills call.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list and an empty list both give 0, so getView is never called for a fresh
            // adapter.
            return (bills != null && bills.size() > 0) ? bills.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // The position indexes the bill list directly, because header and footer rows are not
            // counted in this adapter.
            return bills.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BillViewHolder holder;

            // A null convertView means a new row: the inflater is created once from the parent's
            // context, and a holder caching the row's child views is stored as its tag. A recycled
            // row reuses that holder, so every visibility below is set on both branches, or the
            // previous bill's state would show through.
            if (convertView == null) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(parent.getContext());
                }

                convertView = inflater.inflate(R.layout.xyb_layout_bill_item, parent, false);

                holder = new BillViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BillViewHolder) convertView.getTag();
            }

            // Any exception while binding is caught and dropped, leaving the row with whatever the
            // recycled view last showed.
            try {
                final Bill bill = bills.get(position);
                holder.bankText.setText(bill.getBankName() + bill.getCardType());
                holder.nameText.setText(bill.getHolderName() + " " + bill.getCardNumberTail());
                holder.repayDateText.setText(bill.getRepayDate() + "到期");
                holder.remainDaysText.setText(bill.getRemainDays() + "");
                holder.repayText.setText(bill.getRepayAmount() + "");
                holder.limitText.setText(bill.getCreditLimit() + "");

                if (bill.isDemo()) {
                    // A recycled row may hold a real bill's logo, or have one loading.
                    ImageLoader.getInstance().cancelDisplayTask(holder.mainImage);
                    holder.mainImage.setImageResource(R.drawable.xyb_ic_bank);
                    holder.demoIcon.setVisibility(View.VISIBLE);
                    holder.updateIcon.setVisibility(View.VISIBLE);
                    holder.assetsIcon.setVisibility(View.GONE);
                } else {
                    holder.demoIcon.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(bill.getLogoUrl(), holder.mainImage);
                    // Auto-repay cards show the assets icon and hide the update icon; other cards
                    // show the reverse.
                    if (bill.isAutoRepay()) {
                        holder.assetsIcon.setVisibility(View.VISIBLE);
                        holder.updateIcon.setVisibility(View.GONE);
                    } else {
                        holder.assetsIcon.setVisibility(View.GONE);
                        holder.updateIcon.setVisibility(View.VISIBLE);
                    }
                }
                // Status 1 replaces the day count with a no-repayment tip and hides
                // remainDaysText; any other value shows the count followed by the days tip.
                if (bill.getRepayStatus() == 1) {
                    holder.tipText.setText("本期无需还款");
                    holder.remainDaysText.setVisibility(View.GONE);
                } else {
                    holder.tipText.setText("天内还款");
                    holder.remainDaysText.setVisibility(View.VISIBLE);
                }

                // A new listener is attached on each bind, replacing the one from the row's
                // previous bill. It reads url when tapped, so it opens the latest address from the
                // presenter rather than the one current at bind time.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!AppUtils.isLoggedIn()){
                            NotificationCenter.getInstance().post(new Notification("login", null));
                        }else if (bill.isAutoRepay()) {    //自动还款
                            presenter.createWallet();
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), WebActivity.class);
                            intent.putExtra("page title", "添加信息");
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    }
                });

            } catch (Exception e) {
            }

            return convertView;
        }

        /**
         * Looks up the row's child views once, when the row is inflated, so getView does not
         * search for them on every bind.
         */
        private class BillViewHolder {
            View rootView;
            private LinearLayout itemLayout;
            private ImageView mainImage;
            private TextView bankText;
            private TextView nameText;
            private TextView remainDaysText;
            private TextView repayDateText;
            private ImageView demoIcon;
            private ImageView updateIcon;
            private ImageView assetsIcon;
            private TextView repayText;
            private TextView limitText;
            private TextView tipText;

            public BillViewHolder(View view) {
                rootView = view;
                itemLayout = (LinearLayout) view.findViewById(R.id.vg_item);
                mainImage = (ImageView) view.findViewById(R.id.image_main);
                bankText = (TextView) view.findViewById(R.id.tv_bank);
                nameText = (TextView) view.findViewById(R.id.tv_name);
                remainDaysText = (TextView) view.findViewById(R.id.tv_remaindays);
                repayDateText = (TextView) view.findViewById(R.id.tv_repaydate);
                demoIcon = (ImageView) view.findViewById(R.id.iv_demo);
                updateIcon = (ImageView) view.findViewById(R.id.iv_update);
                assetsIcon = (ImageView) view.findViewById(R.id.iv_get_assets);
                repayText = (TextView) view.findViewById(R.id.tv_repay);
                limitText = (TextView) view.findViewById(R.id.tv_limit);
                tipText = (TextView) view.findViewById(R.id.tv_tip);

                mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                AppUtils.scaleView(mainImage, 0.088, 1.0);
            }

        }
    }

    @Override
    public void onDestroy() {
        // Cancels network requests tagged with createStamp, unregisters the receiver registered in
        // onCreate, and drops any reload still queued on refreshHandler so it cannot run after the
        // fragment is gone.
        super.onDestroy();
        HttpClientHelper.cancelRequest(createStamp);
        LocalBroadcastManager.getInstance(ApplicationLike.context).unregisterReceiver(refreshReceiver);
        if(refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Receives the "bill_list_need_get_data" local broadcast registered in onCreate and asks the
     * presenter for fresh bills.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Posting on refreshHandler moves the reload onto the main thread; exceptions from a
                // null handler or the load are ignored.
                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            presenter.loadBills(createStamp, true);
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {

            }
        }
    }

}

/*
 * Main screen that hosts one WebViewFragment in container_home for both bottom tabs and routes
 * every tab change through jumpToTab. Three broadcast actions (receiver_init_retrieve_finish,
 * receiver_mainactivity_change_tab, JUMP_PAGE), the "go home" notification and onNewIntent all end
 * in jumpToTab. jumpToTab unwinds any pages pushed over the root and then simulates a tab click or
 * refreshes the root. fragmentStack from the base class, currentFragment and currentTab are shared
 * by all these paths and must stay in step: onHomeFragmentAdded resets the stack to the fragment
 * it shows. Startup state is handed over through the init_retrieve_* preferences, which onCreate
 * consumes and onDestroy clears. Each registration made in onCreate or onStart is undone in
 * onDestroy or onStop.
 */
package com.gartatia.chain.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.H5.WebViewFragment;
import com.gartatia.chain.R;
import com.gartatia.chain.base.callback.DialogCallback;
import com.gartatia.chain.base.dialog.ConfirmDialog;
import com.gartatia.chain.base.dialog.NotifyDialog;
import com.gartatia.chain.event.Notification;
import com.gartatia.chain.event.NotificationCenter;
import com.gartatia.chain.event.PermissionHelper;
import com.gartatia.chain.base.BaseActivity;
import com.gartatia.chain.base.BaseBannerFragment;
import com.gartatia.chain.base.BaseFragment;
import com.gartatia.chain.common.util.ActivityJumper;
import com.gartatia.chain.common.util.AppSession;
import com.gartatia.chain.common.util.AnalyticsUtils;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.BroadcastListener;
import com.gartatia.chain.common.util.BroadcastUtils;
import com.gartatia.chain.common.util.CheckVersionUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.PaymentHelper;
import com.gartatia.chain.common.util.ResourceUtils;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.home.presenter.VersionPresenter;
import com.gartatia.chain.home.view.HomeDataView;
import com.gartatia.chain.model.ActivityOpenEntity;
import com.gartatia.chain.model.HomeData;
import com.gartatia.chain.repay.alipay.RepayAlipayHandler;
import com.gartatia.chain.repay.view.RepayView;

public class MainActivity extends BaseActivity implements RepayView, BroadcastListener, HomeDataView {
    public static final String TAG = MainActivity.class.getSimpleName();
    private static String tagName = "MainActivity";

    /**
     * The single home fragment shown by both tabs. showHomeFragment recreates it if it is null,
     * and onBackPressed sends back presses to its browserFragment first.
     */
    public WebViewFragment webViewFragment;
    LinearLayout bottomView;
    ImageView tab1Icon, tab2Icon, tab3Icon, tab4Icon, mineTabIcon;

    private VersionPresenter versionPresenter = new VersionPresenter(this);
    private RepayAlipayHandler repayHandler = new RepayAlipayHandler(this, this);

    UpdateBannerReceiver updateBannerReceiver = null;
    private Handler handler;
    /**
     * Static, so it outlives this activity. It is set when a forced banner update arrives while
     * HomeFragment is not on top, and it is consumed by a later showHome broadcast once
     * HomeFragment is on top.
     */
    private static boolean bannerUpdated = false;

    ConfirmDialog progressDialog;
    NotifyDialog updateDialog;
    TextView homeTabText, mineTabText;
    private ActivityOpenEntity launchEntity;
    /**
     * 0 for the home tab and 4 for the mine tab; jumpToTab sets it to action - 1 for actions 2 to
     * 4. JUMP_PAGE compares against it to ignore a jump to the tab already recorded.
     */
    public int currentTab = 0;
    /**
     * Holds 0 or 1. It becomes 1 on the first back press at the root and is reset to 0 by a
     * background thread 2 s later.
     */
    int backPressedOnce = 0;
    public String homeUrl = "https://www.apphost.example";
    public String assetUrl = "https://www.apphost.example/asset/#/";
    /**
     * The fragment last shown in container_home. It is hidden before another one is shown, so only
     * one is visible at a time.
     */
    private BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Created on the main thread, so every runnable posted below runs on the UI thread. It
        // must exist before the posts in this method and in onIntentReceived.
        handler = new Handler();

        needRefresh = true;
        // FirstActivity has just loaded the user, if one is logged in.
        skipNextRetrieve = AppUtils.isLoggedIn();
        Log.e(tagName, "onCreate--start");
        homeTabText = (TextView) findViewById(R.id.tab_1_tv);
        homeTabText.setOnClickListener(this);
        // The home tab starts selected, matching the initial currentTab of 0.
        homeTabText.setSelected(true);


        //第一次进入web
        webViewFragment = new WebViewFragment();
        // Adds the fragment, or shows the one already in the manager under the WebViewFragment
        // tag, and resets fragmentStack to hold only that fragment.
        onHomeFragmentAdded(webViewFragment);
        // After a recreate the manager's restored instance is the one shown.
        webViewFragment = (WebViewFragment) currentFragment;

        mineTabText = (TextView) findViewById(R.id.tab_mine_tv);
        mineTabText.setOnClickListener(this);


        tab1Icon = (ImageView) findViewById(R.id.iv_1_script);
        tab2Icon = (ImageView) findViewById(R.id.iv_2_bill);
        tab3Icon = (ImageView) findViewById(R.id.iv_3_script);
        tab4Icon = (ImageView) findViewById(R.id.iv_4_script);
        mineTabIcon = (ImageView) findViewById(R.id.iv_mine_script);


        bottomView = (LinearLayout) findViewById(R.id.bottom_view);

        /***
         * 添加Activity与其后台Fragment之间的通信机制
         */
        eventDispatcher.addObserver("request location", requestLocationListener);
        eventDispatcher.addObserver("go home", goHomeListener);

        // Posted only after the observer is registered, so requestLocationListener is subscribed
        // to receive it.
        eventDispatcher.post(new Notification("request location"));

        // Paired with CheckVersionUtils.detach in onDestroy.
        CheckVersionUtils.attach(this);

        // versionPresenter was built with this activity as its view; this activity implements
        // showHomeData and showFailure from HomeDataView.
        versionPresenter.upgradeVersion(AppSession.getSessionKey());

        PaymentHelper.registerWxPay(this);

        // All three actions arrive in onIntentReceived. The createStamp key is used again to
        // unregister in onDestroy.
        BroadcastUtils.registerReceiver(createStamp, this, "receiver_init_retrieve_finish",
                "receiver_mainactivity_change_tab", "JUMP_PAGE");

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Kept until onResume, which opens it once and clears it.
                launchEntity = bundle.getParcelable("intent_launch_data");
            }
        }

        // The state is removed in each handled branch, so it is acted on once. Values other than
        // 1, 2 and 3 leave the preference in place for onIntentReceived to read.
        int initRetreiveState = (Integer) AppUtils.getPreference(getApplicationContext(), "init_retrieve_state", 0);

        // 0: 不处理; 1: 初始化数据; 2: 处理启动消息; 3: 处理服务端错误
        if (initRetreiveState == 1) {
            AppUtils.removePreference(this, "init_retrieve_state");
            onSessionCheck();
        } else if (initRetreiveState == 2) {
            AppUtils.removePreference(this, "init_retrieve_state");
            handleLaunchMessage();
        } else if (initRetreiveState == 3) {
            AppUtils.removePreference(this, "init_retrieve_state");
            final String errorCode = (String) AppUtils.getPreference(getApplicationContext(), "init_retrieve_error_code", "");
            final String errorMessage = (String) AppUtils.getPreference(getApplicationContext(), "init_retrieve_error_message", "");
            // A server error is shown only when a message was stored; an empty or missing message
            // skips the dialog even if a code exists. It is posted so that onResume, which
            // dismisses the error dialog, runs first.
            if (!AppUtils.isEmptyString(errorMessage)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleServerError(errorCode, errorMessage);
                    }
                });
            }
        }

        // The notification permission request is made only on KitKat and later; the toast appears
        // only when the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PermissionHelper.requestPermission(MainActivity.this, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    Toast.makeText(MainActivity.this, "已开启通知权限", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Handles the three actions registered in onCreate. Each tab jump is posted to the handler
     * with a delay, not run inline, and each posted runnable checks that eventDispatcher is still
     * set before posting "go home".
     */
    @Override
    public void onIntentReceived(Intent intent) {
        if (null != intent) {
            if ("receiver_init_retrieve_finish".equals(intent.getAction())) {
                dismissProgressDialog();

                int initRetreiveState = (Integer) AppUtils.getPreference(getApplicationContext(), "init_retrieve_state", 0);

                // Acts only while the state preference is still set. The intent extra, not the
                // preference, then picks between the launch message (2) and the server error (3);
                // any other extra value only dismisses the progress dialog.
                if (initRetreiveState != 0) {
                    if (intent.getIntExtra("intent_init_retrieve_state", 0) == 2) {
                        handleLaunchMessage();
                    } else if (intent.getIntExtra("intent_init_retrieve_state", 0) == 3) {
                        String errorCode = (String) AppUtils.getPreference(getApplicationContext(), "init_retrieve_error_code", "");
                        String errorMessage = (String) AppUtils.getPreference(getApplicationContext(), "init_retrieve_error_message", "");
                        if (!AppUtils.isEmptyString(errorMessage)) {
                            handleServerError(errorCode, errorMessage);
                        }
                    }
                }
            } else if ("receiver_mainactivity_change_tab".equals(intent.getAction())) {
                // Any non-negative index is forwarded after 500 ms as jumpToTab's action, which
                // counts tabs from 1.
                final int tabIndex = intent.getIntExtra("tabIndex", -1);
                // Example: tabIndex 0 posts "go home" with 1, so jumpToTab(1) clicks the home tab.
                if (tabIndex >= 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (eventDispatcher != null) {
                                eventDispatcher.post(new Notification("go home", tabIndex + 1));
                            }
                        }
                    }, 500);
                }
            } else if ("JUMP_PAGE".equals(intent.getAction())) {
                final int tab = intent.getIntExtra("tab", -1);
                Log.d("addHome", "MyTab:" + currentTab + "       tab:" + tab);
                // Example: currentTab 0 and tab 4 set currentTab to 4 and post "go home" with 5,
                // so jumpToTab(5) clicks the mine tab. A missing extra gives tab -1 and action 0,
                // which only unwinds pushed pages.
                if (currentTab != tab) {
                    currentTab = tab;
                    // jumpToTab counts tabs from 1; it pops the stack and shows the tab.
                    final int tabIndex = tab + 1;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (eventDispatcher != null) {
                                eventDispatcher.post(new Notification("go home", tabIndex));
                            }
                        }
                    }, 20);
                }
            }
        }
    }

    /**
     * With a launch message, action "1" first triggers onSessionCheck; the message is then passed
     * to handlePushMessage and cleared. With no message, only onSessionCheck runs.
     */
    private void handleLaunchMessage() {
        if (ApplicationLike.launchMessage != null) {
            if (ApplicationLike.launchMessage.getExtras().containsKey("action")) {
                String action = (String) ApplicationLike.launchMessage.getExtras().get("action");
                if (action.equals("1")) {
                    onSessionCheck();
                }
            }

            handlePushMessage(ApplicationLike.launchMessage);
            ApplicationLike.launchMessage = null;// 保证只处理一次
        } else {
            onSessionCheck();
        }
    }

    /**
     * The null check stops a second registration. onStop unregisters the receiver and nulls it, so
     * the next onStart registers it again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (updateBannerReceiver == null) {
            updateBannerReceiver = new UpdateBannerReceiver();
            IntentFilter filter = new IntentFilter("com.gartatia.chain.main.showHome");
            registerReceiver(updateBannerReceiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume after creation only, because the entity is nulled.
        // needRefreshHome marks the home page for a refresh after the opened page.
        if (launchEntity != null) {
            ActivityJumper.open(launchEntity);
            ApplicationLike.needRefreshHome = true;
            launchEntity = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Gives the page on top its onPostLoad hook whenever the activity leaves the foreground.
        if (fragmentStack != null && getTopFragment() != null) {
            getTopFragment().onPostLoad();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (updateBannerReceiver != null) {
            unregisterReceiver(updateBannerReceiver);
            updateBannerReceiver = null;
        }
    }

    /**
     * Returns silently when there is no data or no version. Confirm starts a download from the
     * version's download URL; cancel does nothing. The title and message are set after show().
     */
    @Override
    public void showHomeData(final HomeData homeData) {//版本升级接口
        if (null == homeData || null == homeData.getVersion()) {
            return;
        }

        String latestVersion = "最新版本" + homeData.getVersion().getVerName();
        String verName = AppUtils.isEmptyString(latestVersion) ? ResourceUtils.getString(R.string.more_version_check_title) : latestVersion;
        String desc = homeData.getVersion().getUpLog();
        String message = AppUtils.isEmptyString(desc) ? ResourceUtils.getString(R.string.more_version_check_download_failed) : desc;
        NotifyDialog upgradeDialog = new NotifyDialog(this, new DialogCallback() {
            @Override
            public void onConfirm() {
                CheckVersionUtils.startDownload(homeData.getVersion().getDownLoadUrl());
            }

            @Override
            public void onCancel() {

            }
        });
        upgradeDialog.setPriority(1);
        upgradeDialog.show();

        upgradeDialog.setTitle(verName);

        upgradeDialog.setMessage(message);
        upgradeDialog.setIconResource(R.drawable.ab_img_update);
        upgradeDialog.setMainButtonText(ResourceUtils.getString(R.string.xyb_version_update_immediately));
    }

    @Override
    public void showFailure(String error) {

    }

    /**
     * Both tabs end in showHomeFragment, which shows the same webViewFragment. The tag passed
     * differs, and currentTab becomes 0 or 4. Only the mine tab clears isFirstToHome.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tab_1_tv:
                AnalyticsUtils.onEvent(this, "tab_home_tv");
                updateTabSelection(R.id.tab_1_tv);
                currentTab = 0;
                showHomeFragment("MyBillHomeFragment");
                break;

            case R.id.tab_mine_tv:
                ApplicationLike.isFirstToHome = false;

                AnalyticsUtils.onEvent(this, "tab_mine_tv");
                updateTabSelection(R.id.tab_mine_tv);

                currentTab = 4;
                showHomeFragment("MeFragment");
                break;

            default:
                break;
        }
    }

    /**
     * Toggles the selected state of the two tab labels; any other id leaves both labels unchanged.
     */
    private void updateTabSelection(int selectTabId) {
        UserManager.getInstance();
        UserManager.getTimestamps();
        switch (selectTabId) {
            case R.id.tab_1_tv:
                homeTabText.setSelected(true);
                mineTabText.setSelected(false);

                break;
            case R.id.tab_mine_tv:
                homeTabText.setSelected(false);
                mineTabText.setSelected(true);

                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // Replaces the stored intent, so later getIntent calls see the new one.
            setIntent(intent);

            String openType = intent.getStringExtra("openType");
            if (!TextUtils.isEmpty(openType) && openType.equals("native")) {
                // An openType of "native" with no action extra defaults to 1, which shows the home
                // tab.
                int action = intent.getIntExtra("action", 1);
                jumpToTab(action);
            }
        }
    }

    /**
     * While the app is in the foreground, the fragment is swapped in directly. Otherwise the swap
     * is handed to the dispatcher as an "add home fragment" notification.
     */
    private void showHomeFragment(String tag) {
        if (webViewFragment == null) {
            webViewFragment = new WebViewFragment();
        }

        if (ApplicationLike.isForegroundForApp()) {
            onHomeFragmentAdded(webViewFragment);
        } else {
            if (eventDispatcher != null) {
                eventDispatcher.post(new Notification("add home fragment", webViewFragment));
            }
        }
    }

    /**
     * Fragments are looked up by simple class name, so at most one instance of each class is added
     * under its tag. commitAllowingStateLoss lets the commit run after state is saved, and
     * executePendingTransactions applies it at once so currentFragment matches what is shown. On
     * the show path, popToRootFragment refreshes the reused fragment. Any exception is logged and
     * swallowed, which leaves fragmentStack unchanged.
     */
    @Override
    protected synchronized void onHomeFragmentAdded(BaseFragment fragment) {//添加fragment

        try {
            String tag = fragment.getClass().getSimpleName();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            BaseFragment existingFragment = (BaseFragment) fm.findFragmentByTag(tag);

            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            if (existingFragment == null) {
                ft.add(R.id.container_home, fragment, tag);
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();

                currentFragment = fragment;
            } else {
                ft.show(existingFragment);
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();

                currentFragment = existingFragment;
                popToRootFragment();
            }

            // The stack is reset to the fragment now shown, the existing instance when there was one.
            fragmentStack.clear();
            fragmentStack.add(currentFragment);
        } catch (Exception e) {
            Log.d("Exceptiones", e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // "back home" is read and removed before super.onActivityResult, so the base class
        // receives data without it.
        boolean isBackHome = false;
        if (resultCode == RESULT_OK && null != data) {
            isBackHome = data.getBooleanExtra("back home", false);
            data.removeExtra("back home");
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (isBackHome) {
            boolean forceLogout = (Boolean) AppUtils.getPreference(this, "force logout", false);
            if (forceLogout) {
                AppUtils.removePreference(this, "force logout");
            }
            // Example: a 2047 result with no forced logout stays put, while a 2047 result with
            // force logout set clears the flag and jumps home. Any other request code returning
            // "back home" always jumps home.
            if (requestCode != 2047 || forceLogout) {
                jumpToTab(1);//跳到*fragment--首页
            }
        }

        // A "back logout" result closes the main screen after any jump above.
        if (resultCode == RESULT_OK && null != data && data.getBooleanExtra("back logout", false)) {
            finish();
        }

        if (requestCode == 2047 && resultCode == RESULT_OK) {//判断登录成功
            if (AppUtils.isLoggedIn()) {
                dismissPopupDialog();
                // A page that was waiting for login is added now, once, and then forgotten.
                if (pendingFragment != null) {
                    eventDispatcher.post(new Notification("add fragment", pendingFragment));
                    pendingFragment = null;
                }
                if (data != null) {
                    fetchNewMessageCount("", data.getStringExtra("login scene"));
                }
            }
        }
    }

    /**
     * Because both tabs show a WebViewFragment, refreshData is reached only when currentFragment
     * is a HomeFragment and no page is pushed over it.
     */
    @Override
    protected void onSessionCheck() {//如果不在任何fragment,并且当前topfragment是HomeFragment的时候，刷新账单数据
        if (fragmentStack != null && fragmentStack.size() <= 1) {
            if (currentFragment != null && currentFragment instanceof HomeFragment && !hasPendingTask("20081023013226100")) {
                ((HomeFragment) currentFragment).refreshData();
            }
        }
    }

    /**
     * Does something only at the root. A MyBillHomeFragment gets onPreLoad and a WebViewFragment
     * reloads; any other fragment, or a deeper stack, is left alone.
     */
    public void popToRootFragment() {
        if (fragmentStack != null && fragmentStack.size() <= 1) {

            if (currentFragment != null && currentFragment instanceof MyBillHomeFragment) {
                ((MyBillHomeFragment) currentFragment).onPreLoad();
            } else if (currentFragment != null && currentFragment instanceof WebViewFragment) {
                ((WebViewFragment) currentFragment).refresh();
            }
        }
    }

    private boolean hasPendingTask(String path) {
        if (UserManager.getInstance().getUser() != null) {
        }
        return false;
    }

    /**
     * At the root, the action is applied directly. Deeper, the top page gets onPostLoad, pushed
     * pages are popped one per loop, and a logged-out user also refreshes the root before the
     * action is applied.
     */
    private void jumpToTab(final int action) {
        if (fragmentStack != null) {
            // Actions 1 and 5 switch tabs by simulating the tab clicks; 2 to 4 show tab
            // action - 1 (no button of their own); other values do nothing.
            if (fragmentStack.size() <= 1) {//主要的几个fragment
                if (action == 1) {
                    homeTabText.performClick();
                } else if (action == 5) {
                    mineTabText.performClick();
                } else if (action > 1 && action < 5) {
                    currentTab = action - 1;
                    popToRootFragment();
                }
            } else {
                getTopFragment().onPostLoad();

                // popBackStack only schedules the pop, so fragmentStack is trimmed by hand on each
                // turn. An IllegalStateException, raised when state is already saved, is caught so
                // the trimming still goes on.
                while (fragmentStack.size() > 1) {
                    try {
                        getSupportFragmentManager().popBackStack();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    fragmentStack.remove(getTopFragment());
                }

                if (UserManager.getInstance().getUser() == null) {
                    popToRootFragment();
                }

                if (action == 1) {
                    homeTabText.performClick();
                } else if (action == 5) {
                    mineTabText.performClick();
                } else if (action > 1 && action < 5) {
                    currentTab = action - 1;
                    popToRootFragment();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // A page pushed over the main screen is asked to go back; the two-press exit is for the root.
        if (fragmentStack != null && fragmentStack.size() > 1) {
            super.onBackPressed();
            return;
        }
        // The web page's own history is used before the exit check. Example: a first press shows
        // the toast and sets the flag; a second press within 2 s finishes the activity and then
        // reaches super.onBackPressed. Without webViewFragment only super runs.
        if (webViewFragment != null) {
            if (webViewFragment.browserFragment != null && webViewFragment.browserFragment.canGoBack()) {
                webViewFragment.browserFragment.goBack();
                return;
            } else if (backPressedOnce == 0) {
                AppUtils.showLongToast(this, "再按一次退出资产星球");
                backPressedOnce = 1;
                // The finally block resets the flag even if the sleep is interrupted, so the
                // two-press window always closes.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            backPressedOnce = 0;
                        }
                    }
                }.start();
                return;
            } else {
                finish();
            }
        }
        super.onBackPressed();
    }

    /**
     * 重写showDialog是为了在home页面时自定义dialog显示逻辑
     */
    @Override
    public void showDialog(Bundle args) {
        // For the retrieve_user loading dialog, when no page is on top or HomeFragment is on top,
        // the arguments are dropped and super receives null. Every other case passes args through
        // unchanged.
        if (args != null) {
            String tag = args.getString("loading dialog tag", "");
            if (tag.equals("retrieve_user") && (getTopFragment() == null || (getTopFragment() != null && getTopFragment() instanceof HomeFragment))) {
                super.showDialog(null);
                return;
            }
        }
        super.showDialog(args);
    }

    /**
     * The three refresh broadcasts are sent on every call, whatever isSuccess is, through the
     * application-wide LocalBroadcastManager.
     */
    @Override
    public void onPayResult(boolean isSuccess) {//支付成功后，首页的账单刷新
        Intent intentBill = new Intent("group_list_need_get_data");
        LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(intentBill);

        Intent intentDetail = new Intent("bill_list_need_get_data");
        LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(intentDetail);

        Intent intentCalendar = new Intent("repay_plan_browserneed_get_data");
        LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(intentCalendar);
    }

    @Override
    public void onPayFailed() {

    }

    public void dismissProgressDialog() {
        // Dismissed only while showing; the reference is kept for reuse.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Unlike the progress dialog, the popup and update dialogs are nulled after dismissal, so
     * repeated calls do nothing.
     */
    private void dismissPopupDialog() {
        if (popupDialog != null) {
            popupDialog.dismiss();
            popupDialog = null;
        }
    }

    private void dismissUpdateDialog() {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    @Override
    public void onMessageCountUpdated() {
        // A HomeFragment reloads its banner, and newMsgCount is pushed to each BaseBannerFragment
        // nested in the web fragment. The isAdded check is needed because getChildFragmentManager
        // throws on a fragment that is not attached.
        if (currentFragment != null && currentFragment instanceof HomeFragment) {
            ((HomeFragment) currentFragment).loadBanner();
        }
        // The banner screens shown inside the tabs.
        if (webViewFragment != null && webViewFragment.isAdded() && webViewFragment.getChildFragmentManager().getFragments() != null) {
            for (Fragment fragment : webViewFragment.getChildFragmentManager().getFragments()) {
                if (fragment instanceof BaseBannerFragment) {
                    ((BaseBannerFragment) fragment).setUnreadCount(newMsgCount);
                }
            }
        }
    }

    /**
     * Cancels all HTTP requests and clears the three init_retrieve_* preferences, so a later
     * launch does not replay them. It also removes the observers added in onCreate, marks the app
     * as in the background and stores that time, dismisses every dialog and resets isFirstToHome.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpClientHelper.cancelAllRequests();
        BroadcastUtils.unregisterReceiver(createStamp);
        AppUtils.removePreference(this, "init_retrieve_state");
        AppUtils.removePreference(this, "init_retrieve_error_code");
        AppUtils.removePreference(this, "init_retrieve_error_message");

        eventDispatcher.removeObserver("request location", requestLocationListener);
        eventDispatcher.removeObserver("go home", goHomeListener);

        CheckVersionUtils.detach(this);
        ApplicationLike.setForeground(false);
        ApplicationLike.setIsForegroundForApp(false);
        AppUtils.putPreference(this, "statistics background time", System.currentTimeMillis());

        dismissPopupDialog();
        dismissUpdateDialog();
        dismissProgressDialog();
        ApplicationLike.isFirstToHome = true;
    }

    /**
     * A forced update reloads the banner if HomeFragment is on top; otherwise it is remembered in
     * bannerUpdated. A plain showHome broadcast applies any remembered update and then refreshes
     * the root.
     */
    private class UpdateBannerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isForceUpdate = intent.getBooleanExtra("s update banner", false);
            if (isForceUpdate) {
                bannerUpdated = isForceUpdate;
                // update banner
                if (fragmentStack != null && getTopFragment() != null && getTopFragment() instanceof HomeFragment) {
                    ((HomeFragment) getTopFragment()).reloadBanner();
                    bannerUpdated = false;
                }
            } else {
                if (bannerUpdated) {
                    // update banner
                    if (fragmentStack != null && getTopFragment() != null && getTopFragment() instanceof HomeFragment) {
                        ((HomeFragment) getTopFragment()).reloadBanner();
                        bannerUpdated = false;
                    }
                }

                popToRootFragment();
            }
        }
    }

    /**
     * The notification's Integer object becomes the action; anything else gives 0. jumpToTab(0)
     * changes no tab but still unwinds pushed pages.
     */
    private NotificationCenter.Observer goHomeListener = new NotificationCenter.Observer() {
        @Override
        public void onNotification(Notification notification) {
            int action = 0;
            if (notification != null) {
                try {
                    if (notification.getObject() instanceof Integer) {
                        action = (Integer) notification.getObject();
                    }
                } catch (Exception e) {
                }
            }
            jumpToTab(action);
        }
    };

    /**
     * Calls the base class requestLocation for each "request location" notification.
     */
    private NotificationCenter.Observer requestLocationListener = new NotificationCenter.Observer() {
        @Override
        public void onNotification(Notification notification) {
            requestLocation();
        }
    };
}

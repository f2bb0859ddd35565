package com.gartatia.chain.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;
import com.gartatia.chain.base.callback.DialogCallback;
import com.gartatia.chain.base.callback.ResultCallback;
import com.gartatia.chain.base.dialog.ConfirmDialog;
import com.gartatia.chain.base.dialog.LoadingDialog;
import com.gartatia.chain.base.dialog.PopupDialog;
import com.gartatia.chain.base.model.UserLoader;
import com.gartatia.chain.base.view.BaseView;
import com.gartatia.chain.common.event.EventSender;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.DialogUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.PushFragmentLauncher;
import com.gartatia.chain.common.util.ResourceUtils;
import com.gartatia.chain.event.Notification;
import com.gartatia.chain.event.NotificationCenter;
import com.gartatia.chain.home.MainActivity;
import com.gartatia.chain.home.ScreenReceiver;
import com.gartatia.chain.login.LoginActivity;
import com.gartatia.chain.message.entity.PushMessage;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Base for screens that keep their own stack of BaseFragment in fragmentStack alongside the
 * support FragmentManager back stack; every push and pop updates both so getTopFragment matches
 * what is on screen.
 */
public abstract class BaseActivity extends BaseLocationActivity implements BaseView {


    /**
     * Each activity's own receiver: registered in onCreate and unregistered in its onDestroy.
     */
    private ScreenReceiver homeKeyReceiver = null;

    /**
     * Static so the unread count survives across activities; it is written from the
     * fetchNewMessageCount callback.
     */
    protected static int newMsgCount = 0;

    public static int getNewMsgCount() {
        return newMsgCount;
    }

    public static void setNewMsgCount(final int newMsgCount) {
        BaseActivity.newMsgCount = newMsgCount;
    }

    protected UserLoader userLoader = new UserLoader();

    private LoadingDialog loadingDialog;

    private ConfirmDialog errorDialog;

    public PopupDialog popupDialog = null;

    protected boolean needRefresh = false;

    /**
     * When true, the next return to the foreground skips loadUser once and then resets to false.
     */
    protected boolean skipNextRetrieve = false;

    protected FrameLayout container, homeContainer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // all activites will register home key receiver
        registerHomeKeyReceiver(this.getApplicationContext());
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // enable navigation bar tint
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(ResourceUtils.getColor(R.color.color_main_color));

        // Registered for the whole activity lifetime (removed in onDestroy), unlike the observers
        // added in onResume, so a root-back request reaches activities that are paused.
        eventDispatcher.addObserver("root back",
                rootBackListener);
    }

    public void initViews() {
        container = (FrameLayout) findViewById(R.id.container);
        homeContainer = (FrameLayout) findViewById(R.id.container_home);
        // Replaced with a new empty list every time setContentView runs, so fragments pushed
        // before a second setContentView are dropped from the stack.
        fragmentStack = new ArrayList<BaseFragment>();
    }

    @Override
    public void setContentView(@LayoutRes final int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    @Override
    public void setContentView(final View view) {
        super.setContentView(view);
        initViews();
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!(this instanceof MainActivity)) {
            ApplicationLike.isFirstToHome = false;

        }

        // The message count is fetched only when the app is coming back from the background;
        // needRefresh picks which action id is sent.
        if (ApplicationLike.isForegroundForApp() == false) {
            final String actionId = needRefresh ? "20081023020526100"
                    : "20081023020626100";
            fetchNewMessageCount("", actionId);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks this activity as the top one; onPause clears it, so between onPause and the next
        // onResume no activity is recorded as top.
        ApplicationLike.setIsForegroundForApp(true);
        ApplicationLike.setTopActivity(this);

        // add listeners
        eventDispatcher.addObserver("add fragment",
                addFragmentListener);
        eventDispatcher.addObserver("add fragment stackle",
                addFragmentStackListener);
        eventDispatcher.addObserver("add home fragment",
                addHomeFragmentListener);
        eventDispatcher.addObserver("go back", goBackListener);
        eventDispatcher.addObserver("login", loginListener);


        // Observers are added before resume(), so notifications are only delivered while this
        // activity is in the foreground.
        eventDispatcher.resume();

        if (needRefresh) {
            needRefresh = false;
        }

        // Runs only on a background-to-foreground transition; ordinary switches between activities
        // leave the foreground flag set and skip this block.
        if (!ApplicationLike.isForeground()) {
            ApplicationLike.setForeground(true);
            dismissErrorDialog();
            if (AppUtils.checkNetwork(this)) {
                if (AppUtils.isLoggedIn()) {
                    if (!skipNextRetrieve) {
                        userLoader.loadUser(this,
                                "20081023002326100", this,
                                new ResultCallback() {
                                    @Override
                                    public void onResult(Object obj) {
                                        // The success flag is later turned into a timestamp in
                                        // onPause; it is written before the launch message is
                                        // handled so a failing handler does not lose it.
                                        AppUtils.putPreference(ApplicationLike.context, "s last retrieve is success", true);
                                        if (ApplicationLike.launchMessage != null) {
                                            if (ApplicationLike.launchMessage.getExtras().containsKey("action")) {
                                                String action = (String) ApplicationLike.launchMessage
                                                        .getExtras().get("action");
                                                // Action "1" launch messages need a session check;
                                                // other actions are only dispatched via
                                                // handlePushMessage.
                                                if (action.equals("1")) {
                                                    onSessionCheck();
                                                }
                                            }

                                            handlePushMessage(ApplicationLike.launchMessage);
                                            // Cleared after handling so the same launch message is
                                            // not handled again on a later resume.
                                            ApplicationLike.launchMessage = null;
                                        } else {
                                            onSessionCheck();
                                        }

                                    }
                                });
                    } else {
                        skipNextRetrieve = false;
                    }
                }
            } else {
                // With no network the user is not reloaded, but a pending launch message is still
                // dispatched.
                if (ApplicationLike.launchMessage != null) {
                    handlePushMessage(ApplicationLike.launchMessage);
                    ApplicationLike.launchMessage = null;
                }
            }
        }

        // Logged-out users never reach the loadUser callback, so the launch message is dispatched
        // here instead.
        if (ApplicationLike.launchMessage != null && !AppUtils.isLoggedIn()) {
            handlePushMessage(ApplicationLike.launchMessage);
            ApplicationLike.launchMessage = null;
        }


        BaseFragment frag = getTopFragment();
        if (frag != null) {

        }

    }


    /**
     * Called after the user reloads on return to foreground, unless a launch message with an
     * action other than "1" was handled.
     */
    protected abstract void onSessionCheck();

    @Override
    protected void onPause() {
        super.onPause();

        // Observers added in onResume are removed here so a paused activity does not push
        // fragments or start login.
        ApplicationLike.setTopActivity(null);

        // remove listeners
        eventDispatcher.removeObserver("add fragment",
                addFragmentListener);
        eventDispatcher.removeObserver("add fragment stackle",
                addFragmentStackListener);
        eventDispatcher.removeObserver("add home fragment",
                addHomeFragmentListener);
        eventDispatcher.removeObserver("go back", goBackListener);
        eventDispatcher.removeObserver("login", loginListener);

        eventDispatcher.pause();

        // Turns the success flag set in the loadUser callback into a last-retrieve timestamp, then
        // removes the flag so one success records one time.
        boolean isSuccess = (boolean) AppUtils.getPreference(this.getApplicationContext(), "s last retrieve is success", false);
        if (isSuccess) {
            long time = System.currentTimeMillis();
            AppUtils.putPreference(this.getApplicationContext(), "s last retrieve user time", time);

            AppUtils.removePreference(this.getApplicationContext(), "s last retrieve is success");
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver this activity registered in onCreate.
        unregisterHomeKeyReceiver(this.getApplicationContext());

        eventDispatcher.removeObserver("root back",
                rootBackListener);

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        fragmentStack.clear();
        // After this, getTopFragment and getPreviousFragment return null, but popFragment and the
        // add/replace methods would throw, so they must not run after onDestroy.
        fragmentStack = null;


    }

    /**
     * Reuses one LoadingDialog per activity; a call while it is already showing does nothing, so
     * the message of a second call is ignored.
     */
    @Override
    public void showDialog(final Bundle bundle) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this,
                    ResourceUtils.getString(R.string.xyb_loading));
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.setCancelable(false);

            if (bundle != null) {
                String message = bundle.getString("loading dialog message");
                if (!AppUtils.isEmptyString(message)) {
                    loadingDialog.setMessage(message);
                }

                // A bundle tagged "retrieve_user" gets its message set but no dialog shown.
                String fromActionId = bundle.getString("loading dialog tag", "");

                // the user retrieval runs without a loading dialog
                if (!fromActionId.equals("retrieve_user")) {
                    loadingDialog.show();
                }

            } else {
                loadingDialog.show();
            }

        }

    }

    @Override
    public void showProgress() {
        showDialog(null);
    }

    @Override
    public void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showMessageRes(final int rstId) {
        AppUtils.showLongToast(this, rstId);
    }

    /**
     * Action id "35" forces a logout: the product id param is reset, a multi-login broadcast is
     * sent, user data is cleared and confirming the dialog posts a "login" notification; other ids
     * only show a toast.
     */
    public void handleServerError(final String actionId, String message) {


        if ("35".equals(actionId)) {
            HttpClientHelper.addCommonHeader("productId", "-1");
            Intent intent = new Intent("multi_login_action");
            LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(intent);

            AppUtils.clearUserData(this);
            AppUtils.putPreference(this, "force logout", true);
            showErrorDialog(message, new DialogCallback() {
                @Override
                public void onConfirm() {
                    eventDispatcher.post(new Notification(
                            "login", null));
                }

                @Override
                public void onCancel() {

                }

            });
        } else {

            AppUtils.showShortToast(this, message);
        }

    }

    @Override
    public void showFailure(String actionId, String message) {
        handleServerError(actionId, message);
    }

    /**
     * Expects a JSON object string; input that does not parse, or has an empty "message", shows
     * nothing.
     */
    @Override
    public void showToast(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            String message = json.optString("message", "");
            if (!AppUtils.isEmptyString(message)) {
                AppUtils.showShortToast(this, message);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same forced-logout handling for "35" as handleServerError, but other ids show an error
     * dialog instead of a toast.
     */
    @Override
    public void showError(final String actionId, final String message) {
        if ("35".equals(actionId)) {
            HttpClientHelper.addCommonHeader("productId", "-1");
            Intent intent = new Intent("multi_login_action");
            LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(intent);
            AppUtils.clearUserData(this);
            AppUtils.putPreference(this, "force logout", true);
            showErrorDialog(message, new DialogCallback() {
                @Override
                public void onConfirm() {
                    eventDispatcher.post(new Notification("login",
                            null));
                }

                @Override
                public void onCancel() {

                }
            });

        } else {
            showErrorDialog(message, null);
        }
    }

    /**
     * Only one error dialog at a time: while one is showing, later messages and callbacks are
     * dropped. An empty message falls back to the generic network error text.
     */
    protected void showErrorDialog(String message, DialogCallback callback) {
        if (errorDialog == null || !errorDialog.isShowing()) {
            if (AppUtils.isEmptyString(message)) {
                message = ResourceUtils.getString(R.string.xyb_network_error);
            }

            errorDialog = DialogUtils.showAlertDialog(this,
                    ResourceUtils.getString(R.string.xyb_error), message, null, ResourceUtils.getString(R.string.xyb_ok),
                    callback);
        }
    }

    protected void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    // activity management
    protected ArrayList<BaseFragment> fragmentStack;

    /**
     * Fragment that requested login, kept so it can be resumed after LoginActivity returns.
     */
    protected BaseFragment pendingFragment;

    private final NotificationCenter.Observer addFragmentListener = new NotificationCenter.Observer() {
        @Override
        public void onNotification(final Notification notification) {
            final Object obj = notification.getObject();
            if (obj instanceof BaseFragment) {
                if (container != null) {
                    replaceFragment((BaseFragment) obj, container.getId(), true);
                }
            }
        }
    };

    private final NotificationCenter.Observer rootBackListener = new NotificationCenter.Observer() {
        @Override
        public void onNotification(final Notification notification) {
            popToRootFragment();
        }
    };

    private final NotificationCenter.Observer addFragmentStackListener = new NotificationCenter.Observer() {
        @Override
        public void onNotification(final Notification notification) {
            final Object obj = notification.getObject();
            if (obj instanceof BaseFragment) {
                if (container != null) {
                    addFragment((BaseFragment) obj, container.getId(), true);
                }
            }
        }
    };

    private final NotificationCenter.Observer addHomeFragmentListener = new NotificationCenter.Observer() {
        @Override
        public void onNotification(final Notification notification) {
            final Object obj = notification.getObject();
            if (obj instanceof BaseFragment) {
                onHomeFragmentAdded((BaseFragment) obj);
            }
        }
    };

    private final NotificationCenter.Observer goBackListener = new NotificationCenter.Observer() {
        @Override
        public void onNotification(final Notification notification) {
            popFragment();
        }
    };

    private final NotificationCenter.Observer loginListener = new NotificationCenter.Observer() {
        @Override
        public void onNotification(final Notification notification) {
            BaseFragment fragment = null;
            if (notification.getObject() != null
                    && notification.getObject() instanceof BaseFragment) {
                fragment = (BaseFragment) notification.getObject();
            }
            requireLogin(fragment);
        }
    };

    protected void onHomeFragmentAdded(final BaseFragment fragment) {

    }

    /**
     * Top fragment gets onPostLoad before the transaction and the new top gets onPreLoad after it
     * is pushed; addToStack is ignored and every fragment goes on the back stack.
     */
    protected void replaceFragment(final BaseFragment fragment, final int containerId,
                                   final boolean addToStack) {
        ApplicationLike.isFirstToHome = false;
        final BaseFragment currentFragment = getTopFragment();
        if (currentFragment != null) {
            currentFragment.onPostLoad();
        }
        final FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Fragment must supply at least two enter and two exit animation ids.
        transaction.setCustomAnimations(
                fragment.getEnterAnimations()[0],
                fragment.getEnterAnimations()[1],
                fragment.getExitAnimations()[0],
                fragment.getExitAnimations()[1]);

        transaction.replace(containerId, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentStack.add(fragment);

        final BaseFragment newFragment = getTopFragment();
        if (newFragment != null) {
            newFragment.onPreLoad();
        }

    }

    protected void addFragment(final BaseFragment fragment, final int containerId, final boolean addToStack) {
        ApplicationLike.isFirstToHome = false;
        final BaseFragment currentFragment = getTopFragment();
        if (currentFragment != null) {
            currentFragment.onPostLoad();
        }

        final FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(
                fragment.getEnterAnimations()[0],
                fragment.getEnterAnimations()[1],
                fragment.getExitAnimations()[0],
                fragment.getExitAnimations()[1]);
        transaction.add(containerId, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentStack.add(fragment);
        final BaseFragment newFragment = getTopFragment();
        if (newFragment != null) {
            newFragment.onPreLoad();
        }
    }

    /**
     * With one fragment or fewer left, going back finishes the activity instead of popping the
     * last fragment.
     */
    protected void popFragment() {
        final BaseFragment currentFragment = getTopFragment();
        if (currentFragment != null) {
            currentFragment.onPostLoad();
        }

        if (fragmentStack.size() > 1) {
            // popBackStack is asynchronous, but the stack list is updated at once, so
            // getTopFragment shows the new top before the transaction runs.
            getSupportFragmentManager().popBackStack();

            fragmentStack.remove(currentFragment);
            final BaseFragment newFragment = getTopFragment();
            if (newFragment != null) {
                newFragment.onPreLoad();
            }
        } else {
            fragmentStack.clear();
            finish();
        }
    }

    protected BaseFragment getTopFragment() {

        BaseFragment top = null;
        if (fragmentStack != null) {
            final int topFragmentIndex = fragmentStack.size();
            if (topFragmentIndex != 0) {
                top = fragmentStack.get(topFragmentIndex - 1);
            }
        }
        return top;
    }

    public BaseFragment getPreviousFragment() {
        BaseFragment previousFragment = null;
        if (fragmentStack != null) {
            final int topFragmentIndex = fragmentStack.size();
            if (topFragmentIndex >= 2) {

                previousFragment = fragmentStack.get(topFragmentIndex - 2);
            }
        }
        return previousFragment;
    }

    private void popToRootFragment() {
        if (fragmentStack != null && fragmentStack.size() > 1) {

            final BaseFragment currentFragment = getTopFragment();
            if (currentFragment != null) {
                currentFragment.onPostLoad();
            }

            // Uses the immediate pop so each removal from the list matches a completed
            // transaction; an IllegalStateException (e.g. after state save) is logged and ends the
            // loop, so the list keeps the fragments still shown.
            while (fragmentStack.size() > 1) {
                try {
                    getSupportFragmentManager().popBackStackImmediate();

                } catch (final IllegalStateException e) {
                    e.printStackTrace();
                    break;
                }
                fragmentStack.remove(getTopFragment());

            }
            final BaseFragment newFragment = getTopFragment();
            if (newFragment != null) {
                newFragment.onPreLoad();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes a "back home" result up the chain, finishing each activity until one that does
        // not extend this class handles it.
        if (resultCode == Activity.RESULT_OK && data != null
                && data.getBooleanExtra("back home", false)) {
            data.putExtra("back home", true);
            setResult(Activity.RESULT_OK, data);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        if (fragmentStack == null) {
            super.onBackPressed();
        } else if (fragmentStack.size() > 1) {

            // With several fragments, back is handed to the top fragment, which decides whether to
            // pop.
            getTopFragment().goBack();
        } else if (fragmentStack.size() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * These system actions cannot be declared in the manifest, so the receiver is registered at
     * runtime on the application context.
     */
    private void registerHomeKeyReceiver(final Context context) {
        Log.i("BaseActivity", "registerHomeKeyReceiver");
        homeKeyReceiver = new ScreenReceiver();
        final IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        homeFilter.addAction(Intent.ACTION_SCREEN_ON);
        homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
        homeFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(homeKeyReceiver, homeFilter);
    }

    private void unregisterHomeKeyReceiver(final Context context) {
        Log.i("BaseActivity", "unregisterHomeKeyReceiver");
        if (null != homeKeyReceiver) {
            context.unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }

    public void handlePushMessage(final PushMessage msg) {
        if (msg.getExtras().containsKey("action")) {
            final String action = (String) msg.getExtras().get("action");
            // Action "1" is handled by onSessionCheck in onResume, so nothing is done here;
            // unknown actions are ignored.
            switch (action) {

                case "2":
                    if (getTopFragment() != null) {
                        getTopFragment().hideKeyboard();
                    }
                    PushFragmentLauncher.showPushUrl(msg);
                    break;
                case "3":
                    if (getTopFragment() != null) {
                        getTopFragment().hideKeyboard();
                    }
                    PushFragmentLauncher.showPushMsg(msg);
                    break;
                case "1":

                    break;
            }
        }

    }

    /**
     * Clears user data before starting login; result code 2047 is used both as extra and request
     * code.
     */
    protected void requireLogin(final BaseFragment father) {
        AppUtils.clearUserData(this);
        AppUtils.removePreference(this, "pattern need show");

        pendingFragment = father;
        final Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        intent.putExtra("request code", 2047);
        startActivityForResult(intent, 2047);
    }

    public void onMsgCountPush(final PushMessage msg) {
        if (msg != null && msg.getExtras() != null && msg.getExtras().containsKey("isGetNewMsgCount")) {
            final String flag = (String) msg.getExtras().get("isGetNewMsgCount");
            if (flag.equals("1")) {
                fetchNewMessageCount("", "20081023020726100");
            }
        }

    }

    public void fetchNewMessageCount(String msgSetsId, final String actionId) {
        if (AppUtils.isLoggedIn()) {
            // With no stored time the current time is used; the stored time is only updated once a
            // count arrives, so a failed request retries from the same time.
            final long messageTime = (long) AppUtils.getPreference(this.getApplicationContext(), "s message time", System.currentTimeMillis());
            EventSender.send(messageTime, msgSetsId, actionId, new ResultCallback() {
                @Override
                public void onResult(Object obj) {
                    // The callback result must be an Integer, or the cast throws.
                    newMsgCount = (int) obj;
                    onMessageCountUpdated();
                    AppUtils.putPreference(
                            BaseActivity.this.getApplicationContext(),
                            "s message time", messageTime);
                }
            });
        }

    }

    public void onMessageCountUpdated() {

    }

}

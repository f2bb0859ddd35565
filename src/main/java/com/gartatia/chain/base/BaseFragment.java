/*
 * Gives the app's fragments shared behaviour: header binding and back handling, toasts, login
 * checks, and progress, dialog and error display passed on to a hosting BaseActivity. Navigation
 * works by message: goBack posts "go back" and addFragment posts "add fragment" with the fragment,
 * so the fragment transaction happens in whatever listens on NotificationCenter. onResume reports
 * the page start, shows queued dialogs, and loads the user when needed; onPause reports the page
 * end. onDestroy nulls the dispatcher and header views, which makes later posts no-ops, and
 * cancels requests tagged with createStamp.
 */
package com.gartatia.chain.base;

import android.app.DialogFragment;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.base.callback.ResultCallback;
import com.gartatia.chain.base.model.UserLoader;
import com.gartatia.chain.base.view.ExtendedView;
import com.gartatia.chain.common.util.AnalyticsUtils;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.event.Notification;
import com.gartatia.chain.event.NotificationCenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 基类Fragment
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, ExtendedView {

    /**
     * Shared dispatcher that onDestroy sets to null, which is why every post checks it first.
     */
    protected NotificationCenter eventDispatcher = NotificationCenter.getInstance();
    /**
     * Creation time in milliseconds, as text; onDestroy cancels the HTTP requests tagged with it.
     */
    protected final String createStamp = String.valueOf(System.currentTimeMillis());

    protected TextView titleView, stepView;
    protected View backView;
    private UserLoader userLoader;

    /**
     * Dialogs waiting to be shown; onResume shows each one that is not already showing and empties
     * the list.
     */
    protected List<DialogFragment> pendingDialogs = new ArrayList<>();

    public int[] getEnterAnimations() {
        return new int[]{R.anim.xyb_from_100_to_0, R.anim.xyb_from_negative_100};
    }

    public int[] getExitAnimations() {
        return new int[]{R.anim.xyb_from_0_negative_100, R.anim.xyb_from_to_100};
    }

    public void onPreLoad() {
    }

    public void onPostLoad() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAttach((Context) activity);
    }

    public void onAttach(Context context) {
        // userLoader must exist before onResume, which uses it to fetch the user.
        userLoader = new UserLoader();
    }

    /**
     * Returns the host activity, so the result is null while the fragment is detached.
     */
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clicks on the root view also reach onClick, which ignores ids it does not match.
        view.setOnClickListener(this);

        // Header views are optional; setTitle, setTitleText and hideBackButton each check for
        // null.
        titleView = (TextView) view.findViewById(R.id.header_title);
        stepView = (TextView) view.findViewById(R.id.header_step);
        backView = view.findViewById(R.id.header_back);
        if (backView != null) {
            backView.setOnClickListener(this);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgress();
        eventDispatcher = null;
        titleView = null;
        stepView = null;
        backView = null;
        HttpClientHelper.cancelRequest(createStamp);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                goBack();
                break;

            default:
                break;
        }
    }

    /**
     * Posts a "go back" notification for the host to act on, then closes the soft keyboard.
     */
    public void goBack() {
        if (eventDispatcher != null) {
            eventDispatcher.post(new Notification("go back"));
        }
        hideKeyboard();
    }

    /**
     * Analytics page name; a null or empty value skips the onPageStart and onPageEnd calls.
     */
    protected abstract String getPageName();

    public void hideKeyboard() {
        if (getActivity() != null) {
            // Uses the decor view's window token, so the keyboard closes whichever view has focus.
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null)
                manager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void showDialog(Bundle args) {
        // Only a BaseActivity host can show dialogs; with any other host, or when detached, this
        // does nothing. showProgress, hideProgress, showFailure and showError follow the same
        // rule.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showDialog(args);
        }
    }

    @Override
    public void showProgress() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideProgress();
        }
    }

    protected boolean isLoggedIn() {
        // Counts as logged in when the stored id preference is not empty; a missing key falls back
        // to the default and counts as logged out.
        return getActivity() != null && !AppUtils.isEmptyString((String) AppUtils.getPreference(getActivity(), "s_xyb51_id", ""));
    }

    protected void setTitle(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    protected void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void hideBackButton() {
        if (backView != null)
            backView.setVisibility(View.GONE);
    }

    @Override
    public void showMessageRes(int messageId) {
        if (getActivity() != null) {
            AppUtils.showLongToast(getActivity(), messageId);
        }
    }

    /**
     * Expects JSON object text and shows its "message" field as a short toast only when that field
     * is not empty; input that fails to parse is dropped silently.
     */
    @Override
    public void showToast(String serverMessage) {
        try {
            JSONObject jsonObject = new JSONObject(serverMessage);
            String message = jsonObject.optString("message", "");
            if (!AppUtils.isEmptyString(message))
                AppUtils.showShortToast(getActivity(), message);
        } catch (Exception ignored) {
        }
    }

    public void showToastText(String text) {
        if (getActivity() != null) {
            AppUtils.showLongToast(getActivity(), text);
        }
    }

    @Override
    public void showFailure(String errorCode, String message) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).handleServerError(errorCode, message);
        }
    }

    @Override
    public void showError(String title, String content) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showError(title, content);
        }
    }

    /**
     * Posts the fragment in an "add fragment" notification; nothing happens after onDestroy.
     */
    public void addFragment(Fragment fragment) {
        if (eventDispatcher != null) {
            eventDispatcher.post(new Notification("add fragment", fragment));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(getPageName())) {
            AnalyticsUtils.onPageStart(getActivity(), getPageName());
        }
        // Each queued dialog is removed from the list whether or not it was shown, so one already
        // on screen is simply dropped.
        if (getActivity() != null && pendingDialogs != null && pendingDialogs.size() > 0) {
            Iterator<DialogFragment> iterator = pendingDialogs.iterator();
            while (iterator.hasNext()) {
                DialogFragment dialogFragment = iterator.next();
                if (dialogFragment.getDialog() == null || !dialogFragment.getDialog().isShowing()) {
                    dialogFragment.show(getActivity().getFragmentManager(), "");
                }
                iterator.remove();
            }
        }
        // Fetches the user only when none is cached, the network is available and a login id is
        // stored; the callback ignores the result.
        if (UserManager.getInstance().getUser() == null && AppUtils.isNetworkAvailable(getActivity()) &&isLoggedIn()) {
            userLoader.loadUser(getActivity(), "20081023002426100", this, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                }
            });
        } else if(!AppUtils.checkNetwork(getActivity())){
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getPageName())) {
            AnalyticsUtils.onPageEnd(getActivity(), getPageName());
        }
    }

    /**
     * Checks the host BaseActivity's previous fragment with isInstance, so subclasses of clazz
     * also match; any other host returns false.
     */
    protected boolean isPreviousFragment(Class clazz) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseFragment previousFragment = ((BaseActivity) getActivity()).getPreviousFragment();
            if (previousFragment != null && clazz.isInstance(previousFragment)) {
                return true;
            }
        }
        return false;
    }

}

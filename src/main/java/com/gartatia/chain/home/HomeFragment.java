/*
 * Container fragment that hosts one child fragment in its loan_container view through the child
 * fragment manager. A HomeRefresher, built in onAttach with this fragment as its view, is asked to
 * reload when the view is created and whenever reload() is called. refreshData, the
 * HomeRefreshView callback, makes sure the hosted child is a live MyBillHomeFragment. loadBanner
 * and reloadBanner forward to the child only when it is a BaseBannerFragment.
 */
package com.gartatia.chain.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseActivity;
import com.gartatia.chain.base.BaseBannerFragment;
import com.gartatia.chain.base.BaseFragment;
import com.gartatia.chain.common.util.Logger;
import com.gartatia.chain.home.presenter.HomeRefresher;
import com.gartatia.chain.home.view.HomeRefreshView;

public class HomeFragment extends BaseFragment implements HomeRefreshView {

    /**
     * Set in onCreateView, so switchFragment works only after the view has been inflated.
     */
    private int containerId;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * The fragment last passed to switchFragment. It is updated even when the commit throws.
     */
    private BaseFragment currentFragment;
    private HomeRefresher presenter;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.logDebugWithTag("bright", "HomeFragment---onAttach");
        // Created on attach, so it exists by onViewCreated. The null checks cover reload() being
        // called before attach.
        presenter = new HomeRefresher(this, context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebugWithTag("bright", "HomeFragment---onCreate");
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDebugWithTag("bright", "HomeFragment---onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.main_fragment_home, container, false);
        containerId = view.findViewById(R.id.loan_container).getId();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has set containerId, which a resulting switchFragment needs.
        if (presenter != null) presenter.reload();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logDebugWithTag("bright", "HomeFragment---onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebugWithTag("bright", "HomeFragment---onResume");
    }

    public void reload() {
        if (presenter != null) presenter.reload();
    }

    private void switchFragment(BaseFragment fragment) {
        try {
            currentFragment = fragment;
            // Commit can fail after state is saved, for example. The error is only logged, and
            // currentFragment is already updated. loan_container is in this fragment's own view,
            // so the child manager holds the fragment.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(containerId, currentFragment );
            transaction.commit();
        } catch (Exception ex) {
            Logger.logDebug(ex.toString());
        }
    }

    public void loadBanner() {
        if (currentFragment != null && currentFragment instanceof BaseBannerFragment) {
            ((BaseBannerFragment) currentFragment).setUnreadCount(BaseActivity.getNewMsgCount());
        }
    }

    @Override
    public void refreshData() {
        // A null child or a child of another type is replaced with a new MyBillHomeFragment. An
        // existing one is refreshed and is replaced only when its attached flag is false.
        if (currentFragment == null || !(currentFragment instanceof MyBillHomeFragment)) {
            switchFragment(new MyBillHomeFragment());
        } else {
            if (currentFragment.isResumed()) {
                // onResume is called directly on a child that is already resumed, so whatever its
                // onResume loads runs again without a lifecycle change.
                currentFragment.onResume();
            }
            if (!((MyBillHomeFragment)currentFragment).attached) {
                switchFragment(new MyBillHomeFragment());
            }
        }
    }

    public void reloadBanner() {
        if (currentFragment != null && currentFragment instanceof BaseBannerFragment) {
            ((BaseBannerFragment) currentFragment).loadBanners();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logDebugWithTag("bright", "HomeFragment---onPause");

    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logDebugWithTag("bright", "HomeFragment---onStop");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logDebugWithTag("bright", "HomeFragment---onDetach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logDebugWithTag("bright", "HomeFragment---onDestroyView");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebugWithTag("bright", "HomeFragment---onDestroy");

    }

    @Override
    protected String getPageName() {
        return null;
    }
}

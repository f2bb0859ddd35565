package com.gartatia.chain.H5;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.chain.App;
import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseBrowserFragment;
import com.gartatia.chain.base.BaseFragment;
import com.gartatia.chain.common.util.AppInfo;
import com.gartatia.chain.common.util.Logger;
import com.gartatia.chain.common.util.PlaceholderUtils;
import com.gartatia.chain.home.CoinHomeFragment;
import com.gartatia.chain.home.CompensatoryHomeFragment;
import com.gartatia.chain.home.MainActivity;
import com.gartatia.chain.home.MeFragment;
import com.gartatia.chain.home.MyBillHomeFragment;
import com.gartatia.chain.home.presenter.HomeRefresher;
import com.gartatia.chain.home.view.HomeRefreshView;

/**
 * Home tab host: it shows either native fragments (while auditing) or a single H5 browser
 * fragment, chosen per tab in refreshData.
 */
public class WebViewFragment extends BaseFragment implements HomeRefreshView {
	private int containerId;
	public BaseBrowserFragment browserFragment;
	private BaseFragment currentFragment;
	private boolean resumed = true;
	private HomeRefresher presenter;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		presenter = new HomeRefresher(
				this, context);
	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_fragment_home, container, false);
		View loanContainer = view.findViewById(R.id.loan_container);
		// Stored so that later add() calls target this layout's container.
		containerId = loanContainer.getId();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view,savedInstanceState);
		if (this.presenter != null) {
			// Every view creation triggers a reload, which ends in refreshData choosing what to
			// show.
			this.presenter.reload();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		resumed = true;
		super.onResume();
	}

	public void refresh() {
		if (presenter != null) {
			presenter.reload();
		}
	}

	// 在Activity的FragmentManager中显示H5页面
	private void showBrowser(final BaseBrowserFragment fragment) {
		try {
			MainActivity mainActivity = (MainActivity) getActivity();
			// The bootstart reply's h5url is the page base; assetUrl is the fallback.
			String url = TextUtils.isEmpty(App.h5url) ? mainActivity.assetUrl : App.h5url;
			final Bundle args = new Bundle();

			// Only tabs 0 and 4 (mine) append a page path; any other tab loads the base as it is.
			switch (mainActivity.currentTab) {
				case 0:
					url += "homepage?device=android&mei=" + PlaceholderUtils.getEmptyString(getActivity()) +"&version=" + AppInfo.getVersionName() + "&channel=" + AppInfo.getChannelId();
					break;
				case 4:
					url += "minePage?device=android&mei=" + PlaceholderUtils.getEmptyString(getActivity()) +"&version=" + AppInfo.getVersionName() + "&channel=" + AppInfo.getChannelId();
					break;

			}

			args.putString("url", url);
			args.putBoolean("pagetitlebar_visibility", false);
			// The simple class name is the tag, so at most one fragment per class is kept and
			// later calls reuse it.
			final String tag = fragment.getClass().getSimpleName();
			final FragmentManager manager = getFragmentManager();
			final FragmentTransaction transaction = manager.beginTransaction();
			BaseFragment targetFragment = (BaseFragment) manager.findFragmentByTag(tag);
			if (currentFragment != null) {
				transaction.hide(currentFragment);
			}
			if (targetFragment == null) {
				Handler handler = new Handler();
				// The first add is deferred by 100 ms and committed allowing state loss, since it
				// may run after the activity has saved its state.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A second call within the 100 ms (a page leaving at once) finds it added.
						if (currentFragment == fragment) return;
						fragment.setArguments(args);
						transaction.add(containerId, fragment, tag);
						transaction.commitAllowingStateLoss();
						// currentFragment changes only when the delayed add runs, so a call within
						// those 100 ms still hides the old fragment.
						currentFragment = fragment;
					}
				}, 100);
			} else {
				transaction.show(targetFragment);
				transaction.commit();
				((BaseBrowserFragment) targetFragment).loadUrlDelayed(url);
				currentFragment = targetFragment;
			}
		} catch (Exception e) {
			Logger.logDebug(e.toString());
		}
	}

	private void showChildFragment(BaseFragment fragment) {
		try {
			final String tag = fragment.getClass().getSimpleName();
			final FragmentManager manager = getChildFragmentManager();
			final FragmentTransaction transaction = manager.beginTransaction();
			BaseFragment targetFragment = (BaseFragment) manager.findFragmentByTag(tag);
			if (currentFragment != null) {
				transaction.hide(currentFragment);
			}
			if (targetFragment == null) {
				transaction.add(containerId, fragment, tag);
				transaction.commit();
				// 立即执行堆栈
				manager.executePendingTransactions();
				currentFragment = fragment;
			} else {
				transaction.show(targetFragment);
				transaction.commit();
				// 立即执行堆栈
				manager.executePendingTransactions();
				currentFragment = targetFragment;
			}
		} catch (Exception e) {
			Logger.logDebug(e.toString());
		}
	}

	@Override
	public void refreshData() {
		// While auditing, native screens are shown in place of H5 content.
		if(App.isAuditing){
			// 审核中显示原生页面，按当前tab选择
			BaseFragment fragment = null;
			int currentTab = ((MainActivity) getActivity()).currentTab;
			if (currentTab == 0) {
				fragment = new MyBillHomeFragment();
			} else if (currentTab == 1) {
				fragment = new CoinHomeFragment();
			}else if (currentTab == 2) {
				fragment = new CompensatoryHomeFragment();
			}else if (currentTab == 3) {
				// Tabs 3 and 4 both show MeFragment; since the tag is its class name, they share
				// one instance.
				fragment = new MeFragment();
			}else if (currentTab == 4) {
				fragment = new MeFragment();
			}

			showChildFragment(fragment);
		}else {
			if (browserFragment == null) {
				browserFragment = new BaseBrowserFragment();
				showBrowser(browserFragment);
			} else {
				// Back history is cleared so the reused browser starts the new page fresh.
				browserFragment.clearHistoryOnNextLoad();
				showBrowser(browserFragment);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

/*
 * Security menu with two entries: changing the phone number and changing the login password. Both
 * rows send clicks to this fragment. Each click logs an analytics event first and then opens the
 * matching screen on top with addFragment.
 */
package com.gartatia.chain.other.safe;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseFragment;
import com.gartatia.chain.common.util.AnalyticsUtils;
import com.gartatia.chain.login.ForgetPassFragment;

public class SafeFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_safe, container, false);
        // Both rows use this fragment as their click listener, so onClick below handles them by
        // id.
        view.findViewById(R.id.xyb_security_fragment_change_phone).setOnClickListener(this);
        view.findViewById(R.id.xyb_security_fragment_change_login_pass).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.xyb_security_fragment_title);
    }

    @Override
    public void onClick(View view) {
        // The base class's click handling runs before the menu cases.
        super.onClick(view);
        switch (view.getId()){
            case R.id.xyb_security_fragment_change_phone:
                AnalyticsUtils.onEvent(getActivity(), "CTelnumb");
                // Opens the three-step phone change screen.
                addFragment(new ChangePhoneFragment());
                break;
            case R.id.xyb_security_fragment_change_login_pass:
                AnalyticsUtils.onEvent(getActivity(), "Password");
                ForgetPassFragment changePassFragment = new ForgetPassFragment();
                Bundle bundle = new Bundle();
                // The password screen is a ForgetPassFragment given the int 3001 under the "pwd
                // manager" key in its arguments.
                bundle.putInt("pwd manager",3001);
                changePassFragment.setArguments(bundle);
                addFragment(changePassFragment);
                break;
        }
    }

    @Override
    protected String getPageName() {
        return "security_page";
    }
}

/*
 * Builds the about page. onCreateView inflates the layout and fills its version label from
 * AppInfo, and onViewCreated sets the header title from a string resource after the base
 * fragment's own setup.
 */
package com.gartatia.chain.other;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseFragment;
import com.gartatia.chain.common.util.AppInfo;

public class MoreAboutAppFragment extends BaseFragment
{

    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.xyb_fragment_about, container, false);
        TextView versionTextView = (TextView) rootView.findViewById(R.id.tv_version);
        // The label is the fixed prefix, a literal V and the version name, so a version name of
        // 2.1.0 shows as the prefix followed by V2.1.0.
        StringBuilder versionLabel = new StringBuilder("版本号：");
        versionLabel.append("V").append(AppInfo.getVersionName());
        versionTextView.setText(versionLabel.toString());

        return rootView;
    }

    @Override
    protected String getPageName()
    {
        return "about_page";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.more_about_app);
    }

}

/*
 * Loads one fixed server page in the shared browser fragment and shows any step title the base
 * class passes to onModifyStep.
 */
package com.gartatia.chain.other.safe;

import android.os.Bundle;
import android.view.View;

import com.gartatia.chain.base.BaseBrowserFragment;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.util.AppInfo;
import com.gartatia.chain.common.util.AppUtils;

/**
 * Browser page that loads the server's about-us page with the app version added as a "version" parameter.
 */
public class ModifyPhoneFragment extends BaseBrowserFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The version name gets a "V" prefix before it is added; for example a version name 1.2
        // becomes V1.2.
        final String url = AppUtils.buildUrlWithParam(
                UrlBuilder.buildUrl("/h5/page/aboutUs"),
                "version", "V" + AppInfo.getVersionName());

        loadUrl(url);
    }

    @Override
    protected String getPageName() {
        return "page_modify_phone";
    }

    @Override
    protected void onModifyStep(String title) {
        super.onModifyStep(title);
        // Each step title makes the label visible and replaces its text.
        stepTextView.setVisibility(View.VISIBLE);
        stepTextView.setText(title);
    }
}

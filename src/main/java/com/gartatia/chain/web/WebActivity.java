/*
 * Hosts a single BaseBrowserFragment, copying the "url" and "page title" extras of the launching
 * intent into the fragment's arguments under the same keys.
 */
package com.gartatia.chain.web;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseActivity;
import com.gartatia.chain.base.BaseBrowserFragment;
import com.gartatia.chain.base.BaseFragment;

public class WebActivity extends BaseActivity {

    /**
     * Left empty, so this activity runs no session check of its own.
     */
    @Override
    protected void onSessionCheck() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xyb_activity_web);

        Intent intent = getIntent();
        // With no intent or no extras, no fragment is added and only the layout shows.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String url = bundle.getString("url");
                String title = bundle.getString("page title");
                BaseFragment browserFragment = new BaseBrowserFragment();
                Bundle arguments = new Bundle();
                arguments.putString("url", url);
                arguments.putString("page title", title);
                browserFragment.setArguments(arguments);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // container and fragmentStack are fields inherited from BaseActivity.
                transaction.replace(container.getId(), browserFragment);
                transaction.commit();


                // The fragment is also recorded in the inherited fragmentStack when that list
                // exists.
                if (fragmentStack != null) {
                    fragmentStack.add(browserFragment);
                }
            }
        }
    }
}

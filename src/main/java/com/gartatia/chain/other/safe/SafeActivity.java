/*
 * Hosts the security settings screens, starting with SafeFragment placed into the base activity's
 * container.
 */
package com.gartatia.chain.other.safe;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseActivity;

public class SafeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_safe);
        // The root fragment is added only on a fresh start. On recreation the fragment manager
        // restores fragments itself, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            showRootFragment();
        }
    }

    private void showRootFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        SafeFragment fragment = new SafeFragment();
        transaction.replace(container.getId(), fragment);
        transaction.commit();
        // The fragment is also pushed onto the base class's fragmentStack as its first entry.
        fragmentStack.add(fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Left empty, so this activity runs no session check of its own.
     */
    @Override
    protected void onSessionCheck() {

    }
}

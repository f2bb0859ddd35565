/*
 * Sets the "s new notification" preference to true, then starts MainActivity with the incoming
 * action, extras and data copied over and finishes, so it never shows a screen of its own.
 */
package com.gartatia.chain.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.gartatia.chain.common.util.AppUtils;

public class NotifyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.putPreference(getApplicationContext(),"s new notification", true);
        Bundle extras = null;
        String action = null;
        Uri data = null;
        // A null intent leaves the action, extras and data null, so MainActivity is started
        // without any of them.
        if (getIntent() != null) {
            action = getIntent().getAction();
            extras = getIntent().getExtras();
            data = getIntent().getData();
        }

        Intent i = new Intent();
        i.setClass(getApplicationContext(), MainActivity.class);
        i.setAction(action);
        if (extras != null) {
            i.putExtras(extras);
        }
        if (data != null) {
            i.setData(data);
        }

        startActivity(i);
        finish();
    }
}

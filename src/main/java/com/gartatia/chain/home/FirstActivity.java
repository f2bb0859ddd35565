/*
 * Launch screen that decides between the guide and the main screen and starts account retrieval.
 * onCreate posts launchMain on LaunchHandler after 2000 ms, wires the skip text to the same
 * method, and then runs initRetrieve and checkVersion. The launched flag is shared by these paths:
 * launchMain sets it and acts only once, and checkVersion sets it before queueing message 1150 so
 * the guide wins. The retrieval callbacks record the outcome in preferences under
 * "init_retrieve_state" (1 on finish, 2 on user change, 3 on error). They broadcast
 * "receiver_init_retrieve_finish" only once launched is true.
 */
package com.gartatia.chain.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseLocationActivity;
import com.gartatia.chain.common.ui.CommonLaunchView;
import com.gartatia.chain.common.util.AccountRetriever;
import com.gartatia.chain.common.util.AppInfo;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.BannerCache;
import com.gartatia.chain.common.util.BroadcastUtils;
import com.gartatia.chain.common.util.UserEventListener;
import com.gartatia.chain.model.User;

import java.lang.ref.WeakReference;

public class FirstActivity extends BaseLocationActivity {
    final long launchTime = 1505793600000l;
    /**
     * Created during construction on the main thread, so it posts to the main looper, and it holds
     * the activity only weakly.
     */
    private FirstActivity.LaunchHandler handler = new FirstActivity.LaunchHandler(this);

    private CountDownTimer countDownTimer;
    private CommonLaunchView launchView;
    private TextView skipView;
    /**
     * Becomes true once navigation to the main screen or the guide has been chosen. launchMain
     * does nothing after that.
     */
    private boolean launched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BannerCache.loadBannerCache(getApplicationContext(), false);
        setContentView(R.layout.main_activity_frist);
        launchView = (CommonLaunchView) this.findViewById(R.id.iv_bg_launch);
        skipView = (TextView) this.findViewById(R.id.tv_skip);
        // Posted on handler, which onDestroy clears, so the delayed launch does not run after
        // destroy. launched guards against a second launch.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    launchMain(null);
                } catch (Exception e){

                }

            }
        }, 2000);

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through launchMain, so a skip after the timer fired, or a second skip,
                // does nothing.
                launchMain(null);
            }
        });
        // checkVersion runs after the delayed post. Its message 1150 is queued with no delay, so
        // it is handled before the 2000 ms runnable, and launched stops that runnable from also
        // opening the main screen.
        initRetrieve();
        checkVersion();
        prepareEnvironment(this.getApplicationContext());

    }

    private void initRetrieve() {
        // The earlier retrieve flags are cleared on each start, so readers see only this run's
        // outcome.
        AppUtils.removePreference(getApplicationContext(), "s last retrieve is success");
        AppUtils.removePreference(getApplicationContext(), "s last retrieve user time");
        if (AppUtils.isLoggedIn()) {
            AccountRetriever.loadUserInfo("20081023002226100", new UserEventListener() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    AppUtils.putPreference(ApplicationLike.context, "init_retrieve_state", 1);
                }

                @Override
                public void onUserChanged(User user) {
                    super.onUserChanged(user);
                    AppUtils.putPreference(ApplicationLike.context, "s last retrieve is success", true);
                    AppUtils.putPreference(getApplicationContext(), "init_retrieve_state", 2);
                    // Before navigation, only the preference records state 2. After it, the
                    // broadcast also tells already running receivers.
                    if (launched) {
                        Intent intent = new Intent("receiver_init_retrieve_finish");
                        intent.putExtra("intent_init_retrieve_state", 2);
                        BroadcastUtils.sendLocalBroadcast(intent);
                    }
                }

                @Override
                public void onResult(String errorCode, String errorMessage) {
                    super.onResult(errorCode, errorMessage);
                    // The error code and message are stored next to state 3, so they can be read
                    // later without the broadcast.
                    AppUtils.putPreference(getApplicationContext(), "init_retrieve_state", 3);
                    AppUtils.putPreference(getApplicationContext(), "init_retrieve_error_code", errorCode);
                    AppUtils.putPreference(getApplicationContext(), "init_retrieve_error_message", errorMessage);
                    if (launched) {
                        Intent intent = new Intent("receiver_init_retrieve_finish");
                        intent.putExtra("intent_init_retrieve_state", 3);
                        BroadcastUtils.sendLocalBroadcast(intent);
                    }

                }

                @Override
                public void onStart() {
                    super.onStart();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Removing callbacks and messages here stops the delayed launch and message 1150, which
        // opens the guide, from running after destroy.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * parameters may be null, and then no extras are added. Only the first call starts
     * MainActivity and finishes this activity.
     */
    private void launchMain(Bundle parameters) {
        if (!launched) {
            launched = true;
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            if (null != parameters) {
                intent.putExtras(parameters);
            }
            startActivity(intent);
            finish();
        }
    }

    private void launchGuide() {
        // No launched check here; checkVersion sets launched before sending message 1150.
        Intent intent = new Intent();
        intent.setClass(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestLocation();
    }

    private static class LaunchHandler extends Handler {
        private WeakReference<FirstActivity> activityRef;

        public LaunchHandler(FirstActivity owner) {
            this.activityRef = new WeakReference<FirstActivity>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity has been collected, the message is ignored.
            FirstActivity owner = activityRef.get();
            if (owner != null) {
                switch (msg.what) {
                    case 1150:
                        owner.launchGuide();
                        break;
                }

            }

        }
    }


    private void prepareEnvironment(Context context) {
    }

    private void checkVersion() {
        // The guide shows until it has been seen for this version code (GuideActivity stores it).
        if ((Integer) AppUtils.getPreference(this, "s version code", 0) != AppInfo.getVersionCode()) {
            launched = true;
            handler.sendEmptyMessage(1150);
        }
    }
}

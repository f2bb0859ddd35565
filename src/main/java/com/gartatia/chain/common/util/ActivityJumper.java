/*
 * Routes an ActivityOpenEntity by its open type: "1" opens its URL in a BaseBrowserFragment, "3"
 * hands the URL to the external browser, and "2" picks a native screen by action code. Fragments
 * are not shown here but posted through NotificationCenter, as a "login" event carrying the
 * fragment when the entity needs login and the user is not logged in, and otherwise as an
 * add-fragment event. Any other open type, an empty action or an unknown action does nothing.
 */
package com.gartatia.chain.common.util;

import android.content.Intent;
import android.text.TextUtils;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.base.BaseBrowserFragment;
import com.gartatia.chain.base.BaseFragment;
import com.gartatia.chain.event.Notification;
import com.gartatia.chain.event.NotificationCenter;
import com.gartatia.chain.home.MainActivity;
import com.gartatia.chain.message.MessageFragment;
import com.gartatia.chain.model.ActivityOpenEntity;
import com.gartatia.chain.other.MyMoneyFragment;
import com.gartatia.chain.other.MyPropertyFragment;
import com.gartatia.chain.other.safe.ModifyPhoneFragment;
import com.gartatia.chain.web.LuckBrowserFragment;
import com.gartatia.chain.web.MallBrowserFragment;
import com.gartatia.chain.web.MoXieWebFragment;

public class ActivityJumper {

    public static void open(ActivityOpenEntity entity) {

        if (entity.getOpenType().equals("1")) {
            BaseBrowserFragment fragment = BaseBrowserFragment.newInstance(entity.getUrl(), "", "");
            if (entity.isNeedLogin() && !AppUtils.isLoggedIn()) {
                NotificationCenter.getInstance().post(new Notification("login", fragment));
            } else {
                // The event name here is "add fragment stackle", which differs from the "add
                // fragment" used for native screens, so observers must listen for both names.
                NotificationCenter.getInstance().post(new Notification("add fragment stackle", fragment));
            }
        } else if (entity.getOpenType().equals("3")) {
            AppUtils.openInBrowser(ApplicationLike.context, entity.getUrl());
        } else if (entity.getOpenType().equals("2")) {
            BaseFragment fragment = null;
            String action = entity.getAction();
            if (!TextUtils.isEmpty(action)) {
                // Actions "8" and "9" restart MainActivity with extra action 1 or 5 instead of
                // posting a fragment, and skip the login check; fragment stays null, so nothing is
                // posted after.
                if (action.equals("8")) {
                    Intent intent = new Intent(ApplicationLike.context, MainActivity.class);
                    // CLEAR_TOP drops activities above an existing MainActivity; NEW_TASK is
                    // required when starting an activity from a context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("openType", "native");
                    intent.putExtra("action", 1);
                    ApplicationLike.context.startActivity(intent);
                }

                else if (action.equals("9")) {
                    Intent intent = new Intent(ApplicationLike.context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("openType", "native");
                    intent.putExtra("action", 5);
                    ApplicationLike.context.startActivity(intent);
                } else if (action.equals("10")) {
                    fragment = new LuckBrowserFragment();
                } else if (action.equals("11")) {
                    fragment = new MallBrowserFragment();
                } else if (action.equals("12")) {
                    fragment = new MoXieWebFragment();
                } else if (action.equals("13")) {
                    fragment = new MyMoneyFragment();
                } else if (action.equals("14")) {
                    fragment = new MyPropertyFragment();
                } else if (action.equals("15")) {
                    fragment = new MessageFragment();
                } else if (action.equals("16")) {
                    fragment = new ModifyPhoneFragment();
                }
                // Non-null only for actions "10" to "16"; any other non-empty action leaves it
                // null and nothing is posted.
                if (fragment != null) {
                    if (entity.isNeedLogin() && !AppUtils.isLoggedIn()) {
                        NotificationCenter.getInstance().post(new Notification("login", fragment));
                    } else {
                        NotificationCenter.getInstance().post(new Notification("add fragment", fragment));
                    }
                }
            }
        }
    }

}

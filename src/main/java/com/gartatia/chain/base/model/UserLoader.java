/*
 * Fetches the current user's profile by token while a loading dialog shows on the given view. On
 * success it broadcasts a local user-change event, resets the session timing preferences, binds
 * the user id as a push alias and hands the User to the callback; error codes and messages go to
 * the view's showError.
 */
package com.gartatia.chain.base.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.base.callback.ResultCallback;
import com.gartatia.chain.base.view.BaseView;
import com.gartatia.chain.common.util.AccountRetriever;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.UserEventListener;
import com.gartatia.chain.model.User;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 用户信息加载
 */
public class UserLoader {

    /**
     * 执行用户信息加载请求
     *
     * @param context  上下文
     * @param token    用户标识
     * @param view     用于显示加载框与错误
     * @param callback 加载成功回调
     */
    public void loadUser(final Context context, String token, final BaseView view, final ResultCallback callback) {

        // Returns silently, with no dialog and no callback, when there is no context, no network
        // or no stored user id.
        if (context == null || !AppUtils.checkNetwork(context) ||
                AppUtils.isEmptyString((String) AppUtils.getPreference(context,
                        "s_xyb51_id", ""))) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("loading dialog tag", "retrieve_user");
        // The tag names this dialog as the user-retrieval loader.
        view.showDialog(bundle);

        AccountRetriever.loadUserInfo(token, new UserEventListener() {
            @Override
            public void onUserChanged(User user) {
                super.onUserChanged(user);

                // Sent locally so other screens in the app can refresh after the user changes.
                Intent intent = new Intent("user_change_action");
                LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(intent);

                // Clears the time-out flag and stamps the current time as the last activity, so a
                // fresh load starts a new active period.
                AppUtils.putPreference(context, "s is time out mode", false);
                AppUtils.putPreference(context, "last_active_time", System.currentTimeMillis());
                // 推送别名与用户绑定
                if (!MiPushClient.getAllAlias(context).contains(user.getId())) {
                    MiPushClient.setAlias(context, user.getId(), null);

                }
                callback.onResult(user);
            }

            @Override
            public void onResult(String code, String message) {

                super.onResult(code, message);
                view.showError(code, message);
            }

            @Override
            public void onStart() {

                super.onStart();
                view.hideProgress();
            }
        });
    }
}

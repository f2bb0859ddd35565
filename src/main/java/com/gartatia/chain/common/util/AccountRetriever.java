/*
 * Sends a "user.info" request to the gateway for the id saved under the s_xyb51_id preference and,
 * on a parsed reply, stores the user in UserManager and reports it to the listener. The static
 * isLoading flag lets only one request run at a time: it is set before sending and cleared in both
 * callbacks. The listener hears onFinish as the request goes out, then onStart when a reply or
 * error arrives, followed by onUserChanged or onResult.
 */
package com.gartatia.chain.common.util;

import android.text.TextUtils;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.http.parser.UserParser;
import com.gartatia.chain.model.User;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRetriever {
    /**
     * Shared by all callers; while it is true, further calls return without sending a request or
     * calling the listener.
     */
    public static boolean isLoading = false;

    public static void loadUserInfo(final String phone, final UserEventListener listener) {
        try {
            String s_xyb51_id = (String) AppUtils.getPreference(ApplicationLike.context, "s_xyb51_id", "");
            // With no saved id nothing is sent; the flag is cleared and a toast is shown instead.
            if(TextUtils.isEmpty(s_xyb51_id)) {
                isLoading = false;
                AppUtils.showShortToast(ApplicationLike.context, R.string.token_invalid);
            } else if (!isLoading) {
                isLoading = true;
                listener.onFinish();

                // The body sent is {"data":{"masterId":<id>},"method":"user.info"}; a
                // JSONException keeps only the fields put before it.
                JSONObject jsonObject = new JSONObject();

                try {
                    JSONObject data = new JSONObject();
                    data.put("masterId",s_xyb51_id);
                    jsonObject.put("data",data);
                    jsonObject.put("method","user.info");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/gateway"), "").tag("user.info")
                        .upString(jsonObject.toString(), HttpParams.MEDIA_TYPE_JSON).execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            isLoading = false;
                            listener.onStart();

                            User user = UserParser.parseUser(response);
                            if(user == null) {
                                AppUtils.showShortToast(ApplicationLike.context, R.string.xyb_network_error);
                            } else {
                                // The parsed reply carries no account, so the one cached under
                                // s_cache_account is copied in before the user is published.
                                String account = (String) AppUtils.getPreference(ApplicationLike.context, "s_cache_account", "");
                                user.setAccount(account);
                                UserManager.getInstance().setUser(user);
                                listener.onUserChanged(user);
                            }
                        } catch (Exception ex) {
                            // Any exception while parsing or publishing is reported as code "-1"
                            // with the network error text.
                            listener.onResult("-1", ApplicationLike.context.getString(R.string.xyb_network_error));
                        }

                    }

                    @Override
                    public void onError(Exception e, String errorCode, String errorMessage) {
                        isLoading = false;
                        listener.onStart();

                        // The error code and message from the callback are passed on unchanged.
                        listener.onResult(errorCode, errorMessage);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

}

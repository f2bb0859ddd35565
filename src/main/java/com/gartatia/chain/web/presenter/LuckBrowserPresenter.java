package com.gartatia.chain.web.presenter;

import android.content.Context;

import com.lzy.okgo.model.HttpParams;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.model.ShareModel;
import com.gartatia.chain.model.User;
import com.gartatia.chain.web.view.LuckBrowserView;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请抽奖页面 presenter: loads the share content of the invitation for the user.
 */
public class LuckBrowserPresenter {
    LuckBrowserView view;
    Context context;

    public LuckBrowserPresenter(Context context, LuckBrowserView view) {
        this.view = view;
        this.context = context;
    }

    /**
     * Without a network or a reply the view gets nothing, so sharing stays off.
     */
    public void requestData(String tag) {
        if (AppUtils.checkNetwork(context)) {
            User user = UserManager.getInstance().getUser();
            JSONObject object = new JSONObject();
            try {
                JSONObject data = new JSONObject();
                // Without a signed-in user, masterId goes out as an empty string and the request
                // is still sent.
                data.put("masterId", user != null ? user.getUserId() : "");
                object.put("data", data);
                object.put("method", "share.info");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request carries the caller's tag, as OkGo uses for cancelling by tag.
            HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/gateway"), tag).tag(tag).upString(object.toString(), HttpParams.MEDIA_TYPE_JSON).execute(new com.lzy.okgo.callback.StringCallback() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JsonObject response = GsonUtils.getGson().fromJson(s, JsonObject.class);
                        // Only "data" is read. A reply with no data gives null, and one of another
                        // shape throws. Either way setShareContent is not called and the view
                        // keeps what it had.
                        ShareModel.ShareContent shareContent = GsonUtils.getGson().fromJson(response.get("data"), ShareModel.ShareContent.class);
                        if (shareContent != null) {
                            view.setShareContent(shareContent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e, String errorCode, String errorMessage) {
                    super.onError(e, errorCode, errorMessage);
                }
            });
        }
    }
}

/*
 * Loads the current user's config list from the gateway and hands the parsed result to a
 * DebtConfigView. loadConfigList checks the network and the stored user, shows progress, posts a
 * JSON body naming the "config.list" method and the user's masterId, and parses the reply with
 * Gson in the callback. A missing network, an unparseable reply, a reply without items and a
 * request error all end in showConfig(null). When no user is stored, the view receives no call at
 * all.
 */
package com.gartatia.chain.debt.presenter;

import android.content.Context;

import com.lzy.okgo.model.HttpParams;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.debt.view.DebtConfigView;
import com.gartatia.chain.model.ConfigListResponse;
import com.gartatia.chain.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class DebtConfigPresenter {
    DebtConfigView view;
    Context context;

    public DebtConfigPresenter(Context context, DebtConfigView view){
        this.view = view;
        this.context = context;
    }

    /**
     * The tag is set on the okgo request, so requests started with the same tag can be cancelled
     * together through okgo.
     */
    public void loadConfigList(String tag) {
        if(AppUtils.checkNetwork(context)) {
            final User user = UserManager.getInstance().getUser();
            if(user!=null) {
                view.showProgress();
                // For masterId "42" the body is {"data":{"masterId":"42"},"method":"config.list"}.
                JSONObject object = new JSONObject();
                try {
                    JSONObject data = new JSONObject();
                    data.put("masterId", user.getMasterId());
                    object.put("data", data);
                    object.put("method", "config.list");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                com.lzy.okgo.request.PostRequest postRequest = HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/gateway"),"8143").tag(tag).upString(object.toString(), HttpParams.MEDIA_TYPE_JSON);
                postRequest.execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        view.hideProgress();
                        try {
                            ConfigListResponse listModel = GsonUtils.getGson().fromJson(s, ConfigListResponse.class);
                            // A null model and a model with null items both reach the view as
                            // null, so the view handles a single "no data" case.
                            if (listModel != null && listModel.getItems() != null) {
                                view.showConfig(listModel);
                            } else {
                                view.showConfig(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            view.showConfig(null);
                        }
                    }

                    @Override
                    public void onError(Exception e, String errorCode, String errorMessage) {
                        super.onError(e, errorCode, errorMessage);
                        // Progress is hidden before the error is shown, and showConfig(null)
                        // follows so the view also leaves any list state.
                        view.hideProgress();
                        view.showError(errorCode, errorMessage);
                        view.showConfig(null);
                    }
                });
            }
        } else {
            // showProgress was never called on this path, so no hideProgress is needed.
            view.showConfig(null);
        }
    }
}

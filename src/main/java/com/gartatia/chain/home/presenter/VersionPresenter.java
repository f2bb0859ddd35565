/*
 * Sends the app version as a version.upgrade request to the user endpoint and passes the parsed
 * reply to a HomeDataView. The view must also be a Context, because the constructor casts it to
 * one.
 */
package com.gartatia.chain.home.presenter;

import android.content.Context;

import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.home.view.HomeDataView;
import com.gartatia.chain.model.HomeData;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionPresenter {
    private HomeDataView view;
    private Context context;

    public VersionPresenter(HomeDataView view) {
        this.view = view;
        // Throws ClassCastException when the view is not also a Context.
        this.context = (Context) view;
    }

    public void upgradeVersion(final String version) {
        JSONObject params = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            // The body becomes {"data":{"appVersion":<version>},"method":"version.upgrade"}. A
            // JSONException is only logged.
            data.put("appVersion", version);
            params.put("data", data);
            params.put("method", "version.upgrade");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/user"), "20081023022026100")
                .tag("version.upgrade")
                .upString(params.toString(), com.lzy.okgo.model.HttpParams.MEDIA_TYPE_JSON)
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        view.hideProgress();
                        // This parse is not wrapped in a try, unlike in the other presenters.
                        HomeData homeResponse = GsonUtils.getGson().fromJson(response, HomeData.class);

                        // A missing reply, missing data or a reported new version all go to
                        // showHomeData, even when homeResponse is null. Only a reply with data and
                        // no new version calls showFailure, which gets the version that was sent.
                        if (homeResponse == null || homeResponse.getData() == null || homeResponse.getData().hasNewVersion() == true) {
                            view.showHomeData(homeResponse);
                        } else {
                            view.showFailure(version);
                        }
                    }

                    @Override
                    public void onError(Exception e, String code, String msg) {
                        // A failure only hides the progress and reports nothing to the view.
                        view.hideProgress();
                    }
                });
    }
}

/*
 * Asks the server whether a newer app version exists and routes the answer to a VersionView.
 * checkUpgrade shows progress and posts the current version name as "appVersion" under method
 * "version.upgrade". It parses the reply with Gson into HomeData and decides between the view's
 * two callbacks.
 */
package com.gartatia.chain.other.presenter;

import com.gartatia.chain.base.model.UserLoader;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.util.AppInfo;
import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.model.HomeData;
import com.gartatia.chain.other.view.VersionView;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionPresenter extends UserLoader {
    private VersionView view;

    public VersionPresenter(VersionView view) {
        this.view = view;
    }

    public void checkUpgrade() {
        view.showProgress();
        JSONObject params = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("appVersion", AppInfo.getVersionName());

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
                    public void onSuccess(String s) {
                        view.hideProgress();
                        HomeData data = GsonUtils.getGson().fromJson(s, HomeData.class);
                        // Only a parsed reply whose version info explicitly says no upgrade is
                        // available goes to onNoUpgrade. Every other case goes to showUpgrade with
                        // the parsed object, including a null parse or missing version info.
                        if (data != null && data.getVersionInfo() != null && !data.getVersionInfo().isUpgradeAvailable()) {
                            view.onNoUpgrade();
                        } else {
                            view.showUpgrade(data);
                        }
                    }

                    // On failure progress is hidden and the view gets no message.
                    @Override
                    public void onError(Exception e, String errorCode, String message) {
                        view.hideProgress();
                    }
                });
    }
}

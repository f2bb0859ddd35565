package com.gartatia.chain.web.presenter;

import android.content.Context;

import com.lzy.okgo.model.HttpParams;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.model.PointsInfoResponse;
import com.gartatia.chain.web.view.MoXieWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增账单页面 presenter: the add-bill page url comes with the points info.
 */
public class MoXiePresenter {
    MoXieWebView view;
    Context context;

    public MoXiePresenter(Context context, MoXieWebView view) {
        this.view = view;
        this.context = context;
    }

    /**
     * No network, a failure or a reply without a url all give the view an empty url.
     */
    public void requestData(String tag) {
        // Even without a network the view gets exactly one call, with an empty url, so it never
        // waits for a reply.
        if (!AppUtils.checkNetwork(context)) {
            view.onUrlLoaded("");
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("data", new JSONObject());
            object.put("method", "points.info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/user"), tag).tag(tag).upString(object.toString(), HttpParams.MEDIA_TYPE_JSON).execute(new com.lzy.okgo.callback.StringCallback() {
            @Override
            public void onSuccess(String s) {
                // A reply that fails to parse leaves homeData null and falls through to the empty
                // url below.
                PointsInfoResponse homeData = null;
                try {
                    homeData = GsonUtils.getGson().fromJson(s, PointsInfoResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null data or a null url ends as "", as on the other failure paths. For example
                // "page?a=1" is passed on as "page", and "page" stays "page".
                String url = homeData != null && homeData.getData() != null ? homeData.getData().getUrl() : "";
                // The view adds "?masterId=" itself, so the page url is handed on without its query.
                view.onUrlLoaded(url == null ? "" : url.split("\\?")[0]);
            }

            @Override
            public void onError(Exception e, String errorCode, String errorMessage) {
                super.onError(e, errorCode, errorMessage);
                // A failure also ends in one call with "", so each request gives the view exactly
                // one url.
                view.onUrlLoaded("");
            }
        });
    }
}

package com.gartatia.chain;

import android.util.Log;

import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.util.AppInfo;
import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tinker.loader.app.TinkerApplication;

/**
 * Application shell handed to Tinker; the real startup work lives in ApplicationLike, which Tinker
 * loads and calls into.
 */
public class App extends TinkerApplication {

    public static String h5url = "";

	public static boolean isAuditing = false;

	public App() {
        // Delegate and loader classes are named as strings so Tinker can resolve them after a
        // patch is applied, not from this dex at compile time.
        super(7, "com.gartatia.chain.ApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

	@Override
	public void onCreate() {
		// Must run first: Tinker loads the patch and creates the ApplicationLike delegate before
		// any other startup code.
		super.onCreate();
		loadBootConfig();
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean b) {
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(this.getApplicationContext(), cb);
	}

    /**
     * Sends the channel id to the bootstart endpoint; the reply's data sets isAuditing and h5url.
     */
    public void loadBootConfig(){
        String url = UrlBuilder.buildUrl("/ghcredit/openapi/v1/bootstart");
        // Registers the channel id with the shared HTTP params before the request is built, so the
        // request carries it.
        HttpClientHelper.addCommonHeader("device",AppInfo.getChannelId());
        HttpClientHelper.getCommonHeaders();
        HttpClientHelper.post(url, "")
                .upString(null, com.lzy.okgo.model.HttpParams.MEDIA_TYPE_JSON)
                .execute(new com.lzy.okgo.callback.StringCallback() {

                    @Override
                    public void onSuccess(String s) {
                        Log.e("GeyMyUrl","S   :"+s);
                        com.google.gson.JsonObject data = GsonUtils.getGson().fromJson(s, com.google.gson.JsonObject.class).getAsJsonObject("data");
                        isAuditing = data.has("isAuditing") && data.get("isAuditing").getAsBoolean();
                        h5url = data.has("h5url") ? data.get("h5url").getAsString() : h5url;
                    }

                    @Override
                    public void onError(Exception e, String code, String message) {
                        Log.e("GeyMyUrl","errorCode   :"+message);
                    }
                });
    }
}

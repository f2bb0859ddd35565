package com.gartatia.chain.home.presenter;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.base.model.UserLoader;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.home.view.HomeDialogView;
import com.gartatia.chain.model.HomeData2;
import com.gartatia.chain.model.User;
import com.gartatia.chain.model.WalletResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the home dialog: loads points info and wallet status and can create a wallet for
 * the current user.
 */
public class WalletPresenter extends UserLoader {

    private HomeDialogView view;

    public WalletPresenter(HomeDialogView view) {
        this.view = view;
    }

    /**
     * Passing null to setListener is the no-data signal. It is used when there is no network, on
     * an empty response and after a failure.
     */
    public void loadPoints(String tag) {
        if (!AppUtils.checkNetwork(ApplicationLike.context)) {
            view.setListener((HomeData2.HomeDataItem) null);
        } else {
            view.showProgress();
            JSONObject jsData1 = new JSONObject();
            try {
                // points.info is sent with an empty data object; no user id is added here.
                JSONObject jsData2 = new JSONObject();

                jsData1.put("data", jsData2);
                jsData1.put("method", "points.info");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpClientHelper
                    .post(UrlBuilder.buildUrl("/ghcredit/api/user"), "8143")
                    .tag(tag)
                    .upString(jsData1.toString(), com.lzy.okgo.model.HttpParams.MEDIA_TYPE_JSON)
                    .execute(new com.lzy.okgo.callback.StringCallback() {
                        @Override
                        public void onSuccess(String response) {
                            view.hideProgress();
                            try {
                                HomeData2 homeResponse = GsonUtils.getGson().fromJson(response, HomeData2.class);

                                if (homeResponse != null && homeResponse.getData() != null) {
                                    view.setListener(homeResponse.getData());
                                } else {
                                    view.setListener((HomeData2.HomeDataItem) null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                view.setListener((HomeData2.HomeDataItem) null);
                            }
                        }

                        @Override
                        public void onError(Exception e, String code, String msg) {
                            super.onError(e, code, msg);
                            view.hideProgress();
                            view.showError(code, msg);
                            view.setListener((HomeData2.HomeDataItem) null);
                        }
                    });
        }
    }

    /**
     * Reports the user's points and whether a wallet exists. A missing user, an empty response or a
     * failure all report null and false.
     */
    public void loadWallet() {

        User user = UserManager.getInstance().getUser();
        if (user == null) {
            view.updateStatus(null, false);
        } else {
            JSONObject jsdata1 = new JSONObject();
            try {
                JSONObject jsdata2 = new JSONObject();
                jsdata2.put("masterId", user.getId());
                jsdata1.put("data", jsdata2);
                jsdata1.put("method", "wallet.get");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/gateway"), "20081023022026100").tag("wallet.get").upString(jsdata1.toString(), com.lzy.okgo.model.HttpParams.MEDIA_TYPE_JSON).execute(new com.lzy.okgo.callback.StringCallback() {

                @Override
                public void onSuccess(String response) {
                    view.hideProgress();
                    // As in loadPoints, a body that does not parse counts as a failure.
                    try {
                        WalletResponse walletResponse = GsonUtils.getGson().fromJson(response, WalletResponse.class);

                        if (walletResponse != null && walletResponse.getData() != null) {
                            view.updateStatus(walletResponse.getData().getPoints(), walletResponse.getData().hasWallet());
                        } else {
                            view.updateStatus(null, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.updateStatus(null, false);
                    }
                }

                @Override
                public void onError(Exception e, String code, String msg) {
                    view.hideProgress();
                    view.updateStatus(null, false);
                }

            });

        }
    }

    /**
     * Same request and handling as BillPresenter.createWallet, with the result sent to
     * HomeDialogView.
     */
    public void createWallet() {
        User user = UserManager.getInstance().getUser();
        if (user != null) {
            JSONObject jsData1 = new JSONObject();
            try {
                JSONObject jsData2 = new JSONObject();
                jsData2.put("masterId", user.getId());
                jsData1.put("data", jsData2);
                jsData1.put("method", "wallet.create");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/gateway"), "ad")
                    .tag("wallet.create")
                    .upString(jsData1.toString(), com.lzy.okgo.model.HttpParams.MEDIA_TYPE_JSON)
                    .execute(new com.lzy.okgo.callback.StringCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                view.hideProgress();
                                JsonObject json = GsonUtils.getGson().fromJson(response, JsonObject.class);
                                if (json == null) {
                                    AppUtils.showShortToast("系统异常，请重新登录！");
                                } else {
                                    JsonElement element = json.get("result");
                                    if (element == null) {
                                        AppUtils.showShortToast("系统异常，请重新登录！");
                                    } else {
                                        String ret = element.getAsString();
                                        if (AppUtils.isEmptyString(ret)) {
                                            AppUtils.showShortToast("系统异常，请重新登录！");
                                        } else {
                                            view.showTip(ret);
                                        }
                                    }
                                }
                            }catch (Exception e){
                                AppUtils.showShortToast("系统异常，请重新登录！");
                            }
                        }

                        @Override
                        public void onError(Exception e, String code, String msg) {
                            view.hideProgress();
                            view.showError(code, msg);
                        }
                    });
        }
    }
}

/*
 * Loads points info and wallet status for a HomeDialogView and asks the gateway to create a
 * wallet. Each method builds a JSON body of data plus a method name and posts it through
 * HttpClientHelper. It then maps success, an empty reply and a failure to view calls. loadPoints
 * and loadWallet report any failure as null data, while createWallet opens the returned url or
 * shows a toast. No request guard is kept, so calls may overlap.
 */
package com.gartatia.chain.home.presenter;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.base.model.UserLoader;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.home.view.HomeDialogView;
import com.gartatia.chain.model.PointsInfoResponse;
import com.gartatia.chain.model.User;
import com.gartatia.chain.model.WalletResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletPresenter extends UserLoader {

    private HomeDialogView view;

    public WalletPresenter(HomeDialogView view) {
        this.view = view;
    }

    /**
     * Passing null to showPointsInfo is the no-data signal. It is used when there is no network, on
     * an empty response and after a failure.
     */
    public void loadPoints(String tag) {
        // Uses the application-wide context. Offline, it reports null before any progress is
        // shown.
        if (!AppUtils.checkNetwork(ApplicationLike.context)) {
            view.showPointsInfo(null);
        } else {
            // The only showProgress in this class. Both callbacks below hide it again.
            view.showProgress();
            JSONObject params = new JSONObject();
            try {
                JSONObject data = new JSONObject();

                // The data object stays empty, so the body is {"data":{},"method":"points.info"}
                // and, unlike the wallet calls, holds no user id.
                params.put("data", data);
                params.put("method", "points.info");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpClientHelper
                    .post(UrlBuilder.buildUrl("/ghcredit/api/user"), "8143")
                    .tag(tag)
                    .upString(params.toString(), com.lzy.okgo.model.HttpParams.MEDIA_TYPE_JSON)
                    .execute(new com.lzy.okgo.callback.StringCallback() {
                        @Override
                        public void onSuccess(String response) {
                            view.hideProgress();
                            try {
                                PointsInfoResponse homeResponse = GsonUtils.getGson().fromJson(response, PointsInfoResponse.class);

                                if (homeResponse != null && homeResponse.getData() != null) {
                                    // The view gets the data object itself. A reply without data
                                    // falls to the null branch.
                                    view.showPointsInfo(homeResponse.getData());
                                } else {
                                    view.showPointsInfo(null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                view.showPointsInfo(null);
                            }
                        }

                        @Override
                        public void onError(Exception e, String code, String msg) {
                            // The library's own error handling runs first. Then the view shows the
                            // error and gets the null no-data signal.
                            super.onError(e, code, msg);
                            view.hideProgress();
                            view.showError(code, msg);
                            view.showPointsInfo(null);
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
        // With no user, the status is reported at once and no request is made.
        if (user == null) {
            view.updateStatus(null, false);
        } else {
            JSONObject params = new JSONObject();
            try {
                JSONObject data = new JSONObject();
                // The body becomes {"data":{"masterId":<id>},"method":"wallet.get"}.
                data.put("masterId", user.getId());
                params.put("data", data);
                params.put("method", "wallet.get");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Every loadWallet request shares the tag wallet.get, whatever the caller.
            HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/gateway"), "20081023022026100").tag("wallet.get").upString(params.toString(), com.lzy.okgo.model.HttpParams.MEDIA_TYPE_JSON).execute(new com.lzy.okgo.callback.StringCallback() {

                @Override
                public void onSuccess(String response) {
                    view.hideProgress();
                    // As in loadPoints, a body that does not parse counts as a failure.
                    try {
                        WalletResponse walletResponse = GsonUtils.getGson().fromJson(response, WalletResponse.class);

                        if (walletResponse != null && walletResponse.getData() != null) {
                            // Both the points and the hasWallet flag come from the same data
                            // object.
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
                    // Unlike loadPoints, a failure is not shown to the user. Only the status falls
                    // back to null and false.
                    view.updateStatus(null, false);
                }

            });

        }
    }

    /**
     * Does nothing without a signed-in user. Otherwise it sends the same wallet.create request as
     * BillPresenter.createWallet, handled the same way, but reports to the HomeDialogView.
     */
    public void createWallet() {
        User user = UserManager.getInstance().getUser();
        if (user != null) {
            JSONObject params = new JSONObject();
            try {
                JSONObject data = new JSONObject();
                data.put("masterId", user.getId());
                params.put("data", data);
                params.put("method", "wallet.create");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/gateway"), "ad")
                    .tag("wallet.create")
                    .upString(params.toString(), com.lzy.okgo.model.HttpParams.MEDIA_TYPE_JSON)
                    .execute(new com.lzy.okgo.callback.StringCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                view.hideProgress();
                                // An empty body parses to null and gives the toast below. A
                                // malformed body throws and gives the same toast from the catch.
                                JsonObject json = GsonUtils.getGson().fromJson(response, JsonObject.class);
                                if (json == null) {
                                    AppUtils.showShortToast("系统异常，请重新登录！");
                                } else {
                                    JsonElement element = json.get("result");
                                    if (element == null) {
                                        AppUtils.showShortToast("系统异常，请重新登录！");
                                    } else {
                                        // getAsString throws for an object or array value. The
                                        // catch below turns that into the same toast.
                                        String url = element.getAsString();
                                        if (AppUtils.isEmptyString(url)) {
                                            AppUtils.showShortToast("系统异常，请重新登录！");
                                        } else {
                                            view.openPage(url);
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
                            // A failure shows the code and msg through the view without a toast.
                            view.showError(code, msg);
                        }
                    });
        }
    }
}

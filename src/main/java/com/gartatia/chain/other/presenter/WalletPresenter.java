/*
 * Loads and creates the signed-in user's wallet through the gateway and hands results to a
 * WalletView. Both methods read the user from UserManager and do nothing when it is null. Each
 * posts a JSON body with "data" holding the masterId, plus a "method" name. loadWallet parses the
 * reply into WalletResponse and shows the wallet. createWallet also sends the password, then marks
 * the user as having a wallet, saves the user's token to preferences and notifies the view.
 */
package com.gartatia.chain.other.presenter;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.base.model.UserLoader;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.model.User;
import com.gartatia.chain.model.WalletResponse;
import com.gartatia.chain.other.view.WalletView;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletPresenter extends UserLoader {
    private WalletView view;

    public WalletPresenter(WalletView view) {
        this.view = view;
    }

    public void loadWallet() {
        final User user = UserManager.getInstance().getUser();

        if (user != null) {
            JSONObject params = new JSONObject();
            try {
                JSONObject data = new JSONObject();
                data.put("masterId", user.getMasterId());

                params.put("data", data);
                params.put("method", "wallet.get");
            } catch (JSONException e) {
                // The JSON error is only logged, so the request still goes out.
                e.printStackTrace();
            }

            HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/gateway"), "20081023022026100")
                    .tag("wallet.get")
                    .upString(params.toString(), com.lzy.okgo.model.HttpParams.MEDIA_TYPE_JSON)
                    .execute(new com.lzy.okgo.callback.StringCallback() {
                        @Override
                        public void onSuccess(String s) {
                            view.hideProgress();
                            WalletResponse walletResponse = GsonUtils.getGson().fromJson(s, WalletResponse.class);
                            // A reply that fails to parse or holds no wallet only hides progress;
                            // showWallet is not called.
                            if (walletResponse != null && walletResponse.getWallet() != null) {
                                view.showWallet(walletResponse.getWallet());
                            }
                        }

                        @Override
                        public void onError(Exception e, String errorCode, String message) {
                            view.hideProgress();
                            // Errors pass the server's code and message straight to the view.
                            view.showError(errorCode, message);
                        }
                    });
        }
    }

    public void createWallet(final String password) {
        // The user is final because the success callback updates it and reads its token after the
        // reply arrives.
        final User user = UserManager.getInstance().getUser();

        if (user != null) {
            JSONObject params = new JSONObject();
            try {
                JSONObject data = new JSONObject();
                data.put("masterId", user.getMasterId());
                // The password is sent exactly as given; this method does no checking of it.
                data.put("password", password);

                params.put("data", data);
                params.put("method", "wallet.create");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/gateway"), "20081023022026100")
                    .tag("wallet.get")
                    .upString(params.toString(), com.lzy.okgo.model.HttpParams.MEDIA_TYPE_JSON)
                    .execute(new com.lzy.okgo.callback.StringCallback() {
                        @Override
                        public void onSuccess(String s) {
                            view.hideProgress();
                            // The view's showToast shows the reply's "message" as the toast.
                            view.showToast(s);

                            // The steps run in order: first the user read at call time is flagged,
                            // then its token is stored under a fixed preference key, and only then
                            // is the view told the wallet exists.
                            user.setHasWallet(true);
                            AppUtils.putPreference(ApplicationLike.context, "s_xyb51_token", user.getToken());
                            view.onWalletCreated();
                        }

                        @Override
                        public void onError(Exception e, String errorCode, String message) {
                            view.hideProgress();
                            // On failure no flag or preference is changed; the view just gets the
                            // error.
                            view.showError(errorCode, message);
                        }
                    });
        }
    }
}

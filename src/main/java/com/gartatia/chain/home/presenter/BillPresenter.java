/*
 * Loads the signed-in user's bill list from the gateway for a HomeBlockView, and can ask the
 * gateway to create a wallet whose returned url the view opens. loadBills checks the network and
 * the user, builds a JSON body holding the user's masterId and a method name, and posts it only
 * while the static loading flag is clear. The success callback merges the returned items into the
 * bills list and moves pageIndex, and both callbacks clear the flag. The message field keeps the
 * last server message and is shown whenever nothing can be listed.
 */
package com.gartatia.chain.home.presenter;

import android.content.Context;

import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.home.view.HomeBlockView;
import com.gartatia.chain.model.BillListResponse;
import com.gartatia.chain.model.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillPresenter {

    // shared by all instances: only one bill list request runs at a time
    static boolean loading = false;
    private final int pageSize = 100;
    Context context;
    HomeBlockView view;
    /**
     * Start index for a non-refresh load. Its rules are kept in loadBills, which clamps it to zero
     * or more before and after each request.
     */
    private int pageIndex = 0;
    /**
     * Only read by the shown code. With its value of 1, pageCount - 1 is 0, so the success handler
     * always sets pageIndex to 0.
     */
    private int pageCount = 1;
    /**
     * Replaced only by a successful reply that has data, so an offline or user-less call shows the
     * previous reply's message, or the initial value before any reply.
     */
    String message = "";
    /**
     * Collects items across loads. The view gets this list itself, not a copy, through showBlocks.
     */
    ArrayList<BillListResponse.BillListData.Bill> bills = new ArrayList<>();

    public BillPresenter(Context context, HomeBlockView view) {
        this.context = context;
        this.view = view;
    }

    public void loadBills(String tag, boolean isRefresh) {
        // Keeps a negative index from becoming a negative start position.
        if (pageIndex < 0) pageIndex = 0;
        // Taken at call time and read inside the callback. A refresh forces 0, which makes the
        // success handler clear the list before adding.
        int startIndex = isRefresh ? 0 : pageIndex;
        // Offline, no request is made and the loading flag is left as it is.
        if (!AppUtils.checkNetwork(context)) {
            view.showMessage(message);
        } else {
            User user = UserManager.getInstance().getUser();
            if (user == null) {
                view.showMessage(message);
            } else {
                if (bills != null && bills.size() == 0) {
                }
                // The body becomes {"data":{"masterId":<id>},"method":"bill.list"}. A
                // JSONException is only logged, and whatever was built is still sent.
                JSONObject params = new JSONObject();
                try {
                    JSONObject data = new JSONObject();
                    data.put("masterId", user.getId());
                    params.put("data", data);
                    params.put("method", "bill.list");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // While a request from any instance is in flight, this call does nothing: no
                // message and no view update.
                if (!loading) {
                    // Set before posting. Both callbacks clear it, so a request that never calls
                    // back would block all later loads.
                    loading = true;
                    HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/gateway"), "2212")
                            .tag(tag)
                            .upString(params.toString(), com.lzy.okgo.model.HttpParams.MEDIA_TYPE_JSON)
                            .execute(new com.lzy.okgo.callback.StringCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    view.hideProgress();
                                    try {
                                        // A body that does not parse throws here. The outer catch
                                        // takes it, so the flag is still reset below.
                                        BillListResponse listResponse = GsonUtils.getGson().fromJson(response, BillListResponse.class);
                                        boolean hasMore = false;
                                        List<BillListResponse.BillListData.Bill> data = null;
                                        // A null reply or null data leaves data null, hasMore
                                        // false and message unchanged, which leads to one of the
                                        // two no-items branches.
                                        if (listResponse != null && listResponse.getData() != null) {
                                            data = listResponse.getData().getList();
                                            hasMore = listResponse.getData().hasMore();
                                            message = listResponse.getData().getMessage();
                                        }
                                        if (data != null && data.size() > 0) {
                                            if (bills != null && bills.size() > 0) {
                                            }
                                            // A refresh replaces the list. A paging load appends,
                                            // so a repeated page would add duplicates.
                                            if (startIndex == 0) bills.clear();
                                            try {
                                                bills.addAll(data);
                                                view.showBlocks(bills, hasMore, message);
                                                // Example: with pageIndex 0 and pageCount 1, 0 < 0
                                                // is false, so pageIndex becomes 0. With a larger
                                                // pageCount it would become startIndex + 1.
                                                if (pageIndex < pageCount - 1) {
                                                    pageIndex = startIndex + 1;
                                                } else {
                                                    pageIndex = pageCount - 1;
                                                }
                                                if (pageIndex < 0) pageIndex = 0;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else if (bills.size() == 0) {
                                            view.showMessage(message);
                                        } else {
                                            // There are no new items but earlier ones stay in
                                            // bills. The view gets null in place of the list, with
                                            // hasMore false.
                                            view.showBlocks(null, false, message);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Reached on every path, because both parse and update
                                    // failures are caught above.
                                    loading = false;
                                }

                                @Override
                                public void onError(Exception e, String code, String msg) {
                                    super.onError(e, code, msg);
                                    // Cleared before the view calls, so a load started from one of
                                    // them is not skipped.
                                    loading = false;
                                    view.hideProgress();
                                    // An empty msg shows no error, only the message or the end of
                                    // the refresh below.
                                    if (!AppUtils.isEmptyString(msg)) {
                                        view.showError(code, msg);
                                    }
                                    // With nothing listed, the message replaces the list.
                                    // Otherwise only the refresh is ended and the earlier items
                                    // stay.
                                    if (bills.size() == 0) {
                                        view.showMessage(message);
                                    } else {
                                        view.onRefreshComplete();
                                    }
                                }

                            });
                }
            }
        }
    }

    /**
     * Does nothing without a signed-in user. The body holds masterId and the method wallet.create.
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
                            // Opens the server's "result" url (the view's showError(String)). A missing body, a
                            // missing key, an empty value or any other exception, such as a
                            // non-string result, shows the same toast.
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
                            // A failure hides progress and passes the code and msg on to the view
                            // without checking them, unlike loadBills.
                            view.showError(code, msg);
                        }
                    });
        }
    }

}

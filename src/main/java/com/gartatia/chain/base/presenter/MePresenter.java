/*
 * Drives the "me" screen. Each tap handled in onClick records an analytics event, then posts an
 * add-fragment or login notification, starts an activity, or calls the backend. Login state here
 * comes from the stored user id preference rather than the user object the base class checks. One
 * request asks the gateway to create a wallet and opens the returned URL in a WebActivity; the
 * other checks for a newer app version and shows an update dialog. detachView clears the fragment,
 * and the wallet callbacks then return early.
 */
package com.gartatia.chain.base.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;
import com.gartatia.chain.base.callback.DialogCallback;
import com.gartatia.chain.base.dialog.NotifyDialog;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.util.AnalyticsUtils;
import com.gartatia.chain.common.util.AppInfo;
import com.gartatia.chain.common.util.AppSession;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.CheckVersionUtils;
import com.gartatia.chain.common.util.DialogUtils;
import com.gartatia.chain.common.util.FastClickChecker;
import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.ResourceUtils;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.home.MeFragment;
import com.gartatia.chain.model.HomeData;
import com.gartatia.chain.model.User;
import com.gartatia.chain.event.Notification;
import com.gartatia.chain.other.EmptyFragment;
import com.gartatia.chain.other.MoreAboutAppFragment;
import com.gartatia.chain.other.MoreFeedBackFragment;
import com.gartatia.chain.other.MoreInfoFragment;
import com.gartatia.chain.other.safe.SafeActivity;
import com.gartatia.chain.web.WebActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的页面 Presenter
 */
public class MePresenter extends BasePresenter {

    private String account = "";
    /**
     * Kept apart from the base activity field, so it stays set after detachView for the request
     * callbacks and the update dialog.
     */
    private Activity hostActivity;
    /**
     * Cleared by detachView; the wallet callbacks check it for null before touching the screen.
     */
    private MeFragment fragment;

    public MePresenter(Activity activity, MeFragment fragment) {

        super(activity);

        this.hostActivity = activity;
        this.fragment = fragment;
    }

    @Override
    public void detachView() {

        super.detachView();
        fragment = null;
    }

    @Override
    public boolean isLoggedIn() {

        // Logged in means a non-empty stored user id, the same preference key UserLoader checks
        // before it loads anything.
        return !(AppUtils.isEmptyString((String) AppUtils.getPreference(activity,
                "s_xyb51_id", "")));
    }

    public String getAccount() {

        return account;
    }

    public int getAccountVisibility() {

        // Read through data binding: account details show only when logged in and are removed from
        // the layout otherwise; logout calls notifyChange so this is read again.
        return isLoggedIn() ? View.VISIBLE : View.GONE;
    }

    public static void loadAvatar(final CircleImageView avatar, String imgUrl) {

        // An empty URL shows the default header image. Otherwise the image loads asynchronously
        // and is set only on success, so on failure or cancel the current image stays.
        if (AppUtils.isEmptyString(imgUrl)) {
            avatar.setImageResource(R.drawable.ab_img_mine_header);
        } else {
            ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    avatar.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }
    }

    public static void showAccount(TextView account, boolean login) {
        // Logged in shows the stored account with its background cleared; logged out shows the
        // login prompt on the login background.
        if (login) {
            account.setBackgroundResource(0);
            String user = (String) AppUtils.getPreference(ApplicationLike.context,
                    "s account", "");
            try {
                // 11位账号中间部分打码显示
                if (!AppUtils.isEmptyString(user) && user.length() == 11) {
                    // Keeps the first three and last three digits, for example 12345678901 becomes
                    // 123*****901.
                    user = user.substring(0, 3) + "*****" + user.substring(8, 11);
                }
            } catch (Exception e) {
            }
            // Values that are not exactly 11 characters long, the empty string included, are shown
            // unmasked.
            account.setText("账户信息： " + user);
        } else {
            account.setText(R.string.user_center_fragment_login);
            account.setBackgroundResource(R.drawable.xyb_bg_login_me);
        }
    }

    public void onClick(View v) {

        // Dispatches on the tapped view's id; every branch except logout records its analytics
        // event before any login check.
        switch (v.getId()) {

            // 登陆区
            case R.id.user_center_fragment_login:

                AnalyticsUtils.onEvent(activity, "login");
                // Only acts when logged out; a tap while logged in records the event and nothing
                // more.
                if (!isLoggedIn()) {

                    navigateToLogin(null);
                }
                break;

            // 资金区
            case R.id.user_center_fragment_money:

                AnalyticsUtils.onEvent(activity, "user_center_money");
                if (isLoggedIn()) {
                    // Needs both the stored id and the user object; if the user object is missing,
                    // the tap silently does nothing.
                    User user = UserManager.getInstance().getUser();
                    if (user != null) {
                        // Request body has the form {"method": "wallet.create", "data":
                        // {"masterId": user id}}.
                        JSONObject param = new JSONObject();
                        JSONObject object = new JSONObject();
                        try {
                            object.put("masterId", user.getId());
                            param.put("data", object);
                            param.put("method", "wallet.create");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Tagged with the method name, which OkGo can use to find or cancel this
                        // request.
                        HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/gateway"), "ad")
                                .tag("wallet.create")
                                .upString(param.toString(), com.lzy.okgo.model.HttpParams.MEDIA_TYPE_JSON)
                                .execute(new com.lzy.okgo.callback.StringCallback() {
                                    @Override
                                    public void onSuccess(String s) {

                                        // Screen already detached, so the response is dropped.
                                        if (fragment == null) return;
                                        try {
                                            fragment.hideProgress();
                                            // A null object, a missing result or an empty result
                                            // string all end in the same error toast; a result
                                            // that is not a string primitive, or a body that is
                                            // not valid JSON, throws and is caught into that toast
                                            // too.
                                            JsonObject object = GsonUtils.getGson().fromJson(s, JsonObject.class);
                                            if (object == null) {
                                                AppUtils.showShortToast("系统异常，请重新登录！");
                                            } else {
                                                JsonElement element = object.get("result");
                                                if (element == null) {
                                                    AppUtils.showShortToast("系统异常，请重新登录！");
                                                } else {
                                                    String route = element.getAsString();
                                                    if (AppUtils.isEmptyString(route)) {
                                                        AppUtils.showShortToast("系统异常，请重新登录！");
                                                    } else {
                                                        Intent intent = new Intent();
                                                        intent.setClass(hostActivity, WebActivity.class);
                                                        intent.putExtra("url", route);
                                                        // Started from the fragment, with the host activity
                                                        // as the intent's context.
                                                        fragment.startActivity(intent);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            AppUtils.showShortToast("系统异常，请重新登录！");
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e, String code, String message) {

                                        // Same detach guard as onSuccess; errors go to the
                                        // fragment's error display.
                                        if (fragment == null) return;
                                        fragment.hideProgress();
                                        fragment.showError(code, message);
                                    }
                                });
                    }
                } else {

                    navigateToLogin(null);
                }
                break;

            // 资产
            case R.id.user_center_fragment_assets:

                AnalyticsUtils.onEvent(activity, "user_center_assets");
                // Assets, identity and disclaimer all open the same EmptyFragment, with no login
                // check.
                navigator.post(new Notification("add fragment", new EmptyFragment()));
                break;

            // 身份验证
            case R.id.user_center_fragment_identify:

                AnalyticsUtils.onEvent(activity, "user_center_identify");
                navigator.post(new Notification("add fragment", new EmptyFragment()));
                break;

            // 意见反馈
            case R.id.user_center_fragment_feedback:

                AnalyticsUtils.onEvent(activity, "Feedback");
                if (isLoggedIn()) {

                    // Feedback needs a logged-in user; otherwise the login screen is requested.
                    navigator.post(new Notification("add fragment", new MoreFeedBackFragment()));
                } else {

                    navigateToLogin(null);
                }
                break;

            // 安全设置
            case R.id.user_center_fragment_safe:

                AnalyticsUtils.onEvent(activity, "security");
                if (isLoggedIn()) {

                    Intent intent = new Intent();
                    intent.setClass(activity, SafeActivity.class);
                    // Launched through the fragment's activity with request code 0, so the result
                    // comes back to that activity's onActivityResult.
                    fragment.getActivity().startActivityForResult(intent, 0);
                } else {

                    navigateToLogin(null);
                }
                break;

            // 更多[操作列表]
            case R.id.user_center_fragment_more:

                AnalyticsUtils.onEvent(activity, "more");
                // More and About open without any login check.
                navigator.post(new Notification("add fragment", new MoreInfoFragment()));
                break;

            // 法律声明
            case R.id.user_center_fragment_disclaimer:

                AnalyticsUtils.onEvent(activity, "disclaimer");
                navigator.post(new Notification("add fragment", new EmptyFragment()));
                break;

            // 关于我们
            case R.id.user_center_fragment_about:

                AnalyticsUtils.onEvent(activity, "about");
                navigator.post(new Notification("add fragment", new MoreAboutAppFragment()));
                break;

            // 版本信息[更新检查]
            case R.id.user_center_fragment_version_info:

                AnalyticsUtils.onEvent(activity, "version_info");
                // The loading dialog is shown before the request and hidden in both callbacks.
                showLoading();

                // Request body has the form {"method": "version.upgrade", "data": {"appVersion":
                // current version name}}.
                JSONObject param = new JSONObject();
                JSONObject object = new JSONObject();
                try {
                    object.put("appVersion", AppInfo.getVersionName());
                    param.put("data", object);
                    param.put("method", "version.upgrade");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/user"), "YOUR_APP_ID")
                        .tag("version.upgrade")
                        .upString(param.toString(), com.lzy.okgo.model.HttpParams.MEDIA_TYPE_JSON)
                        .execute(new com.lzy.okgo.callback.StringCallback() {
                            @Override
                            public void onSuccess(String s) {
                                hideLoading();
                                HomeData data = GsonUtils.getGson().fromJson(s, HomeData.class);
                                if(data != null && data.getData() != null) {
                                    // Only data that reports no new version gives the no-update
                                    // toast, with the session key formatted in; null data falls
                                    // through to showUpdateDialog, whose guard then shows nothing.
                                    if(!data.getData().hasNewVersion()) {
                                        AppUtils.showLongToast(hostActivity, ResourceUtils.getFormattedString(R.string.xyb_download_no_new_version, AppSession.getSessionKey()));
                                    } else {
                                        showUpdateDialog(data);
                                    }
                                } else {
                                    showUpdateDialog(data);
                                }
                            }

                            @Override
                            public void onError(Exception e, String code, String message) {

                                // An error only closes the loading dialog; no message is shown.
                                hideLoading();
                            }
                        });
                break;
            // 注销
            case R.id.user_center_fragment_login_out:

                // Ignored when FastClickChecker reports a rapid click.
                if (!FastClickChecker.isRapidClick()) {

                    AnalyticsUtils.onEvent(activity, "logout");
                    DialogUtils.showConfirmDialog(activity,
                            ResourceUtils.getString(R.string.xyb_error),
                            ResourceUtils.getString(R.string.user_center_fragment_login_out_message_message),
                            ResourceUtils.getString(R.string.xyb_cancel),
                            ResourceUtils.getString(R.string.xyb_ok),
                            new DialogCallback() {

                                @Override
                                public void onConfirm() {

                                    logout();
                                    // After user data is cleared, the productId common header is
                                    // set to -1 for later requests.
                                    HttpClientHelper.addCommonHeader("productId", "-1");
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
                break;
        }
    }

    /**
     * 退出
     */
    private void logout() {

        // Does nothing once detachView has cleared the activity.
        if (activity != null) {

            AppUtils.clearUserData(activity);
            // notifyChange makes data binding read every bound getter again, so account visibility
            // and text switch to logged out.
            notifyChange();
        }
    }

    public void showUpdateDialog(final HomeData data) {

        // Needs the host activity and the version data; if any of them is missing, no dialog
        // appears.
        if (hostActivity == null || data == null || data.getData() == null) {
            return;
        }
        String title = "最新版本" + data.getData().getVersionName();
        if (AppUtils.isEmptyString(title)) {
            title = ResourceUtils.getString(R.string.more_version_check_title);
        }
        String message = data.getData().getDescription();
        // An empty description falls back to the download-failed text string.
        if (AppUtils.isEmptyString(message)) {
            message = ResourceUtils.getString(R.string.more_version_check_download_failed);
        }
        NotifyDialog dialog = new NotifyDialog(hostActivity, new DialogCallback() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {

                // Confirm starts a download from the URL in the version data; cancel does nothing.
                CheckVersionUtils.startDownload(data.getData().getDownloadUrl());
            }
        });
        // The dialog is shown first and filled in afterwards, so the setters below run on a dialog
        // that is already visible.
        dialog.show();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIconResource(R.drawable.ab_img_update);
        dialog.setMainButtonText(ResourceUtils.getString(R.string.xyb_version_update_immediately));
    }
}

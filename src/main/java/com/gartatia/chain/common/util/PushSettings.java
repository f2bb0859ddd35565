/*
 * Picks the active push provider and registers its device token with the server. The provider
 * checks are fixed, Xiaomi on and Umeng and Huawei off, so uploadToken runs neither of its
 * branches and uploadDeviceToken only reads a token when its type matches an active provider. With
 * a login token saved, a non-empty device token is posted and "have_set_push" then blocks repeats;
 * without one and with Huawei active, a date tag is set instead. unregisterPush clears stored
 * tokens and turns Huawei messages off.
 */
package com.gartatia.chain.common.util;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.common.config.UrlBuilder;
import com.huawei.android.pushagent.PushManager;
import com.lzy.okgo.callback.StringCallback;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushSettings {

    private static int pushType = 0;

    /**
     * Kept only in memory, so it is false again after the process restarts.
     */
    private static boolean aliasSet = false;

    public static boolean isXiaomiPush() {
        return true;
    }

    public static boolean isUmengPush() {
        return false;
    }

    public static boolean isHuaweiPush() {
        return false;
    }

    public static void uploadToken(boolean isClickNotice) {
        if (isUmengPush()) {
            // The scene strings go unchanged as the second argument of HttpClientHelper.post, with
            // different ones for click and non-click cases.
            uploadDeviceToken(1, isClickNotice ? "20081023021126100" : "20081023021326100");
        } else if (isHuaweiPush()) {
            uploadDeviceToken(2, isClickNotice ? "20081023021226100" : "20081023021426100");
        }
    }

    /**
     * type=1是友盟，2是华为
     */
    public static void uploadDeviceToken(final int type, final String scene) {
        final PreferencesHelper pushPreferencesHelper = new PreferencesHelper(ApplicationLike.context);
        String token = "";
        // Type and active provider must agree; otherwise token stays "" and nothing is posted.
        if (type == 1 && isUmengPush()) {
            token = pushPreferencesHelper.getString("umeng_token");
        } else if (type == 2 && isHuaweiPush()) {
            token = pushPreferencesHelper.getString("huawei_token");
        }
        String s_xyb51_token = (String) AppUtils.getPreference(ApplicationLike.context, "s_xyb51_token", "");
        // A saved s_xyb51_token selects the branch that posts the device token.
        if (!AppUtils.isEmptyString(s_xyb51_token)) {
            boolean have_set_push = (boolean) AppUtils.getPreference(ApplicationLike.context, "have_set_push", false);
            // After one successful upload have_set_push is true, so later calls post nothing.
            if (!AppUtils.isEmptyString(token) && !have_set_push) {
                RequestParams params = new RequestParams();
                params.putStringParam("deviceToken", token);
                params.putIntParam("type", type);
                HttpClientHelper.post(UrlBuilder.buildUrl("/api/v1/aa1"), scene)
                        .params(params.getStringParams(), new boolean[0]).execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        AppUtils.putPreference(ApplicationLike.context, "have_set_push", true);
                        String date = (String) AppUtils.getPreference(ApplicationLike.context, "umeng_huawei_push_tag", "");
                        Logger.logDebugWithTag("testpush", " PUSH_DEVICE_TOKEN_SET---onSuccess--"
                                + response + " date=" + date);
                        //先删除老的标签
                        if (!date.equals("") && type == 2 && isHuaweiPush()) {
                            try {
                                Logger.logDebugWithTag("testpush", " HUAWEI--PushManager.deleteTags---date=" + date);


                                List<String> tags = new ArrayList<String>();
                                // deleteTags takes tag keys; "tag" is the same key setTags uses
                                // below.
                                tags.add("tag");

                                PushManager.deleteTags(ApplicationLike.context, tags);
                                AppUtils.removePreference(ApplicationLike.context, "umeng_huawei_push_tag");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.logDebugWithTag("testpush", "ddddd---Exception= " + e.toString());
                            }
                        }

                    }

                    @Override
                    public void onError(Exception e, String errorCode, String errorMessage) {
                        Logger.logDebugWithTag("testpush", " PUSH_DEVICE_TOKEN_SET---errorMessage--" + errorMessage);

                    }
                });
            }
        } else {
            if (type == 2 && isHuaweiPush()) {
                try {
                    String date = (String) AppUtils.getPreference(ApplicationLike.context, "umeng_huawei_push_tag", "");

                    // Reuses the saved date, else formats today as yyyyMMdd, so the tag value
                    // stays the same across calls until an upload deletes it.
                    if (date.equals(""))
                        date = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    Logger.logDebugWithTag("testpush", " PushManager.setTags---date=" + date);
                    Map<String, String> setTags = new HashMap<String, String>();
                    setTags.put("tag", date);
                    // 设置标签
                    PushManager.setTags(ApplicationLike.context, setTags);
                    // If setTags throws, this line is skipped and the date is not saved.
                    AppUtils.putPreference(ApplicationLike.context, "umeng_huawei_push_tag", date);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 推送别名是否已设置（登录、注册成功时读写）
     */
    public static boolean isAliasSet() {
        return aliasSet;
    }

    public static void setAliasSet(boolean aliasSet) {
        PushSettings.aliasSet = aliasSet;
    }

    public static void unregisterPush() {
        PreferencesHelper pushPreferencesHelper = new PreferencesHelper(ApplicationLike.context);
        // Both tokens are blanked, so uploadDeviceToken then finds an empty token and posts
        // nothing.
        pushPreferencesHelper.putString("huawei_token", "");
        pushPreferencesHelper.putString("umeng_token", "");

        com.huawei.android.pushagent.api.PushManager.enableReceiveNormalMsg(ApplicationLike.context, false);

        // MiPush is registered and enabled only in the main process.
        if (AppInfo.isMainProcess()) {
            MiPushClient.registerPush(ApplicationLike.context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            MiPushClient.enablePush(ApplicationLike.context);
        }
    }
}

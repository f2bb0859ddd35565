package com.gartatia.chain;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.gartatia.chain.base.BaseActivity;
import com.gartatia.chain.base.dialog.PriorityDialog;
import com.gartatia.chain.common.http.response.CodeResponse;
import com.gartatia.chain.common.http.response.ResponseCallback;
import com.gartatia.chain.common.http.request.push.PushSubmitRequest;
import com.gartatia.chain.common.util.ApiConfig;
import com.gartatia.chain.common.util.AppInfo;
import com.gartatia.chain.common.util.Logger;
import com.gartatia.chain.common.util.AppSession;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.DeviceIdUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.PushSettings;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.message.entity.PushMessage;
import com.gartatia.chain.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Tinker delegate holding the app-wide state: context, push handler, top activity and dialog
 * queues. All fields are static and shared by every screen.
 */
public class ApplicationLike extends DefaultApplicationLike {
    public static final String TAG = "Tinker.ApplicationLike";
    public static Context context;
    // 用于处理push信息
    private static PushHandler sHandler = null;
    // 前台Activity
    private static BaseActivity sTopActivity = null;
    public static PushMessage launchMessage = null;
    private static boolean isForeground = false;
    private static boolean isForegroundForApp = false;
    public static boolean isFirstToHome = true;
    public static Hashtable<PriorityDialog,Integer> dialogMap = new Hashtable<>();
    public static List<PriorityDialog> cacheDialog = new ArrayList<>();
    public static boolean needRefreshHome = false;

    public ApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    private Application application;

    @Override
    public void onCreate() {
        // Runs after onBaseContextAttached, so the static context is already set for initUser and
        // JPush below.
        super.onCreate();
        // 获取当前Application
        application = getApplication();
        Logger.setEnabled(false);
        // 初始化用户设置
        initUser();
        // 注册Push的Handler
        if (sHandler == null) {
            // Created on the main thread in onCreate, so the handler is bound to the main looper
            // and push callbacks run on the UI thread.
            sHandler = new PushHandler(application.getApplicationContext());
        }
        JPushInterface.setDebugMode(true);
        JPushInterface.init(context);

        TCAgent.LOG_ON = false;
        TCAgent.init(getApplication());
        TCAgent.setReportUncaughtExceptions(false);
        TalkingDataAppCpa.init(getApplication(),"YOUR_TALKINGDATA_APP_ID",AppInfo.getChannelId());
        // 设置环境变量
        setupEnvironment();
        // api相关设置
        setupApiSetting();
        setImageLoader();
        // HTTP is set up last, after ApiConfig and the server settings it may read.
        HttpClientHelper.initHttp(application, false);
    }

    public static void reInitPush(Context context) {
        PushSettings.unregisterPush();
    }

    @TargetApi(14)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex must be installed before Tinker, or patched classes in secondary dex files
        // cannot be found.
        MultiDex.install(base);
        // 在MultiDex之后安装Tinker
        Beta.installTinker(this);
        // Set here because this runs before onCreate; code that reads ApplicationLike.context
        // during startup relies on it being non-null.
        context = base;
    }

    @TargetApi(14)
    public void registerActivityLifecycleCallback(
            Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    public static boolean isForeground() {
        return isForeground;
    }

    public static void setForeground(boolean isForeground) {
        ApplicationLike.isForeground = isForeground;
    }

    public static boolean isForegroundForApp() {
        return isForegroundForApp;
    }

    public static void setIsForegroundForApp(boolean isForegroundForApp) {
        ApplicationLike.isForegroundForApp = isForegroundForApp;
    }

    /**
     * 设置环境变量
     */
    private void setupEnvironment() {
        // Ports are stored as strings in resources; Integer.valueOf throws if a port string is not
        // numeric, aborting startup.
        // A host chosen in MoreInfoFragment's developer switch (prefs "debug_dev_*") is read back here.
        AppSession.initPrimaryConfig((String) AppUtils.getPreference(application, "debug_dev_scheme", application.getString(R.string.dev_schema)),
                (String) AppUtils.getPreference(application, "debug_dev_host", application.getString(R.string.dev_host)),
                (Integer) AppUtils.getPreference(application, "debug_dev_port", Integer.valueOf(application.getString(R.string.dev_port))),
                (String) AppUtils.getPreference(application, "debug_dev_path", application.getString(R.string.dev_path)));
        // 设置静态资源
        AppSession.initSecondaryConfig(application.getString(R.string.html_schema),
                application.getString(R.string.html_host),
                Integer.valueOf(application.getString(R.string.html_port)),
                application.getString(R.string.html_path));
        // 版本号
        AppSession.setSessionKey(AppInfo.getVersionName());
        AppSession.setSessionValue(DeviceIdUtils.getDeviceId(application));
    }

    /**
     * 初始化ImageLoader
     */
    private void setImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .build();

        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(
                        application.getApplicationContext())
                        .defaultDisplayImageOptions(defaultOptions)
                        .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * api相关设置
     */
    private void setupApiSetting() {
        ApiConfig.init(application);
    }

    // 设置前台的Activity，用于处理push推送
    public static void setTopActivity(BaseActivity activity) {
        sTopActivity = activity;
    }

    // 获得当前push handler
    public static PushHandler getHandler() {
        return sHandler;
    }

    /**
     * 处理push信息
     */
    public static class PushHandler extends Handler {
        private Context context;

        public PushHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                if(msg.what== 1) {
                    Logger.logDebugWithTag("testpush","handleMessage---0x0000001");
                    // With no foreground activity, the message is kept in launchMessage for the
                    // launched app to pick up.
                    if (sTopActivity == null) {
                        Logger.logDebugWithTag("testpush","handleMessage---0x0000001----aaa");
                        launchMessage = (PushMessage) msg.obj;
                        AppInfo.launchApp();
                    } else if (sTopActivity != null) {
                        Logger.logDebugWithTag("testpush","handleMessage---0x0000001---bbb");
                        sTopActivity.handlePushMessage((PushMessage) msg.obj);
                    }
                }else if(msg.what== 2){
                    // The id is submitted only when a login token is stored; otherwise the message
                    // is dropped.
                    String token = (String) AppUtils.getPreference(context, "s_xyb51_token", "");
                    String content = msg.obj.toString();
                    if(!AppUtils.isEmptyString(token)) {
                        PushSubmitRequest request = new PushSubmitRequest(token, content);
                        // 提交到服务端
                        request.setCallback(new ResponseCallback<CodeResponse>() {

                            @Override
                            public void onFailure(String statusCode, String error) {

                            }

                            @Override
                            public void onSuccess(CodeResponse response) {

                            }
                        });
                    }
                }else if (sTopActivity != null) {
                    Logger.logDebugWithTag("testpush","handleMessage--msg.obj="+msg.obj);
                    PushMessage pushMessage = (PushMessage) msg.obj;
                    // 有前台的activity时，更新消息数
                    sTopActivity.onMsgCountPush(pushMessage);
                }
            } catch (Exception e) {
                Logger.logDebugWithTag("testpush","handleMessage---Exception=");
            }
        }
    }

    private void initRiskManage() {
    }

    private void initUser() {
        User user = new User();
        user.setToken(AppUtils.getToken(ApplicationLike.context));
        user.setUserId(AppUtils.getUserId(ApplicationLike.context));
        user.setAccount(AppUtils.getAccount());
        user.setHasWallet(AppUtils.hasWallet(ApplicationLike.context));
        // An empty token means logged out, so the session holds no user rather than one with blank
        // fields.
        if(AppUtils.isEmptyString(user.getToken())){
            UserManager.getInstance().setUser(null);
        }else {
            UserManager.getInstance().setUser(user);
        }
    }
}

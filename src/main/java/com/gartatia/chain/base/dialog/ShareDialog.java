/*
 * A share sheet anchored to the bottom of the screen. onCreate reads a source value from the
 * arguments, and onCreateView styles the window and wires five buttons. onClick sends the four
 * platform buttons to share, or to onShareWithoutInfo when no content is set; the fifth button
 * copies the link to the clipboard. share checks the content, records analytics, and hands off to
 * ShareHelper with this dialog as the PlatformActionListener. Each of the three result callbacks
 * builds a Message, posts it back to this class for a toast, forwards it to the optional
 * ShareCallback, and reports a per-platform result label.
 */
package com.gartatia.chain.base.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.gartatia.chain.R;
import com.gartatia.chain.common.util.AnalyticsUtils;
import com.gartatia.chain.common.util.Logger;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.model.ShareModel;
import com.gartatia.chain.share.ShareHelper;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

/**
 * 分享弹框，包含wechat、qq、moments、qzone和复制链接5个入口。
 * 分享前需要先调用{@linkplain #setShareContent}方法设置参数。
 */
public class ShareDialog extends DialogFragment implements Handler.Callback, View.OnClickListener,
        PlatformActionListener {

    private static final String TAG = ShareDialog.class.getSimpleName();

    private View rootView;
    private Dialog dialog;
    private TextView wechatView;
    private TextView qqView;
    private TextView momentsView;
    private TextView qzoneView;
    private TextView linkView;

    /**
     * Holds the type from the most recent share call, even when validation fails, and echoes it to
     * ShareCallback. The codes follow share's switch: 1 shareToWechat, 2 shareToWechatMoments, 3
     * shareViaQq, 4 shareViaQzone, 5 shareViaSinaWeibo, 6 shareViaSms.
     */
    private int shareType;
    /**
     * Prefix for every analytics label. If it is left unset, string concatenation makes each label
     * start with "null".
     */
    public String statisticsPrefix;
    /**
     * Read in onCreate from the argument key source_bundle, defaulting to 0 when there are no
     * arguments or the key is absent.
     */
    private int source;
    private ShareCallback callback;
    private ShareModel.ShareContent shareInfo;
    /**
     * Starts empty, so the copy-link button copies nothing until setLink supplies text.
     */
    private String link = "";


    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Without content, onClick calls onShareWithoutInfo instead of share, and calling share
     * directly does nothing at all.
     */
    public void setShareContent(ShareModel.ShareContent shareInfo) {
        this.shareInfo = shareInfo;
    }


    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            source = bundle.getInt("source_bundle", 0);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {


        dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        rootView = inflater.inflate(R.layout.dd_dialog_share_layout, container);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度铺满
        wl.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        window.setAttributes(wl);
        initViews();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });

        return rootView;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any exception, such as the NullPointerException thrown when getActivity returns null, is
        // caught and ignored, so onStart never fails here.
        try {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

            getDialog().getWindow().setLayout(outMetrics.widthPixels, getDialog()
                    .getWindow()
                    .getAttributes().height);

            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        } catch (Exception ignored) {

        }


    }


    private void initViews() {
        wechatView = (TextView) rootView.findViewById(R.id.share_wechat_iv);
        wechatView.setOnClickListener(this);
        qqView = (TextView) rootView.findViewById(R.id.share_qq_iv);
        qqView.setOnClickListener(this);
        momentsView = (TextView) rootView.findViewById(R.id.share_moments_iv);
        momentsView.setOnClickListener(this);
        qzoneView = (TextView) rootView.findViewById(R.id.share_qzone_iv);
        qzoneView.setOnClickListener(this);
        linkView = (TextView) rootView.findViewById(R.id.share_link_iv);
        linkView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The launcher icon is decoded on every click, including the copy-link click, and stored
        // in the static ShareHelper.shareIcon before the button is identified.
        ShareHelper.shareIcon = BitmapFactory.decodeResource(getActivity().getResources(), R
                .mipmap.ic_launcher);
        switch (v.getId()) {
            // Each platform button passes one code both to share and to the no-content hook:
            // moments 2, qzone 4, wechat 1, qq 3.
            case R.id.share_moments_iv:

                if (shareInfo != null) {
                    share(2);
                } else {
                    onShareWithoutInfo(2, TAG);
                }
                break;
            case R.id.share_qzone_iv:

                if (shareInfo != null) {
                    share(4);
                } else onShareWithoutInfo(4, TAG);
                break;
            case R.id.share_wechat_iv:
                if (shareInfo != null) {
                    share(1);
                } else onShareWithoutInfo(1, TAG);
                break;
            case R.id.share_qq_iv:
                if (shareInfo != null) {
                    share(3);
                } else {
                    onShareWithoutInfo(3, TAG);
                }
                break;
            case R.id.share_link_iv:
                // A null or empty link skips the copy and the toast, but the two analytics events
                // below still fire whenever the activity exists.
                if (!TextUtils.isEmpty(link)) {
                    ClipboardManager clipboardManager = (ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(link);
                    AppUtils.showShortToast(getActivity(), R.string.invite_copy_success_text);
                }
                if (getActivity() != null) {
                    AnalyticsUtils.onEvent(getActivity(), "share_copy_link");
                    AnalyticsUtils.recordEventWithLabel(getActivity(),
                            "i_xyb51_statistics", statisticsPrefix + "-w_5");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 没有设置分享内容时，点击分享入口会调用该方法。
     */
    public void onShareWithoutInfo(int shareType, String tag) {
    }

    /**
     * Each method receives the same Message that was posted through UIHandler, together with the
     * shareType saved by the last share call.
     */
    public interface ShareCallback {

        void onSuccess(Message msg, int shareType);

        void onFailure(Message msg, int shareType);

        void onCancel(Message msg, int shareType);
    }


    /**
     * Content is accepted only when its image URL, title and content are all non-empty; otherwise
     * a data-error toast is shown. Example: share(2) with full content logs share_wechat_friends
     * and the label prefix-w_4, then calls shareToWechatMoments.
     */
    public void share(int shareType) {
        this.shareType = shareType;
        if (shareInfo != null) {
            Logger.logDebug("share_info:" + shareInfo.toString());
            if (shareInfo != null
                    && !AppUtils.isEmptyString(shareInfo.getImageUrl())
                    && !AppUtils.isEmptyString(shareInfo.getTitle())
                    && !AppUtils.isEmptyString(shareInfo.getContent())) {

                // Types 1 and 2 log a plain event as well as the labeled one. Types 3 and 4 log
                // only the label, types 5 and 6 log nothing, and any other value falls through
                // without sharing.
                switch (shareType) {
                    case 1:
                        if (getActivity() != null) {
                            AnalyticsUtils.onEvent(getActivity(), "share_wechat_chat");
                            AnalyticsUtils.recordEventWithLabel(getActivity(),
                                    "i_xyb51_statistics", statisticsPrefix + "-w_3");
                        }
                        ShareHelper.shareToWechat(getActivity(), shareInfo, this);
                        break;
                    case 2:
                        if (getActivity() != null) {
                            AnalyticsUtils.onEvent(getActivity(), "share_wechat_friends");
                            AnalyticsUtils.recordEventWithLabel(getActivity(),
                                    "i_xyb51_statistics", statisticsPrefix + "-w_4");
                        }
                        ShareHelper.shareToWechatMoments(getActivity(), shareInfo, this);
                        break;
                    case 4:
                        if (getActivity() != null) {
                            AnalyticsUtils.recordEventWithLabel(getActivity(),
                                    "i_xyb51_statistics", statisticsPrefix + "-w_2");
                        }
                        ShareHelper.shareViaQzone(getActivity(), shareInfo, this);
                        break;
                    case 3:
                        if (getActivity() != null) {
                            AnalyticsUtils.recordEventWithLabel(getActivity(),
                                    "i_xyb51_statistics", statisticsPrefix + "-w_1");
                        }
                        ShareHelper.shareViaQq(getActivity(), shareInfo, this);
                        break;
                    case 5:
                        ShareHelper.shareViaSinaWeibo(getActivity(), shareInfo, this);
                        break;
                    case 6:
                        ShareHelper.shareViaSms(getActivity(), shareInfo, this);
                        break;
                    default:

                        break;
                }

            } else {
                AppUtils.showShortToast(getActivity(), R.string.data_error_text);
            }


        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        Message msg = new Message();
        // what is 2 in all three callbacks. arg1 carries the outcome (1 complete, 2 error, 3
        // cancel), arg2 the platform action, and obj the platform, or the Throwable on error.
        msg.what = 2;
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        // The message is posted with this dialog as the Handler.Callback, so handleMessage picks
        // the toast from arg1.
        UIHandler.sendMessage(msg, this);
        if (callback != null) {
            callback.onSuccess(msg, shareType);
        }
        // The success suffix is r_1, with r_2 on error and r_3 on cancel, appended to the
        // platform's w_ code. For example, a completed QQ share records prefix-w_1-r_1.
        if (platform != null && platform.getDb() != null) {
            reportResult(platform.getDb().getPlatformNname(), "-r_1");
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);
        if (callback != null) {
            callback.onFailure(msg, shareType);
        }
        if (platform != null && platform.getDb() != null) {
            reportResult(platform.getDb().getPlatformNname(), "-r_2");
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
        if (callback != null) {
            callback.onCancel(msg, shareType);
        }
        if (platform != null && platform.getDb() != null) {
            reportResult(platform.getDb().getPlatformNname(), "-r_3");
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        // arg1 picks the toast: 1 completed, 2 failed, 3 canceled, and 0 a fixed message saying
        // the client is not installed.
        switch (msg.arg1) {
            case 1:

                AppUtils.showShortToast(getActivity(), R.string.ssdk_oks_share_completed);
                System.out.println("分享回调成功------------");
                break;
            case 2:
                AppUtils.showShortToast(getActivity(), R.string.ssdk_oks_share_failed);
                break;
            case 3:
                AppUtils.showShortToast(getActivity(), R.string.ssdk_oks_share_canceled);
                break;
            case 0:
                AppUtils.showShortToast(getActivity(), "客户端未安装");
                System.out.println("客户端未安装------------");
                break;
            default:
                break;

        }
        // Returning false tells the owning Handler, under the Handler.Callback contract, that the
        // message was not fully handled, so its own handleMessage also runs.
        return false;
    }

    /**
     * Maps the platform name to the same w_ code that share used: Wechat w_3, WechatMoments w_4,
     * QQ w_1, QZone w_2. A null name or any other platform records nothing.
     */
    private void reportResult(String platName, String suffix) {
        if (platName != null) {
            if (platName.equals(Wechat.NAME)) {
                AnalyticsUtils.recordEventWithLabel(getActivity(), "i_xyb51_statistics",
                        statisticsPrefix + "-w_3" + suffix);
            } else if (platName.equals(WechatMoments.NAME)) {
                AnalyticsUtils.recordEventWithLabel(getActivity(), "i_xyb51_statistics",
                        statisticsPrefix + "-w_4" + suffix);
            } else if (platName.equals(QQ.NAME)) {
                AnalyticsUtils.recordEventWithLabel(getActivity(), "i_xyb51_statistics",
                        statisticsPrefix + "-w_1" + suffix);
            } else if (platName.equals(QZone.NAME)) {
                AnalyticsUtils.recordEventWithLabel(getActivity(), "i_xyb51_statistics",
                        statisticsPrefix + "-w_2" + suffix);
            }
        }
    }


    @Override
    public void onDestroy() {
        // Cancels requests registered under this class's simple name before the fragment is torn
        // down.
        HttpClientHelper.cancelRequest(TAG);
        super.onDestroy();
    }
}

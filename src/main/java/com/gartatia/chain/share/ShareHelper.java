package com.gartatia.chain.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.gartatia.chain.model.ShareModel;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 分享: sends share content to a ShareSDK platform; the outcome goes to the listener.
 */
public class ShareHelper {

    /**
     * The picture shared along with the image url.
     */
    public static Bitmap shareIcon;

    public static void shareToWechat(Context context, ShareModel.ShareContent shareContent, PlatformActionListener listener) {
        share(Wechat.NAME, shareContent, listener);
    }

    public static void shareToWechatMoments(Context context, ShareModel.ShareContent shareContent, PlatformActionListener listener) {
        share(WechatMoments.NAME, shareContent, listener);
    }

    public static void shareViaQq(Context context, ShareModel.ShareContent shareContent, PlatformActionListener listener) {
        share(QQ.NAME, shareContent, listener);
    }

    public static void shareViaQzone(Context context, ShareModel.ShareContent shareContent, PlatformActionListener listener) {
        share(QZone.NAME, shareContent, listener);
    }

    public static void shareViaSinaWeibo(Context context, ShareModel.ShareContent shareContent, PlatformActionListener listener) {
        // These two platforms are named by string. The string must match the name ShareSDK
        // registers, or the lookup below finds a different platform or none.
        share("SinaWeibo", shareContent, listener);
    }

    public static void shareViaSms(Context context, ShareModel.ShareContent shareContent, PlatformActionListener listener) {
        share("ShortMessage", shareContent, listener);
    }

    private static void share(String platformName, ShareModel.ShareContent shareContent, PlatformActionListener listener) {
        // Every platform gets the same title, text, link, image url and bitmap, so content cannot
        // differ per platform here.
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(shareContent.getTitle());
        params.setText(shareContent.getContent());
        params.setUrl(shareContent.getLink());
        params.setImageUrl(shareContent.getImageUrl());
        // shareIcon is static and shared by every share, so whichever bitmap was last assigned
        // goes along with all of them.
        params.setImageData(shareIcon);
        Platform platform = ShareSDK.getPlatform(platformName);
        // The listener is set before share so that this share's outcome reaches it.
        platform.setPlatformActionListener(listener);
        platform.share(params);
    }
}

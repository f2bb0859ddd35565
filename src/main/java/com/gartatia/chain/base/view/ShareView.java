/*
 * Screen that receives ImageSaver's decoded bitmap with the share fields.
 */
package com.gartatia.chain.base.view;

import android.graphics.Bitmap;

/**
 * 分享接口
 */
public interface ShareView extends ExtendedView {

    void showShareImage(int type, String title, String content, Bitmap bmp, String extra);
}

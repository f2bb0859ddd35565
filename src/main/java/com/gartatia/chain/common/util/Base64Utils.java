package com.gartatia.chain.common.util;

import android.util.Base64;

public class Base64Utils {

    /**
     * 解码 Base64 字符串（如验证码图片）
     */
    public static byte[] decode(String str) {
        // Throws IllegalArgumentException when the input is not valid Base64.
        return Base64.decode(str, Base64.DEFAULT);
    }

    /**
     * 编码为 URL 安全、不换行的 Base64，可直接用作文件名
     */
    public static String encode(String str) {
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        return Base64.encodeToString(str.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}

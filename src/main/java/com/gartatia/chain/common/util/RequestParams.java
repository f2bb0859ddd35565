/*
 * Collects string and file request parameters in insertion-ordered maps that callers read directly
 * or through the getters, so parameters keep the order in which they were added.
 */
package com.gartatia.chain.common.util;

import android.text.TextUtils;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * 请求参数封装（普通参数、文件参数）
 */
public class RequestParams {
    public LinkedHashMap<String, String> stringParams;
    public LinkedHashMap<String, File> fileParams;

    public RequestParams() {
        initParams();
    }

    private void initParams() {
        stringParams = new LinkedHashMap<String, String>();
        fileParams = new LinkedHashMap<String, File>();
    }

    public LinkedHashMap<String, String> getStringParams() {
        return stringParams;
    }

    public LinkedHashMap<String, File> getFileParams() {
        return fileParams;
    }

    public void putStringParam(String key, String value,
                               boolean... override) {
        if (override != null && override.length > 0)
            putParam(key, value, override[0]);
        else
            putParam(key, value, true);
    }

    public void putIntParam(String key, int value,
                            boolean... override) {
        if (override != null && override.length > 0)
            putParam(key, String.valueOf(value), override[0]);
        else
            putParam(key, String.valueOf(value), true);
    }

    /**
     * Null keys or values are dropped. Because put already replaces a value, override only decides
     * position: with a=1, b=2, putStringParam("a", "3") removes and re-adds a, giving b=2, a=3,
     * while passing false gives a=3, b=2. An existing empty value is replaced in place either way.
     */
    private void putParam(String key, String value, boolean isOverride) {
        if (key != null && value != null) {
            if (!TextUtils.isEmpty(stringParams.get(key)) && isOverride)
                stringParams.remove(key);
            stringParams.put(key, value);
        }
    }
}

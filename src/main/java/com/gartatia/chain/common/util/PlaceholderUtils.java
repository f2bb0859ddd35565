/*
 * Returns an empty string whatever context is passed, including null.
 */
package com.gartatia.chain.common.util;

import android.content.Context;

public class PlaceholderUtils {
    private static final String TAG = PlaceholderUtils.class.getSimpleName();

    public static String getEmptyString(Context context) {
        return "";
    }
}

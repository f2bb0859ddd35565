/*
 * Static shortcuts that resolve strings, colors, string arrays and resource ids through
 * ApplicationLike.context, so that context must be set before any call and results follow its
 * configuration.
 */
package com.gartatia.chain.common.util;

import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.gartatia.chain.ApplicationLike;

public class ResourceUtils {

    public static String getString(@StringRes int id) {
        return ApplicationLike.context.getString(id);
    }

    public static String getFormattedString(@StringRes int id, Object... formatArgs) {
        // formatArgs fill the string's format placeholders; a resource "%1$s s" with "60" gives
        // "60 s".
        return ApplicationLike.context.getString(id, formatArgs);
    }


    public static int getColor(@ColorRes int id) {
        // ContextCompat uses the theme-aware color lookup where the platform supports it.
        return ContextCompat.getColor(ApplicationLike.context, id);
    }

    public static String[] getStringArray(@ArrayRes int id) {
        return ApplicationLike.context.getResources().getStringArray(id);
    }

    public static int getResourceId(String name, String defType, String defPackage) {
        // getIdentifier returns 0 when no resource with that name, type and package exists.
        return ApplicationLike.context.getResources().getIdentifier(name, defType, defPackage);
    }
}

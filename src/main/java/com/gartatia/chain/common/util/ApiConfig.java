/*
 * Opens the private SharedPreferences file "api_cache_setting" and an editor for it, held in a
 * single process-wide instance that init creates.
 */
package com.gartatia.chain.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ApiConfig {
    private static ApiConfig instance;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public static void init(Context context) {
        // Only the first call creates the instance; contexts passed to later calls are ignored.
        if(instance == null) instance = new ApiConfig(context);
    }

    private ApiConfig(Context context) {
        prefs = context.getSharedPreferences("api_cache_setting",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

}

/*
 * Holds the banner configuration parsed from a JSON file in the app's files directory, named after
 * ConfigType.banner. loadBannerCache reads and parses that file into a static field that
 * getBannerImages serves. If nothing usable is cached afterwards, it clears the matching
 * "sysconfig_" preference and deletes the file. With isUpdate true it also broadcasts the showHome
 * action after each read attempt on an existing file.
 */
package com.gartatia.chain.common.util;

import android.content.Context;
import android.content.Intent;

import com.gartatia.chain.common.entity.BannerImageEntity;
import com.gartatia.chain.common.entity.ImageEntity;
import com.gartatia.chain.model.ConfigType;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class BannerCache {
    /**
     * Shared by all callers and null until a load succeeds; a later failed load keeps the earlier
     * value.
     */
    private static BannerImageEntity cachedBanner;

    /**
     * Returns null, not an empty list, while nothing is cached.
     */
    public static List<ImageEntity> getBannerImages() {
        return cachedBanner != null ? cachedBanner.getBannerList() : null;
    }

    public static void loadBannerCache(Context context, Boolean isUpdate) {

        if (context != null) {
            File cacheDir = context.getFilesDir();
            File file = new File(cacheDir.getAbsolutePath() + File.separator + ConfigType.banner.name());

            // 直接取缓存的文件数据
            if (file.exists()) {

                FileInputStream inputStream = null;
                BufferedReader reader = null;
                try {
                    inputStream = new FileInputStream(file);
                    reader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuilder builder = new StringBuilder();
                    String line;
                    // readLine drops the line breaks, so the JSON is joined into one line, which
                    // does not change its meaning.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    String json = builder.toString();

                    cachedBanner = GsonUtils.getGson().fromJson(json, BannerImageEntity.class);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs in finally, so the broadcast goes out whether parsing succeeded or
                    // failed, but only when the file existed.
                    if (context != null && isUpdate) {
                        Intent sIntent = new Intent("com.gartatia.chain.main.showHome");
                        sIntent.putExtra("s update banner", isUpdate);
                        context.sendBroadcast(sIntent);
                    }
                }
            }

            // Reached when the file is missing, the JSON fails on a first load, or it parses to
            // null. Because an earlier successful value survives a failed parse, the file and
            // preference are then kept.
            if (cachedBanner == null) {
                AppUtils.removePreference(context, "sysconfig_" + ConfigType.banner.name());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
}

/*
 * Root and download directory paths on external storage, fixed at class load; both end in a
 * separator so file names append directly.
 */
package com.gartatia.chain.common.config;

import android.os.Environment;

import java.io.File;

public class StoragePaths {
    public static final String rootDir = Environment.getExternalStorageDirectory() + File.separator + "51xyb" + File.separator + "ezloan" + File.separator;
    public static final String downloadDir = rootDir + "download" + File.separator;
}

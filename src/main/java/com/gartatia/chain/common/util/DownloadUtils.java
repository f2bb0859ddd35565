/*
 * Downloads a URL to a file: openStream fetches the response body through HttpClientHelper, and
 * downloadFile hands that stream to FileUtils.writeStreamToFile, which writes and closes it.
 */
package com.gartatia.chain.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class DownloadUtils {

    /**
     * Logs the URL, uses a 15-second connect timeout, and returns null when the request throws
     * IOException.
     */
    private static InputStream openStream(String urlpath) {
        InputStream is = null;
        Logger.logInfo(urlpath);
        try {
            is = HttpClientHelper.get(urlpath).setConnectTimeout(TimeUnit.SECONDS.toMillis(15)).execute().body().byteStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * False when nothing was saved: no address, the download could not be opened, or writing failed.
     */
    public static boolean downloadFile(String filePath, String saveDir, String fileName) {
        if (AppUtils.isEmptyString(filePath) || "null".equals(filePath)) {
            return false;
        }
        InputStream is = openStream(filePath);


        if (is != null) {
            return FileUtils.writeStreamToFile(saveDir, fileName, is);
        }
        return false;
    }
}

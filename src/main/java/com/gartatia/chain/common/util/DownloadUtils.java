package com.gartatia.chain.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class DownloadUtils {

    private static InputStream openStream(String urlpath) {
        InputStream is = null;
        Logger.logInfo(urlpath);
        try {
            is = HttpClientHelper.postRequest(urlpath).setConnectTimeout(TimeUnit.SECONDS.toMillis(15)).execute().body().byteStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    public static void downloadFile(String filePath, String saveDir, String fileName) {
        if (AppUtils.isEmptyString(filePath) || "null".equals(filePath)) {
            return;
        }
        InputStream is = openStream(filePath);


        if (is != null) {
            FileUtils.writeStreamToFile(saveDir, fileName, is);
        }
    }
}

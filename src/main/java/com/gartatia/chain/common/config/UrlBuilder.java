package com.gartatia.chain.common.config;

import android.text.TextUtils;

import com.gartatia.chain.common.util.AppInfo;
import com.gartatia.chain.common.util.AppSession;
import com.gartatia.chain.common.util.AppUtils;

/**
 * url 生成工具
 */
public class UrlBuilder {

    /**
     * 通过传入的path字符串, 生成属于本App的URL. 若path非null且非empty, 则生成的url为 baseUrl + path
     * (path中的"{version}"会被替换为当前版本号); 若path为null或empty, 则生成的url就是 baseUrl
     *
     * @param path 要拼接到url中的字符串
     * @return 生成的url字符串
     */
    public static String buildUrl(String path) {
        StringBuilder builder = new StringBuilder();
        builder.append(getScheme())
                .append("://")
                .append(getHost());

        int port = getPort();
        // A negative port leaves the port out, so the scheme's default port applies.
        if (port >= 0) {
            builder.append(":")
                    .append(String.valueOf(port));
        }

        String basePath = getBasePath();
        if (!AppUtils.isEmptyString(basePath)) {
            builder.append("/")
                    .append(basePath);
        }
        if (!TextUtils.isEmpty(path)) {
            path = path.replace("{version}", "v" + AppInfo.getVersionName().replace(".", "_"));
            builder.append(path);
        }
        return builder.toString();
    }

    public static String getScheme() {
        return AppSession.getPrimaryConfig().getScheme();
    }

    public static String getHost() {
        return AppSession.getPrimaryConfig().getHost();
    }

    public static String getBasePath() {
        return AppSession.getPrimaryConfig().getPath();
    }

    public static int getPort() {
        return AppSession.getPrimaryConfig().getPort();
    }


}

package com.gartatia.chain.model;

/**
 * version.upgrade 返回: the upgrade info in "data", read as getData, getVersion, getVersionInfo or
 * getUpgradeInfo depending on the caller.
 */
public class HomeData {

    /**
     * All four getters return this one field, and VersionInfo's getters alias its fields the same
     * way. So a value never differs by the name it is read under.
     */
    private VersionInfo data;

    public VersionInfo getData() {
        return data;
    }

    public VersionInfo getVersion() {
        return data;
    }

    public VersionInfo getVersionInfo() {
        return data;
    }

    public VersionInfo getUpgradeInfo() {
        return data;
    }

    public static class VersionInfo {

        /**
         * Absent from the reply, this reads false, and so do hasNewVersion and isUpgradeAvailable.
         */
        private boolean hasNewVersion;

        private String versionName;

        //升级说明
        private String description;

        //apk 下载地址
        private String downloadUrl;

        public boolean hasNewVersion() {
            return hasNewVersion;
        }

        public boolean isUpgradeAvailable() {
            return hasNewVersion;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getVerName() {
            return versionName;
        }

        public String getVersion() {
            return versionName;
        }

        public String getDescription() {
            return description;
        }

        public String getUpLog() {
            return description;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getDownLoadUrl() {
            return downloadUrl;
        }

        public String getApkUrl() {
            return downloadUrl;
        }
    }
}

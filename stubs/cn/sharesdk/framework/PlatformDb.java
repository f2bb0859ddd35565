// Stand-in for ShareSDK's PlatformDb: the stored data of one platform, here only its name.
package cn.sharesdk.framework;

public class PlatformDb {

    private final String platformName;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    /** Spelled as in the SDK. */
    public String getPlatformNname() {
        return platformName;
    }
}

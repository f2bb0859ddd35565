// Stand-in for ShareSDK's entry class: hands out a Platform by its name (Wechat.NAME, QQ.NAME, ...).
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}

// Stand-in for ShareSDK (MobSDK) cn.sharesdk.framework.ShareSDK: hands out unauthorised platforms.
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}

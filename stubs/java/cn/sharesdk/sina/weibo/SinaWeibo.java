// Stand-in for ShareSDK (MobSDK) cn.sharesdk.sina.weibo.SinaWeibo: the platform name.
package cn.sharesdk.sina.weibo;

/**
 * Unlike ShareSDK's SinaWeibo, this is not a Platform subclass here.
 */
public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}

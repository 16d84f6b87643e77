/*
 * Constants for sharing: the kinds of share content and the Sina image host prefixes.
 */
package content;

/**
 * 分享内容的类型与新浪图床域名
 */
public abstract class ShareContent {

    /**
     * Host prefixes of the Sina image servers; an uploaded picture is served as
     * http://&lt;host&gt;.sinaimg.cn/mw690/&lt;pid&gt;.jpg.
     */
    public static final String[] hosts = {"wx1", "wx2", "wx3", "wx4"};

    /**
     * The kind of content being shared.
     */
    public enum ShareType {
        TEXT, PHOTO
    }
}

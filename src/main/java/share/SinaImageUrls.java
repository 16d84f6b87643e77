/*
 * Derives large, medium and small variants of an image URL on the two image host suffixes checked
 * below; for any other URL, every getter returns an empty string and isSinaImage is false.
 */
package share;

import android.net.Uri;

import app.util.CommonUtils;

/**
 * Url变换
 *
 */
public class SinaImageUrls {
    private String thumbnailUrl = "";
    private String mediumUrl = "";
    private String smallUrl = "";
    private String largeUrl = "";
    private boolean valid = false;

    public SinaImageUrls(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // The URL is accepted only when it has exactly two path segments, e.g. /mw690/abc.gif; the
        // first segment is replaced by each size name.
        if (!CommonUtils.isEmpty(host) && (host.endsWith(".sinaimg.cn") || host.endsWith(".sinaimg.com"))
                && uri.getPathSegments().size() == 2) {
            valid = true;

            String name = uri.getLastPathSegment();
            // A GIF name becomes .jpg in the smaller variants, while the large URL keeps the
            // original name; e.g. abc.gif gives orj480/abc.jpg but large/abc.gif.
            if (name.endsWith(".gif")) {
                name = name.replace(".gif", ".jpg");
            }
            thumbnailUrl = "http://" + host + "/thumbnail/" + name;
            mediumUrl = "http://" + host + "/orj480/" + name;
            smallUrl = "http://" + host + "/thumb180/" + name;
            largeUrl = "http://" + host + "/large/" + uri.getLastPathSegment();
        }
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public String getMediumUrl() {
        return mediumUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public boolean isSinaImage() {
        return valid;
    }
}

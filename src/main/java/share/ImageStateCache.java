/*
 * Keeps per-url image state in static concurrent collections, so it outlives the lists that parse
 * and rebind items. onTransform remembers long-image crops, and markTransformedPics applies them
 * again to freshly parsed items. onConnecting and onDownloading write gif progress,
 * getDownloadProgress reads it and onDelivered drops it. getCacheFile asks Glide for a file it has
 * already cached, without going to the network.
 */
package share;

import com.bramemex.app.wowtu.core.WLTApplication;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.evrorel.Comment;
import app.evrorel.MediaItem;

/**
 * Image state kept per url across refetches: which pictures were cropped as long images and how far
 * each gif download got. Also looks a url up in Glide's disk cache.
 */
public class ImageStateCache {
    /**
     * Set backed by a ConcurrentHashMap, so loader threads can add urls while list code reads
     * them.
     */
    private static final Set<String> transformedUrls = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static final Map<String, DownloadProgress> downloads = new ConcurrentHashMap<>();

    /**
     * Download progress in thousandths; -1 while connecting.
     */
    public static class DownloadProgress {
        private final int progress;

        DownloadProgress(int progress) {
            this.progress = progress;
        }

        public int getProgress() {
            return progress;
        }
    }

    /**
     * Marks the pictures of freshly parsed items that were cropped before as long images again.
     * The lists hand in null when their disk cache holds nothing yet.
     */
    public static void markTransformedPics(List items) {
        if (items == null) {
            return;
        }
        for (Object item : items) {
            // Every element must be a Comment whose pics are MediaItem objects, or the casts throw
            // ClassCastException; a pic is only ever set large here, never reset.
            for (Object pic : ((Comment) item).getPics()) {
                MediaItem media = (MediaItem) pic;
                if (transformedUrls.contains(media.getUrl())) {
                    media.setLarge(true);
                }
            }
        }
    }

    public static void onTransform(String url) {
        transformedUrls.add(url);
    }

    public static void onConnecting(String url) {
        // Each update stores a new immutable object, so a reader never sees a half-changed value.
        downloads.put(url, new DownloadProgress(-1));
    }

    public static void onDownloading(String url, int progress) {
        downloads.put(url, new DownloadProgress(progress));
    }

    public static void onDelivered(String url) {
        downloads.remove(url);
    }

    public static DownloadProgress getDownloadProgress(String url) {
        return downloads.get(url);
    }

    /**
     * The file Glide cached for the url, or null when it is not cached. Blocks; never on the main
     * thread.
     */
    public static File getCacheFile(String url) {
        try {
            // onlyRetrieveFromCache makes the request fail instead of downloading; that failure,
            // and any other, ends in the catch and gives null.
            return Glide.with(WLTApplication.getInstance()).asFile().load(url).onlyRetrieveFromCache(true).submit().get();
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Loads a paged list of the newest posts for one channel, paging by the id of the last item held.
 * fetchPage builds the request, parses it with ChannelManager and replaces the raw body with a
 * list. fetchLatest and fetchMore then pass the page through processList, and only fetchLatest
 * writes its result to the disk cache. When the remove-negative-content preference is on,
 * processList drops down-voted posts. If that removes a large share of a page, it fetches further
 * pages to refill it.
 */
package app.comment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.HttpClient;
import com.bramemex.app.wowtu.net.ResponseUtils;
import app.evrorel.Authored;
import app.evrorel.CommentBase;
import app.util.CacheUtils;
import app.util.CommonUtils;
import app.util.DiskCache;
import app.util.PrefUtils;

/**
 * Evrorel 最新图片、妹子图
 */
public class NewChannelList extends ExposureList {

    private String cacheKey = "";
    private String url = "";

    NewChannelList(String channelId) {
        if ("channel_picture_new".equals(channelId)) {
            cacheKey = "funny_picture_refresh_list";
            url = "https://api.evrorel.net/api/v1/comment/list/26402";
        } else if ("channel_ooxx_new".equals(channelId)) {
            cacheKey = "ooxx_picture_refresh_list";
            url = "https://api.evrorel.net/api/v1/comment/list/21183";
        } else if ("channel_fml_new".equals(channelId)) {
            cacheKey = "fml_refresh_list";
            url = "https://api.evrorel.net/api/v1/comment/list/102312";
        } else if ("channel_girl_new".equals(channelId)) {
            cacheKey = "girl_refresh_list";
            url = "https://api.evrorel.net/api/v1/comment/list/108629";
        }
    }

    /**
     * Shared by all the fetch paths. A non-success HTTP result is returned unchanged, and a body
     * that fails to parse becomes an error result.
     */
    private ApiResult fetchPage(String startId) {
        StringBuilder builder = new StringBuilder(url);
        if (!CommonUtils.isEmpty(startId)) {
            builder.append("?start_id=").append(startId);
        }
        ApiResult result = HttpClient.get(builder.toString());
        if (ResponseUtils.isSuccess(result)) {
            List items = ChannelManager.parseItemList((String) result.getData());
            if (items != null) {
                result.setData(items);
            } else {
                result = ResponseUtils.error("");
            }
        }
        return result;
    }

    private List processList(List items) {
        if (PrefUtils.isRemoveNegativeContentEnabled()) {
            loadUntilFull(items);
        }
        ChannelManager.enrichItems(items);
        return items;
    }

    /**
     * Changes items in place: low-score posts are removed and follow-up pages are appended to the
     * same list.
     */
    private void loadUntilFull(List items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        int size = items.size();
        // This id stays the paging point only if removal empties the list; otherwise it is
        // replaced below by the last remaining item's id.
        String lastId = ((CommentBase) items.get(size - 1)).getId();
        int removeNum = removeLowScore(items);
        // Refills only when at least 40% of the page was removed: 10 of 25 gives 0.4 and
        // continues, while 9 of 25 gives 0.36 and returns.
        if (removeNum <= 0 || ((float) removeNum / size) < 0.4) {
            return;
        }
        List added = new ArrayList();
        int removedInBatch = 0;
        ApiResult result;
        if (!items.isEmpty()) {
            lastId = ((CommentBase) items.get(items.size() - 1)).getId();
        }
        for (; ; ) {
            added.clear();
            result = fetchPage(lastId);
            if (ResponseUtils.isSuccess(result)) {
                added = (List) result.getData();
                // Taken before removal, so a page whose items are all removed is not fetched again.
                if (!added.isEmpty()) {
                    lastId = ((CommentBase) added.get(added.size() - 1)).getId();
                }
                removedInBatch = removeLowScore(added);
                items.addAll(added);
            } else {
                removedInBatch = 0;
            }
            // Stops on a failed fetch, on a page where nothing was removed, or when the filtered
            // page still has items. It loops only while a fetched page was removed entirely: a
            // page of 20 that is all removed leaves added empty, so the next page is fetched from
            // that page's last id.
            if (!ResponseUtils.isSuccess(result) || removedInBatch <= 0 || added.size() > 0) {
                break;
            }
        }
    }

    private int removeLowScore(List list) {
        int removedNum = 0;
        if (list != null && list.size() > 0) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Authored comment = (CommentBase) iterator.next();
                int likes = Integer.valueOf(comment.getLikeCount());
                int dislikes = Integer.valueOf(comment.getDislikeCount());
                // A post is dropped when it has at least 50 votes, at least one dislike, and a
                // likes/dislikes ratio under 0.618. For example, 20 likes and 40 dislikes give 0.5
                // and the post is removed, while 30 and 30 give 1.0 and it stays.
                if (likes + dislikes >= 50 && dislikes > 0 && ((float) likes / dislikes) < 0.618) {
                    iterator.remove();
                    removedNum++;
                }
            }
        }
        return removedNum;
    }

    @Override
    protected List readCache() {
        String folderPath = CacheUtils.getPictureCacheDir();
        List items = (List) DiskCache.open(new File(folderPath)).readObject(cacheKey);
        ChannelManager.enrichItems(items);
        return items;
    }

    @Override
    protected ApiResult fetchMore() {
        // With no last item there is no id to page from, so null is returned and nothing is
        // fetched.
        if (getItems().isEmpty()) {
            return null;
        }
        int index = getItems().size();
        CommentBase commentBase = (CommentBase) getItems().get(index - 1);
        ApiResult result = fetchPage(commentBase.getId());
        if (ResponseUtils.isSuccess(result)) {
            // The filtered and possibly refilled list replaces the page data; this path does not
            // write it to disk.
            result.setData(processList((List) result.getData()));
        }
        return result;
    }

    @Override
    protected ApiResult fetchLatest() {
        ApiResult result = fetchPage("");
        if (ResponseUtils.isSuccess(result)) {
            List items = processList((List) result.getData());
            String folderPath = CacheUtils.getPictureCacheDir();
            // The cache holds the processed list, so readCache later returns items that are
            // already filtered.
            DiskCache.open(new File(folderPath)).writeObject(cacheKey, items);
            result.setData(items);
        }
        return result;
    }
}

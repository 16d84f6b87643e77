/*
 * Loads one unpaged hot list for a channel from the network and keeps its latest result on disk
 * under a per-channel key. The constructor picks the cache key and request URL from the channel
 * id; an unrecognized id leaves both empty. fetchLatest parses the response with ChannelManager
 * and enriches the items. It then writes them to the picture cache directory and replaces the
 * result's raw string with the list, so readCache can return that same list later.
 */
package app.comment;

import java.io.File;
import java.util.List;

import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.HttpClient;
import com.bramemex.app.wowtu.net.ResponseUtils;
import app.util.CacheUtils;
import app.util.DiskCache;

/**
 * Evrorel 最热图片、妹子图、无聊图、吐槽
 */
public class HotChannelList extends ExposureList {

    /**
     * Disk cache key. fetchLatest writes under it and readCache reads it, so each channel keeps
     * its own cached list.
     */
    private String cacheKey = "";
    private String url = "";

    HotChannelList(String channelId) {
        if ("channel_picture_hot".equals(channelId)) {
            cacheKey = "hot_picture_refresh_list";
            url = "https://api.evrorel.net/api/v1/top/post/26402";
        } else if ("channel_ooxx_hot".equals(channelId)) {
            cacheKey = "hot_ooxx_refresh_list";
            url = "https://api.evrorel.net/api/v1/top/post/21183";
        } else if ("channel_joke_hot".equals(channelId)) {
            cacheKey = "hot_joke_refresh_list";
            url = String.format("http://api.feed.example/evrorel/hot?category=%s", "joke");
        } else if ("channel_comment_hot".equals(channelId)) {
            cacheKey = "hot_comment_refresh_list";
            url = String.format("http://api.feed.example/evrorel/hot?category=%s", "comment");
        } else if ("channel_recent_hot".equals(channelId)) {
            cacheKey = "hot_recent_refresh_list";
            url = "https://api.evrorel.net/api/v1/top/4hr";
        } else if ("channel_week_hot".equals(channelId)) {
            cacheKey = "hot_week_refresh_list";
            url = "https://api.evrorel.net/api/v1/top/pic7days";
        } else if ("channel_fml_hot".equals(channelId)) {
            cacheKey = "hot_fml_refresh_list";
            url = "https://api.evrorel.net/api/v1/top/post/102312";
        } else if ("channel_girl_hot".equals(channelId)) {
            cacheKey = "hot_girl_refresh_list";
            url = "https://api.evrorel.net/api/v1/top/post/108629";
        }
    }

    @Override
    protected List readCache() {
        String folderPath = CacheUtils.getPictureCacheDir();
        // Returns whatever the last successful refresh wrote. The items pass through
        // ChannelManager.enrichItems on every read as well as before every write.
        List items = (List) DiskCache.open(new File(folderPath)).readObject(cacheKey);
        ChannelManager.enrichItems(items);
        return items;
    }

    @Override
    protected ApiResult fetchMore() {
        // 不分页
        return null;
    }

    @Override
    protected ApiResult fetchLatest() {
        ApiResult apiResult = HttpClient.get(url);
        if (ResponseUtils.isSuccess(apiResult)) {
            String response = (String) apiResult.getData();
            List items = ChannelManager.parseItemList(response);
            if (items != null) {
                ChannelManager.enrichItems(items);
                String folderPath = CacheUtils.getPictureCacheDir();
                DiskCache.open(new File(folderPath)).writeObject(cacheKey, items);
                apiResult.setData(items);
            } else {
                // A successful HTTP result whose body does not parse becomes an error. Callers
                // therefore never receive the raw string as data, and the cached list stays as it
                // was.
                apiResult = ResponseUtils.error("");
            }
        }
        return apiResult;
    }
}

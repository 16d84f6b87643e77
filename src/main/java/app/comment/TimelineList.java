/*
 * Pages through the home article timeline from the network, caching the first page on disk and
 * tagging each page from the local database. fetchTimeline requests a page after a start id, and
 * parseTimeline turns the JSON into Article items. fetchLatest and fetchMore then run
 * applyCollectionState, which sets the favorite flag from the article table's read state and the
 * read flag from CollectionStore. Items are cast to Post when they are tagged and when the next
 * page is built.
 */
package app.comment;

import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.HttpClient;
import com.bramemex.app.wowtu.net.ResponseUtils;
import app.evrorel.Article;
import app.evrorel.Post;
import app.evrorel.PostBase;
import app.util.CacheUtils;
import app.util.CommonUtils;
import app.util.DebugLog;
import app.util.DiskCache;
import share.DatabaseHelper;

/**
 * 首页文章时间线
 */
public class TimelineList extends ExposureList {

    TimelineList() {
    }

    /**
     * Runs markReadArticles first, then markCollected, which resets each item's read flag before
     * setting it again for saved items.
     */
    private void applyCollectionState(List items) {
        markReadArticles(items);
        CollectionStore.markCollected(items);
    }

    private void markReadArticles(List items) {
        if (items != null && items.size() > 0) {
            Iterator iterator = items.iterator();
            String articleSql = "SELECT * FROM article WHERE ";
            List<String> args = new ArrayList<>();
            while (iterator.hasNext()) {
                Post post = (Post) iterator.next();
                // Adds one placeholder per item joined by "or": two posts give "article_id=? or
                // article_id=? " once the trailing "or " is cut.
                articleSql += "article_id=? or ";
                args.add(String.valueOf(post.getId()));
            }
            articleSql = articleSql.substring(0, articleSql.length() - 3);
            DebugLog.logInfo("sql", "sql: " + articleSql);
            Cursor cursor = DatabaseHelper.getDatabase().rawQuery(articleSql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                int isRead = cursor.getInt(cursor.getColumnIndex("is_read"));
                // Rows with is_read of zero are skipped, so their items keep whatever favorite
                // value they already had.
                if (isRead > 0) {
                    String articleId = cursor.getString(cursor.getColumnIndex("article_id"));
                    // For each returned row, rescans all items and stops at the first id match.
                    iterator = items.iterator();
                    while (iterator.hasNext()) {
                        PostBase post = (PostBase) iterator.next();
                        if (post.getId().equals(articleId)) {
                            // 已读文章标记为 favorite
                            post.setFavorite(true);
                            break;
                        }
                    }
                }
            }
            cursor.close();
        }
    }

    private ApiResult fetchTimeline(String startId) {
        ApiResult apiResult = null;
        String url = "https://api.evrorel.net/api/v1/post/timeline";
        if (!CommonUtils.isEmpty(startId)) {
            url += "?start_id=" + startId;
        }
        apiResult = HttpClient.get(url);
        if (ResponseUtils.isSuccess(apiResult)) {
            String response = (String) apiResult.getData();
            List items = parseTimeline(response);
            if (items != null) {
                apiResult.setData(items);
            } else {
                apiResult = ResponseUtils.error("");
            }
        }
        return apiResult;
    }

    private List parseTimeline(String response) {
        // A null return marks a failed parse, which fetchTimeline turns into an error result; an
        // empty list is still a valid page.
        if (CommonUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code");
            // Only code 0 is accepted, and a missing code also reads as 0 through optInt.
            if (code != 0) {
                return null;
            }
            JSONArray array = json.optJSONArray("data");
            List items = new ArrayList();
            if (array != null) {
                for (int i = 0, n = array.length(); i < n; i++) {
                    JSONObject item = array.optJSONObject(i);
                    Article article = Article.fromPostJson(item);
                    // Items without an id are dropped, because fetchMore pages from the last
                    // item's id.
                    if (article != null && !CommonUtils.isEmpty(article.getId())) {
                        items.add(article);
                    }
                }
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected List readCache() {
        String folderPath = CacheUtils.getArticleCacheDir();
        List items = (List) DiskCache.open(new File(folderPath)).readObject("article_refresh_list");
        // A null cache is passed through unchanged, since both tagging steps do nothing for null.
        applyCollectionState(items);
        return items;
    }

    @Override
    protected ApiResult fetchMore() {
        if (getItems().isEmpty()) {
            // Unlike NewChannelList, an empty list yields an explicit error rather than null.
            return ResponseUtils.error("");
        }
        int index = getItems().size();
        Post lastPost = (Post) getItems().get(index - 1);
        ApiResult apiResult = fetchTimeline(lastPost.getId());
        if (ResponseUtils.isSuccess(apiResult)) {
            applyCollectionState((List) apiResult.getData());
        }
        return apiResult;
    }

    @Override
    protected ApiResult fetchLatest() {
        ApiResult apiResult = fetchTimeline("");
        if (ResponseUtils.isSuccess(apiResult)) {
            List data = (List) apiResult.getData();
            applyCollectionState(data);
            String folderPath = CacheUtils.getArticleCacheDir();
            // Only the first page is cached, already tagged, under the fixed key that readCache
            // reads.
            DiskCache.open(new File(folderPath)).writeObject("article_refresh_list", data);
        }
        return apiResult;
    }
}

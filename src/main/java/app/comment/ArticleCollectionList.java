/*
 * Pages through the saved articles in the local Collection table, newest first, 25 rows at a time.
 * This list has no disk cache. Both fetch paths parse each row's stored JSON into an Article and
 * set its read flag, the same flag CollectionStore.markCollected sets for items found in
 * Collection. A row whose JSON fails to parse is printed and skipped, so a page can hold fewer
 * than 25 items. fetchMore uses the current item count as the SQL offset, so each earlier page
 * must already be appended in order.
 */
package app.comment;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;
import app.evrorel.Article;
import share.DatabaseHelper;

/**
 * Evrorel 收藏的文章（收藏列表）
 */
public class ArticleCollectionList extends ExposureList {

    ArticleCollectionList() {
    }

    @Override
    protected List readCache() {
        // Returning null makes loadCache leave the current items untouched.
        return null;
    }

    @Override
    protected ApiResult fetchMore() {
        List data = new ArrayList();
        int index = getItems().size();
        // The offset is the number of items already held: with 25 loaded the query reads LIMIT
        // 25,25, which is the second page.
        String articleSql = "SELECT * FROM Collection WHERE Type='content_article' ORDER BY CreateTime DESC LIMIT " + index + ",25";
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(articleSql, null);
        while (cursor.moveToNext()) {
            String jsonString = cursor.getString(cursor.getColumnIndex("JsonString"));
            try {
                JSONObject json = new JSONObject(jsonString);
                Article article = Article.fromJson(json);
                article.setRead(true);
                data.add(article);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return ResponseUtils.success(data);
    }

    @Override
    protected ApiResult fetchLatest() {
        List data = new ArrayList();
        String sql = "SELECT * FROM Collection WHERE Type='content_article' ORDER BY CreateTime DESC LIMIT 0,25";
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String jsonString = cursor.getString(cursor.getColumnIndex("JsonString"));
            try {
                JSONObject json = new JSONObject(jsonString);
                Article article = Article.fromJson(json);
                article.setRead(true);
                data.add(article);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return ResponseUtils.success(data);
    }
}

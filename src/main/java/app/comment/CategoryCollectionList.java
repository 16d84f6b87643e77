/*
 * Pages through the saved board comments of one category in the local Collection table, newest
 * first, 25 per page. The constructor maps a collection channel id to the Type value that
 * CollectionStore.save stores. An unrecognized id leaves category empty, so the queries match only
 * rows whose Type is empty. Each fetch parses the stored JSON into BoardComment objects with the
 * read flag set and skips rows that fail to parse. It then runs applyCollectionState on the whole
 * page before returning the page as a success.
 */
package app.comment;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;
import app.evrorel.BoardComment;
import share.ImageStateCache;
import share.DatabaseHelper;

/**
 * Evrorel 收藏的评论
 */
public class CategoryCollectionList extends ExposureList {

    /**
     * Type column value spliced into every query; only the constructor sets it.
     */
    private String category = "";

    CategoryCollectionList(String channelId) {
        if ("channel_picture_collection".equals(channelId)) {
            category = "category_funny_picture";
        } else if ("channel_ooxx_collection".equals(channelId)) {
            category = "category_ooxx_picture";
        } else if ("channel_joke_collection".equals(channelId)) {
            category = "category_joke";
        } else if ("channel_comment_hot_collection".equals(channelId)) {
            category = "category_comment";
        } else if ("channel_fml_collection".equals(channelId)) {
            category = "category_fml";
        } else if ("channel_girl_collection".equals(channelId)) {
            category = "category_girl";
        }
    }

    /**
     * Both fetch paths run this after parsing: ImageStateCache marks the items' already cropped
     * pictures large before vote status is filled.
     */
    private void applyCollectionState(List items) {
        ImageStateCache.markTransformedPics(items);
        VoteManager.fillVoteStatus(items);
    }

    @Override
    protected List readCache() {
        // There is no disk cache, so the null return keeps the existing items when loadCache runs.
        return null;
    }

    @Override
    protected ApiResult fetchMore() {
        List data = new ArrayList();
        int index = getItems().size();
        // The offset equals the number of items already held: 50 items give LIMIT 50,25.
        String channelSql = "SELECT * FROM Collection WHERE Type='" + category + "' ORDER BY CreateTime DESC LIMIT " + index + ",25";
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(channelSql, null);
        while (cursor.moveToNext()) {
            String jsonString = cursor.getString(cursor.getColumnIndex("JsonString"));
            try {
                JSONObject json = new JSONObject(jsonString);
                BoardComment comment = BoardComment.fromJson(json);
                // Sets the same flag that CollectionStore.markCollected sets for items found in
                // Collection, so every row read from this table carries it.
                comment.setRead(true);
                data.add(comment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        // Runs after the cursor is closed and also when the page is empty or every row failed to
        // parse.
        applyCollectionState(data);
        return ResponseUtils.success(data);
    }

    @Override
    protected ApiResult fetchLatest() {
        List data = new ArrayList();
        // The first page always starts at offset 0, and refresh replaces all items with it.
        String sql = "SELECT * FROM Collection WHERE Type='" + category + "' ORDER BY CreateTime DESC LIMIT 0,25";
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String jsonString = cursor.getString(cursor.getColumnIndex("JsonString"));
            try {
                JSONObject json = new JSONObject(jsonString);
                BoardComment comment = BoardComment.fromJson(json);
                comment.setRead(true);
                data.add(comment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        applyCollectionState(data);
        return ResponseUtils.success(data);
    }
}

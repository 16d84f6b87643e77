/*
 * Loads comments for a post or a category from the comment API, follows its paging, fills vote
 * status, sorts newest first and flattens the result into a display list with "HOT" and "NEW"
 * header strings. SQLite tables hold comment drafts (CommentDraft) and locally posted comments
 * (CommentTemp); the temp rows are merged into category listings only. Posting sends the text with
 * an auth header and, on code 0, parses a locally assembled JSON object into a comment marked with
 * setFlagged(true), so the caller can show it right away. The load methods return null on a
 * non-zero code or any exception.
 */
package app.comment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.evrorel.CommentGroup;
import app.evrorel.ItemBase;
import app.evrorel.PostComment;
import app.evrorel.TucaoComment;
import app.util.CommonUtils;
import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.HttpClient;
import com.bramemex.app.wowtu.net.ResponseUtils;
import share.DatabaseHelper;

public abstract class CommentRepository {

    /**
     * Mutates others in place. Each CommentTemp row for postId is parsed by commentType: article
     * gives a PostComment, category gives a TucaoComment, and any other type gives nothing. A temp
     * comment whose id already appears in others is dropped and its row deleted; the rest are
     * appended and others is re-sorted. Example: temps A and B with the server list holding B
     * deletes B's row and appends only A.
     */
    private static void mergeTempComments(String postId, List others, String commentType) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        String sql = "SELECT * FROM CommentTemp WHERE PostID=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(postId)});
        List commentTemps = new ArrayList();
        while (cursor.moveToNext()) {
            String json = cursor.getString(cursor.getColumnIndex("CommentJson"));
            ItemBase tempComment = null;
            try {
                JSONObject jObj = new JSONObject(json);
                if ("comment_type_article".equals(commentType)) {
                    tempComment = PostComment.fromJson(postId, jObj);
                } else if ("comment_type_category".equals(commentType)) {
                    tempComment = TucaoComment.fromCommentJson(jObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tempComment != null) {
                tempComment.setFlagged(true);
                commentTemps.add(tempComment);
            }
        }
        cursor.close();
        if (commentTemps.size() > 0) {
            Iterator it = commentTemps.iterator();
            while (it.hasNext()) {
                ItemBase tempComment = (ItemBase) it.next();
                for (Iterator iterator = others.iterator(); iterator.hasNext(); ) {
                    ItemBase item = (ItemBase) iterator.next();
                    String id = item.getId();
                    // The break stops after the first match, so it.remove() runs at most once per
                    // temp comment; a second call on the same element would throw
                    // IllegalStateException.
                    if (tempComment.getId().equals(id)) {
                        it.remove();
                        String where = "PostID=? and CommentID=?";
                        // The delete matches both the post and the comment id, so other temp
                        // comments of the post stay stored.
                        db.delete("CommentTemp", where, new String[]{postId, tempComment.getId()});
                        break;
                    }
                }
            }
            if (commentTemps.size() > 0) {
                others.addAll(commentTemps);
                Collections.sort(others, new CommentDateComparator());
            }
        }
    }

    /**
     * Removes every draft row for the post; nothing happens when none exists.
     */
    public static void deleteDraft(String postId) {
        DatabaseHelper.getDatabase().delete("CommentDraft", "PostID=?", new String[]{postId});
    }

    ////
    // 文章评论
    ////
    public static ApiResult loadPostComments(String postId) {
        String responseText = null;
        ApiResult result = null;
        List commentList = new ArrayList();
        List items = new ArrayList();
        String api = String.format("https://api.evrorel.net/api/v2/tucao/post/list/%s", postId);
        result = HttpClient.get(api);
        try {
            responseText = (String) result.getBody();
            JSONObject response = new JSONObject(responseText);
            // With a default of -1, a response without a code counts as a failure.
            int status = response.optInt("code", -1);
            if (status != 0) return null;

            // 必须添加到最上层的评论
            List<String> hots = new ArrayList<String>();
            JSONArray hotComments = response.optJSONArray("hot_tucao");
            if (hotComments != null && hotComments.length() > 0) {
                for (int x = 0; x < hotComments.length(); x++) {
                    JSONObject hotComment = hotComments.optJSONObject(x);
                    hots.add(hotComment.optString("id"));
                }
            }

            // 评论列表
            JSONArray data = response.optJSONArray("data");
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject comment = data.optJSONObject(i);
                    TucaoComment tucaoComment = TucaoComment.fromPostJson(comment, postId);
                    items.add(tucaoComment);
                }

                // The first request has no page parameter, so further pages start at 2. Example:
                // with total 45 and 20 comments on the first page, pages 2 and 3 are fetched until
                // the count reaches 45, or until a page comes back empty. Any page with a non-zero
                // code discards everything and returns null.
                int total = response.optInt("total");
                int size = data.length();
                int page = 1;
                // A missing total reads as 0, so no further pages are requested.
                while (size < total) {
                    api = String.format("https://api.evrorel.net/api/v2/tucao/post/list/%s", postId);
                    api += "?page=" + String.valueOf(++page);
                    result = HttpClient.get(api);

                    responseText = (String) result.getBody();
                    JSONObject response2 = new JSONObject(responseText);
                    int status2 = response2.optInt("code", -1);
                    if (status2 != 0) return null;

                    JSONArray data2 = response2.optJSONArray("data");
                    if (data2 != null && data2.length() > 0) {
                        for (int i = 0; i < data2.length(); i++) {
                            JSONObject comment = data2.optJSONObject(i);
                            TucaoComment tucaoComment = TucaoComment.fromPostJson(comment, postId);
                            items.add(tucaoComment);
                        }
                        size += data2.length();
                    } else {
                        // A page without comments ends the paging, even short of total.
                        break;
                    }
                }
            }

            // Votes are filled and mentions prefixed on the same objects that the hot section
            // reuses, so hot entries share their state.
            VoteManager.fillVoteStatus(items);
            Collections.sort(items, new CommentDateComparator());
            prefixReplyMentions(items);

            // 合并热门评论
            if (hots.size() > 0) {
                // Hot entries follow the server's hot order. An id that matches no loaded comment
                // is skipped, and hot comments also stay in the NEW section, so they appear twice
                // in others.
                List hotItems = new ArrayList();
                for (String hotCommentId : hots) {
                    for (int i = 0; i < items.size(); i++) {
                        TucaoComment item = (TucaoComment) items.get(i);
                        if (hotCommentId.equals(item.getId())) {
                            hotItems.add(item);
                        }
                    }
                }
                if (hotItems.size() > 0) {
                    // The header strings are mixed with comment objects, so readers of others must
                    // check each element's type. Example: 2 hot comments among 30 give an others
                    // list of 1 + 2 + 1 + 30 = 34 entries.
                    commentList.add("HOT");
                    commentList.addAll(hotItems);
                }
            }
            if (items.size() > 0) {
                // No comments means no NEW header, so others is empty when nothing was loaded.
                commentList.add("NEW");
            }
            commentList.addAll(items);

            CommentGroup commentGroup = new CommentGroup();
            commentGroup.setItems(items);
            commentGroup.setOthers(commentList);
            result.setData(commentGroup);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the v1 list endpoint, where data is an object holding hot and list. Further pages are
     * requested with start_id set to the id of the last comment received, and temp comments are
     * merged before sorting.
     */
    public static ApiResult loadCategoryComments(String postId) {
        String responseText = null;
        ApiResult result = null;
        List commentList = new ArrayList();
        List items = new ArrayList();
        String api = String.format("https://api.evrorel.net/api/v1/tucao/list/%s", postId);
        result = HttpClient.get(api);
        try {
            responseText = (String) result.getBody();
            JSONObject response = new JSONObject(responseText);
            int status = response.optInt("code", -1);
            if (status != 0) return null;

            // A response without a data object makes the next line throw, and the catch then
            // returns null.
            JSONObject data = response.optJSONObject("data");

            // 必须添加到最上层的评论
            List<String> hots = new ArrayList<String>();
            JSONArray hotComments = data.optJSONArray("hot");
            if (hotComments != null && hotComments.length() > 0) {
                for (int i = 0; i < hotComments.length(); i++) {
                    JSONObject hotComment = hotComments.optJSONObject(i);
                    hots.add(hotComment.optString("id"));
                }
            }

            // 评论列表
            JSONArray list = data.optJSONArray("list");
            if (list != null && list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject comment = list.optJSONObject(i);
                    TucaoComment tucaoComment = TucaoComment.fromPostJson(comment, postId);
                    items.add(tucaoComment);
                }

                // 不少于100条，获取更多
                while (list != null && list.length() >= 100) {
                    // The cursor is the last comment in arrival order; sorting is deferred until
                    // after the loop so that this holds.
                    api = String.format("https://api.evrorel.net/api/v1/tucao/list/%s", postId) + "?start_id=" + ((TucaoComment) items.get(items.size() - 1)).getId();
                    result = HttpClient.get(api);

                    responseText = (String) result.getBody();
                    JSONObject response2 = new JSONObject(responseText);
                    int status2 = response2.optInt("code", -1);
                    if (status2 != 0) return null;
                    JSONArray list2 = response2.optJSONObject("data").optJSONArray("list");
                    // The loop condition checks the newest page, so a missing or short page ends
                    // paging.
                    list = list2;
                    if (list2 != null && list2.length() > 0) {
                        for (int i = 0; i < list2.length(); i++) {
                            JSONObject comment = list2.optJSONObject(i);
                            TucaoComment tucaoComment = TucaoComment.fromPostJson(comment, postId);
                            items.add(tucaoComment);
                        }
                    }
                }
            }

            VoteManager.fillVoteStatus(items);
            // The merge runs after vote filling, so temp comments do not get vote status from
            // VoteManager.
            mergeTempComments(postId, items, "comment_type_category");
            Collections.sort(items, new CommentDateComparator());
            prefixReplyMentions(items);

            // 合并热门评论
            if (hots.size() > 0) {
                List hotItems = new ArrayList();
                for (String hotCommentId : hots) {
                    for (int i = 0; i < items.size(); i++) {
                        TucaoComment item = (TucaoComment) items.get(i);
                        if (hotCommentId.equals(item.getId())) {
                            hotItems.add(item);
                        }
                    }
                }
                if (hotItems.size() > 0) {
                    commentList.add("HOT");
                    commentList.addAll(hotItems);
                }
            }
            if (items.size() > 0) {
                commentList.add("NEW");
            }
            commentList.addAll(items);

            CommentGroup commentGroup = new CommentGroup();
            commentGroup.setItems(items);
            commentGroup.setOthers(commentList);
            result.setData(commentGroup);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns DraftContent from the first matching row, or an empty string when no draft is
     * stored.
     */
    public static String loadDraft(String postId) {
        String sql = "SELECT * FROM CommentDraft WHERE PostID=?";
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{String.valueOf(postId)});
        String draft = "";
        while (cursor.moveToNext()) {
            draft = cursor.getString(cursor.getColumnIndex("DraftContent"));
            break;
        }
        cursor.close();
        return draft;
    }

    private static void prefixReplyMentions(List items) {
        if (items != null) {
            for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
                ItemBase item = (ItemBase) iterator.next();
                for (Iterator iterator1 = item.getTucaos().iterator(); iterator1.hasNext(); ) {
                    ItemBase tucao = (ItemBase) iterator1.next();
                    boolean exists = false;
                    for (Iterator iterator2 = items.iterator(); iterator2.hasNext(); ) {
                        ItemBase item2 = (ItemBase) iterator2.next();
                        if (tucao.getId().equals(item2.getId())) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        item.setLabel(new StringBuilder("@").append(tucao.getLabel()).append(" ").append(item.getContent()).toString());
                    }
                }
            }

        }
    }

    /**
     * Upsert: the query serves only to count existing rows, then the row is updated or inserted.
     * PostID is written in both cases.
     */
    public static void saveDraft(String postId, String content) {
        String sql = "SELECT * FROM CommentDraft WHERE PostID=?";
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(postId)});
        ContentValues item = new ContentValues();
        item.put("PostID", postId);
        item.put("DraftContent", content);
        if (cursor.getCount() > 0) {
            String whereClause = "PostID=?";
            db.update("CommentDraft", item, whereClause, new String[]{postId});
        } else {
            db.insert("CommentDraft", null, item);
        }
        cursor.close();
    }

    ////
    //回复评论
    ////
    public static ApiResult postComment(String categoryId, String tucaoId, String postId, String replyToken, String nickName, String email, String content) {
        String text = content;
        if (!CommonUtils.isEmpty(tucaoId) && !CommonUtils.isEmpty(replyToken)) {
            text = "#@[" + replyToken + "]" + tucaoId + "#" + " " + content;
        }

        Map map = new HashMap();
        map.put("post_id", postId);
        map.put("comment_id", categoryId);
        map.put("content", text);

        ApiResult result = null;
        Map extras = new HashMap();
        extras.put("Evrorel-Auth", AccountManager.getAuthCode());
        result = HttpClient.post("https://api.evrorel.net/api/v2/tucao/create", map, extras);
        try {
            String responseText = (String) result.getBody();
            JSONObject responseJson = new JSONObject(responseText);
            int code = responseJson.optInt("code", -1);
            if (code != 0) return ResponseUtils.error(String.valueOf(code));

            // 构造评论内容
            String commentJson = "{" +
                    "\"id\":" + "\"\"," +
                    "\"post_id\":" + "\"" + postId + "\"," +
                    "\"author\":" + JSONObject.quote(AccountManager.getNickname()) + "," +
                    "\"author_type\":" + 1 + "," +
                    "\"date\":" + "\"\"," +
                    "\"date_unix\":" + System.currentTimeMillis() / 1000 + "," +
                    "\"content\":" + JSONObject.quote(content) + "," +
                    "\"user_id\":" + AccountManager.getUserId() + "," +
                    "\"vote_positive\":0," + "\"vote_negative\":0," +
                    "\"ip_location\":" + "\"\"";
            // The at_comments entry is added under the same condition as the prefix, so the local
            // comment carries the reply link in structured form.
            if (!CommonUtils.isEmpty(tucaoId) && !CommonUtils.isEmpty(replyToken)) {
                commentJson += ",\"at_comments\":" + "[{" +
                        "\"at_author\":" + JSONObject.quote(replyToken) + "," +
                        "\"at_comment_id\":" + "\"" + tucaoId + "\"" +
                        "}]";
            }
            commentJson += "}";
            // If this parse throws, the catch returns null even though the server answered with
            // code 0.
            JSONObject tucaoData = new JSONObject(commentJson);
            ItemBase tucaoComment = TucaoComment.fromPostJson(tucaoData, postId);
            tucaoComment.setFlagged(true);
            result.setData(tucaoComment);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Sends the same request as postComment. The local comment is built with categoryId rather
     * than postId as the second argument to fromPostJson.
     */
    public static ApiResult postReply(String postId, String categoryId, String tucaoId, String replyToken, String content) {
        String text = content;
        if (!CommonUtils.isEmpty(tucaoId) && !CommonUtils.isEmpty(replyToken)) {
            text = "#@[" + replyToken + "]" + tucaoId + "#" + " " + content;
        }

        Map map = new HashMap();
        map.put("post_id", postId);
        map.put("comment_id", categoryId);
        map.put("content", text);

        ApiResult result = null;
        Map extras = new HashMap();
        extras.put("Evrorel-Auth", AccountManager.getAuthCode());
        result = HttpClient.post("https://api.evrorel.net/api/v2/tucao/create", map, extras);
        try {
            String responseText = (String) result.getBody();
            JSONObject responseJson = new JSONObject(responseText);
            int code = responseJson.optInt("code", -1);
            if (code != 0) return ResponseUtils.error(String.valueOf(code));

            // 构造评论内容
            String commentJson = "{" +
                    "\"id\":" + "\"\"," +
                    "\"post_id\":" + "\"" + postId + "\"," +
                    "\"author\":" + JSONObject.quote(AccountManager.getNickname()) + "," +
                    "\"author_type\":" + 1 + "," +
                    "\"date\":" + "\"\"," +
                    "\"date_unix\":" + System.currentTimeMillis() / 1000 + "," +
                    "\"content\":" + JSONObject.quote(content) + "," +
                    "\"user_id\":" + AccountManager.getUserId() + "," +
                    "\"vote_positive\":0," + "\"vote_negative\":0," +
                    "\"ip_location\":" + "\"\"";
            if (!CommonUtils.isEmpty(tucaoId) && !CommonUtils.isEmpty(replyToken)) {
                commentJson += ",\"at_comments\":" + "[{" +
                        "\"at_author\":" + JSONObject.quote(replyToken) + "," +
                        "\"at_comment_id\":" + "\"" + tucaoId + "\"" +
                        "}]";
            }
            commentJson += "}";
            JSONObject tucaoData = new JSONObject(commentJson);
            ItemBase tucaoComment = TucaoComment.fromPostJson(tucaoData, categoryId);
            tucaoComment.setFlagged(true);
            result.setData(tucaoComment);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Orders comments newest first by parsing getDate() as "yyyy-MM-dd HH:mm:ss" in Asia/Shanghai
     * time; each comparison builds its own formatter. A date that fails to parse, such as the
     * empty date of a locally built comment, compares equal to everything.
     */
    private static class CommentDateComparator implements Comparator {
        public CommentDateComparator() {
        }

        public int compareByDate(ItemBase l, ItemBase r) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            try {
                Date lDate = sdf.parse(l.getDate());
                Date rDate = sdf.parse(r.getDate());
                // The reversed order sorts descending. Example: l at 10:00 and r at 11:00 give a
                // positive value, so r comes first.
                return rDate.compareTo(lDate);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public int compare(Object l, Object r) {
            return compareByDate((ItemBase) l, (ItemBase) r);
        }
    }
}

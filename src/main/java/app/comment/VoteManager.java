/*
 * Keeps a local Vote table of per-item like and dislike state and counts, and sends votes to the
 * server. submitVote records the vote locally with SubmitStatus 2 before the request, then sets 0
 * on success or 1 on failure, so the table keeps the user's vote even when sending fails.
 * fillVoteStatus copies the table back onto list items, so earlier votes and counts survive a
 * reload.
 */
package app.comment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.evrorel.Authored;
import com.bramemex.app.wowtu.net.HttpClient;
import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;
import share.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class VoteManager {
    /**
     * Builds one query with an OR clause per item and applies each returned row to the first item
     * whose vote id equals its UID. Liked and disliked flags are copied from the row, but counts
     * replace the item's values only when the stored number is larger.
     */
    public static void fillVoteStatus(List<? extends Authored> items) {
        if (items == null || items.size() <= 0) {
            return;
        }

        // Build SQL statement
        String sql = "SELECT * FROM Vote WHERE ";
        List<String> args = new ArrayList<>();
        for (Authored item : items) {
            sql += "(UID=? AND Type=?) or ";
            args.add(String.valueOf(item.getVoteId()));
            args.add(String.valueOf(item.getVoteType()));
        }
        // Drops the trailing "or " after the last clause; for two items the SQL ends "(UID=? AND
        // Type=?) or (UID=? AND Type=?) " with four arguments.
        sql = sql.substring(0, sql.length() - 3);
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, args.toArray(new String[0]));
        while (cursor.moveToNext()) {
            boolean liked = cursor.getInt(cursor.getColumnIndex("LikeStatus")) == 1;
            boolean disliked = cursor.getInt(cursor.getColumnIndex("DisLikeStatus")) == 1;
            int likeNum = cursor.getInt(cursor.getColumnIndex("LikeNum"));
            int disLikeNum = cursor.getInt(cursor.getColumnIndex("DisLikeNum"));
            String uid = cursor.getString(cursor.getColumnIndex("UID"));
            for (Authored item : items) {
                if (uid.equals(item.getVoteId())) {
                    item.setLiked(liked);
                    item.setDisliked(disliked);
                    if (likeNum > Integer.valueOf(item.getLikeCount())) {
                        item.setLikeCount("" + likeNum);
                    }
                    if (disLikeNum > Integer.valueOf(item.getDislikeCount())) {
                        item.setDislikeCount("" + disLikeNum);
                    }
                    break;
                }
            }
        }
        cursor.close();
    }

    /**
     * Changes only an existing row; when no row matches this uid and type it does nothing.
     */
    private static void updateSubmitStatus(String uid, String type, int status) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Vote WHERE UID=? AND Type=?", new String[]{uid, type});
        if (cursor.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put("SubmitStatus", status);
            db.update("Vote", values, "UID=? AND Type=?", new String[]{uid, type});
        }
        cursor.close();
    }

    /**
     * voteType 1 records a like; any other value is recorded as a dislike. The row is inserted or
     * updated before the network call, so the local state exists even if the request fails.
     */
    public static void submitVote(String uid, String type, int voteType, int newVoteNum) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        String dbQuerySql = "SELECT * FROM Vote WHERE UID=? AND Type=?";
        Cursor cursor = db.rawQuery(dbQuerySql, new String[]{uid, type});

        ContentValues values = new ContentValues();
        values.put("UID", uid);
        values.put("Type", type);
        values.put("SubmitStatus", 2);
        if (1 == voteType) {
            values.put("LikeStatus", 1);
            values.put("LikeNum", newVoteNum);
        } else {
            values.put("DisLikeStatus", 1);
            values.put("DisLikeNum", newVoteNum);
        }
        if (cursor.getCount() > 0) {
            db.update("Vote", values, "UID=? AND Type=?", new String[]{uid, type});
        } else {
            db.insert("Vote", null, values);
        }
        cursor.close();

        // "vote_type_jd" routes to the comment endpoint; every other type goes to the tucao
        // endpoint.
        boolean submitOk = "vote_type_jd".equals(type) ? voteComment(uid, voteType) : voteTucao(uid, voteType);
        updateSubmitStatus(uid, type, submitOk ? 0 : 1);
    }

    private static boolean voteComment(String commentId, int voteType) {
        Map<String, String> params = new HashMap<>();
        params.put("comment_id", commentId);
        String value = voteType == 1 ? "pos" : "neg";
        params.put("vote_type", value);
        ApiResult response = HttpClient.post("https://api.evrorel.net/api/v1/vote/comment", params);
        return ResponseUtils.isSuccess(response);
    }

    private static boolean voteTucao(String tucaoId, int voteType) {
        Map<String, String> params = new HashMap<>();
        params.put("comment_id", tucaoId);
        String value = voteType == 1 ? "pos" : "neg";
        params.put("like_type", value);
        params.put("data_type", "tucao");
        // Counts as success only when the transport succeeds and the body parses as a JSON object;
        // the contents of that object are not inspected.
        ApiResult response = HttpClient.post("https://i.evrorel.net/evrorel-vote.php", params);
        if (!ResponseUtils.isSuccess(response)) {
            return false;
        }

        try {
            new JSONObject((String) response.getBody());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}

/*
 * Exercises VoteManager against the board server and the app's local SQLite Vote table. Each vote
 * is sent, the server's item is fetched again to see the count rise, and the Vote row is read back
 * to see the stored state. item() chooses a parser by URL: tucao replies arrive wrapped in
 * data.list, while board lists go through ChannelListsTest.data. Both tests share one database and
 * one server, and each checks only rows it wrote itself.
 */
package com.bramemex.app.wowtu.service;

import static app.comment.ChannelListsTest.data;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.bramemex.app.wowtu.net.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.comment.VoteManager;
import app.evrorel.BoardComment;
import share.DatabaseHelper;

/** Votes: the Vote table's states and the server's counts. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {
    static final String BOARD = "https://api.evrorel.net/api/v1/comment/list/21183";

    /**
     * Looks up an item by id in a freshly fetched list. It returns null when the id is absent,
     * which makes the caller's getInt throw NullPointerException.
     */
    static JSONObject item(String url, String id) throws Exception {
        JSONArray list = url.contains("tucao") ? new JSONObject((String) HttpClient.get(url).getBody())
                .getJSONObject("data").getJSONArray("list") : data(url);
        for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getString("id").equals(id)) return list.getJSONObject(i);
        return null;
    }

    /** LikeStatus, DisLikeStatus, LikeNum, DisLikeNum, SubmitStatus of the row. */
    static int[] row(String uid, String type) {
        // Only the first matching row is read. The assertion on moveToFirst makes an unrecorded
        // vote fail here, instead of reading columns from an empty cursor.
        Cursor c = DatabaseHelper.getDatabase().rawQuery("SELECT * FROM Vote WHERE UID=? AND Type=?", new String[]{uid, type});
        assertTrue(c.moveToFirst());
        int[] r = new int[5];
        String[] cols = {"LikeStatus", "DisLikeStatus", "LikeNum", "DisLikeNum", "SubmitStatus"};
        for (int i = 0; i < 5; i++) r[i] = c.getInt(c.getColumnIndex(cols[i]));
        c.close();
        return r;
    }

    @Test
    public void submitVoteRecordsStateAndServerCounts() throws Exception {
        JSONObject before = data(BOARD).getJSONObject(3);
        String id = before.getString("id");
        int pos = before.getInt("vote_positive"), neg = before.getInt("vote_negative");
        // The fourth argument is the count the caller displays after the vote, and LikeNum must
        // store exactly that number. For example, a server count of 10 is stored as 11.
        VoteManager.submitVote(id, "vote_type_jd", 1, pos + 1);
        assertEquals(pos + 1, item(BOARD, id).getInt("vote_positive"));
        assertArrayEquals(new int[]{1, 0, pos + 1, 0, 0}, row(id, "vote_type_jd"));
        VoteManager.submitVote(id, "vote_type_jd", 0, neg + 1);
        assertEquals(neg + 1, item(BOARD, id).getInt("vote_negative"));
        // A dislike after a like keeps LikeStatus at 1, so both flags can be set together.
        // SubmitStatus 0 records that the server accepted both votes.
        assertArrayEquals(new int[]{1, 1, pos + 1, neg + 1, 0}, row(id, "vote_type_jd"));

        // the stored state and the higher local counts go onto items parsed from older data
        BoardComment stale = BoardComment.fromPostJson(before);
        // stale was parsed from the JSON fetched before either vote, so its counts are the old pos
        // and neg. Only the Vote row can raise them to pos + 1 and neg + 1.
        VoteManager.fillVoteStatus(Arrays.asList(stale));
        assertTrue(stale.isLiked());
        assertTrue(stale.isDisliked());
        assertEquals(String.valueOf(pos + 1), stale.getLikeCount());
        assertEquals(String.valueOf(neg + 1), stale.getDislikeCount());

        // a tucao vote goes to the other host
        JSONObject board = data(BOARD).getJSONObject(0);
        // Walks the board from the start, fetching the list again at each step, until an item has
        // at least one reply. If no item on the board has a reply, the loop runs past the end and
        // getJSONObject throws.
        for (int i = 0; board.getInt("sub_comment_count") == 0; i++) board = data(BOARD).getJSONObject(i);
        String replies = "https://api.evrorel.net/api/v1/tucao/list/" + board.getString("id");
        JSONObject tucao = new JSONObject((String) HttpClient.get(replies).getBody()).getJSONObject("data").getJSONArray("list").getJSONObject(0);
        String tid = tucao.getString("id");
        VoteManager.submitVote(tid, "vote_type_tucao", 1, tucao.getInt("vote_positive") + 1);
        assertEquals(tucao.getInt("vote_positive") + 1, item(replies, tid).getInt("vote_positive"));
        // Index 4 is SubmitStatus, and 0 means the server accepted the tucao vote.
        assertEquals(0, row(tid, "vote_type_tucao")[4]);

        // a vote the server refuses stays marked for resending
        VoteManager.submitVote("1", "vote_type_jd", 1, 1);
        assertEquals(1, row("1", "vote_type_jd")[4]);
    }

    @Test
    public void retryServiceResendsFailedVotes() throws Exception {
        // Two board items get hand-written Vote rows, both with LikeStatus 1 and LikeNum equal to
        // the server's current count. Item 6 is marked unsent (SubmitStatus 1) and item 7 is
        // marked sent (SubmitStatus 0).
        JSONObject failed = data(BOARD).getJSONObject(6), sent = data(BOARD).getJSONObject(7);
        int pos = failed.getInt("vote_positive");
        for (JSONObject o : new JSONObject[]{failed, sent}) {
            ContentValues v = new ContentValues();
            v.put("UID", o.getString("id"));
            v.put("Type", "vote_type_jd");
            v.put("LikeStatus", 1);
            v.put("LikeNum", o.getInt("vote_positive"));
            v.put("SubmitStatus", o == failed ? 1 : 0);
            DatabaseHelper.getDatabase().insert("Vote", null, v);
        }
        // onHandleIntent is called directly, so the retry runs synchronously. The intent has no
        // extras, so the service has to find its work in the Vote table alone.
        Robolectric.buildService(VoteRetryService.class).create().get().onHandleIntent(new Intent());
        assertEquals(pos + 1, item(BOARD, failed.getString("id")).getInt("vote_positive"));
        assertEquals(0, row(failed.getString("id"), "vote_type_jd")[4]);
        // The row already marked sent must not be sent again, so its server count stays unchanged.
        assertEquals(sent.getInt("vote_positive"), item(BOARD, sent.getString("id")).getInt("vote_positive"));
    }
}

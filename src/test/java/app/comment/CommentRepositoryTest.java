/*
 * Checks CommentRepository against the server: loading all of an article's comments across pages,
 * grouping them under hot and new headers, posting comments and replies after a fresh login, and
 * keeping drafts per post. busiestArticle picks the timeline article with the most comments so
 * that paging is really exercised, and ids and find read TucaoComment items out of the loaded
 * groups. The posting test depends on AccountManager's login and on the nickname kept in
 * preferences, which becomes the label of the comment built locally.
 */
package app.comment;

import static app.comment.ChannelListsTest.data;
import static org.junit.Assert.*;

import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.HttpClient;
import com.bramemex.app.wowtu.net.ResponseUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.evrorel.CommentGroup;
import app.evrorel.TucaoComment;
import app.util.PrefUtils;

/** Article comments, replies, posting and drafts against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommentRepositoryTest {
    static final String TUCAO = "https://api.evrorel.net/api/v2/tucao/post/list/";

    /**
     * A set, since only which ids are present is compared here, not their order.
     */
    static Set<String> ids(List items) {
        Set<String> ids = new HashSet<>();
        for (Object item : items) ids.add(((TucaoComment) item).getId());
        return ids;
    }

    /**
     * Returns null when no item has that content, so callers check it with assertNotNull.
     */
    static TucaoComment find(List items, String content) {
        for (Object item : items) if (content.equals(((TucaoComment) item).getContent())) return (TucaoComment) item;
        return null;
    }

    /** The timeline article with the most comments (the server's pages hold 20). */
    static String busiestArticle() throws Exception {
        JSONArray timeline = data("https://api.evrorel.net/api/v1/post/timeline");
        JSONObject best = timeline.getJSONObject(0);
        for (int i = 0; i < timeline.length(); i++)
            if (timeline.getJSONObject(i).getInt("comment_count") > best.getInt("comment_count")) best = timeline.getJSONObject(i);
        return best.getString("ID");
    }

    @Test
    public void articleCommentsArePagedToTotal() throws Exception {
        String aid = busiestArticle();
        JSONObject first = new JSONObject((String) HttpClient.get(TUCAO + aid).getBody());
        int total = first.getInt("total");
        // More than 40 comments means at least three pages of 20.
        assertTrue(total > 40);
        Set<String> served = new HashSet<>();
        // Pages from 1 upward until every one of the total ids has been seen.
        for (int page = 1; served.size() < total; page++) {
            JSONArray data = new JSONObject((String) HttpClient.get(TUCAO + aid + "?page=" + page).getBody()).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) served.add(data.getJSONObject(i).getString("id"));
        }
        CommentGroup group = (CommentGroup) CommentRepository.loadPostComments(aid).getData();
        assertEquals(total, group.getItems().size());
        assertEquals(served, ids(group.getItems()));
        // the hot ones head the list, in the server's order, then all under NEW
        JSONArray hot = first.getJSONArray("hot_tucao");
        List others = group.getOthers();
        List<String> expected = new ArrayList<>();
        // The HOT header is only added when there are hot comments, while NEW always follows.
        if (hot.length() > 0) expected.add("HOT");
        for (int i = 0; i < hot.length(); i++) expected.add(hot.getJSONObject(i).getString("id"));
        expected.add("NEW");
        List<String> head = new ArrayList<>();
        for (Object o : others.subList(0, expected.size())) head.add(o instanceof String ? (String) o : ((TucaoComment) o).getId());
        assertEquals(expected, head);
        // others holds the headers and hot entries followed by all total comments.
        assertEquals(expected.size() + total, others.size());
    }

    @Test
    public void postCommentAndReplyWithServerAnswers() throws Exception {
        String aid = busiestArticle();
        assertTrue(ResponseUtils.isSuccess(AccountManager.loginWithWeixin("wx-" + System.nanoTime())));
        // The quote and backslash must survive the request, since the label checked below has to
        // equal the nickname unchanged.
        PrefUtils.putString2("user_nickname", "阿Q \"正传\" \\");   // a name with a quote and a backslash
        // a code other than 0 comes back as the error code
        assertEquals("21003", CommentRepository.postComment("", "", aid, "", "", "", "  ").getErrorCode());
        TucaoComment target = (TucaoComment) ((CommentGroup) CommentRepository.loadPostComments(aid).getData()).getItems().get(0);
        String text = "评论" + System.nanoTime();
        // Replies to the first comment, passing its id and label as the target.
        ApiResult sent = CommentRepository.postComment("", target.getId(), aid, target.getLabel(), "", "", text);
        assertTrue(ResponseUtils.isSuccess(sent));
        TucaoComment local = (TucaoComment) sent.getData();
        // The comment built locally from the answer is flagged and carries the nickname as its
        // label.
        assertTrue(local.isFlagged());
        assertEquals(text, local.getContent());
        assertEquals(AccountManager.getNickname(), local.getLabel());
        // the server keeps it under the article, with the reply target parsed from the tag
        TucaoComment stored = find(((CommentGroup) CommentRepository.loadPostComments(aid).getData()).getItems(), text);
        assertNotNull(stored);
        // The stored copy's first tucao is the target, read back from the tag the post carried.
        assertEquals(target.getId(), ((TucaoComment) stored.getTucaos().get(0)).getId());

        // a reply to a board comment, with a fresh login (the rate limit is per auth code)
        assertTrue(ResponseUtils.isSuccess(AccountManager.loginWithWeixin("wx-" + System.nanoTime())));
        JSONObject item = data("https://api.evrorel.net/api/v1/comment/list/21183").getJSONObject(2);
        String reply = "回复" + System.nanoTime();
        PrefUtils.putString2("user_nickname", "阿Q \"正传\"");
        // postReply takes the board comment's post id and its own id, and the reply is then found
        // among that comment's category comments.
        ApiResult replied = CommentRepository.postReply(item.getString("post_id"), item.getString("id"), "", "", reply);
        assertTrue(ResponseUtils.isSuccess(replied));
        assertTrue(((TucaoComment) replied.getData()).isFlagged());
        assertEquals("阿Q \"正传\"", ((TucaoComment) replied.getData()).getLabel());
        assertNotNull(find(((CommentGroup) CommentRepository.loadCategoryComments(item.getString("id")).getData()).getItems(), reply));
    }

    @Test
    public void draftsSaveUpdateDelete() {
        // A post with no draft gives an empty string, not null.
        assertEquals("", CommentRepository.loadDraft("p1"));
        CommentRepository.saveDraft("p1", "草稿");
        CommentRepository.saveDraft("p2", "别的");
        // Saving again under p1 replaces its text instead of adding a second draft.
        CommentRepository.saveDraft("p1", "改过的草稿");
        assertEquals("改过的草稿", CommentRepository.loadDraft("p1"));
        CommentRepository.deleteDraft("p1");
        assertEquals("", CommentRepository.loadDraft("p1"));
        // Deleting p1 leaves the draft under p2 untouched.
        assertEquals("别的", CommentRepository.loadDraft("p2"));
    }
}

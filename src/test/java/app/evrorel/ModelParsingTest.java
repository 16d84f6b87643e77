/*
 * Builds models straight from JSON written in the test and checks their parsing rules: Article's
 * image, date and URL extraction, BoardComment's source tail and its mapping between post id and
 * category, and how TucaoComment and PostComment pull replies out of their text. Only
 * HttpClient.userAgent comes from outside, since the signature check compares against it.
 */
package app.evrorel;

import static org.junit.Assert.*;

import com.bramemex.app.wowtu.net.HttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.util.CommonUtils;

/** The JSON rules of the models the lists and the comment screens are built from. */
@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest {

    @Test
    public void articleFromPostJsonTakesCoverAndDate() throws Exception {
        // The first img src is taken even with other attributes before it, and the second image,
        // in single quotes, is ignored.
        Article a = Article.fromPostJson(new JSONObject()
                .put("ID", "123").put("post_title", "T").put("comment_status", "open")
                .put("post_date", "2024-05-01T12:34:56+08:00")
                .put("post_content", "<p>x<img class=\"a\" src=\"https://wx1.sinaimg.cn/large/a.jpg\"><img src='https://wx2.sinaimg.cn/large/b.jpg'></p>"));
        // the first image, resized by its size segment
        assertEquals("https://wx1.sinaimg.cn/thumb180/a.jpg", a.getThumbnail());
        // The cover swaps the same path segment for a larger size than the thumbnail.
        assertEquals("https://wx1.sinaimg.cn/mw1024/a.jpg", a.getCover());
        // A date with a T and an offset is shown as date and time, with both removed.
        assertEquals("2024-05-01 12:34:56", a.date);
        assertEquals("open", a.getStatus());
        // The page URL is built from the ID.
        assertEquals("https://evrorel.net/p/123", a.getUrl());
        // the stored JSON reads back with the thumb
        assertEquals(a.getThumbnail(), Article.fromJson(new JSONObject(a.getJson())).getThumbnail());

        // a URL without a size segment stays as it is; no image leaves no cover
        Article b = Article.fromPostJson(new JSONObject().put("ID", "1")
                .put("post_content", "<img src=\"http://example.com/a.jpg\">").put("post_date", "2024-05-01"));
        assertEquals("http://example.com/a.jpg", b.getCover());
        // A date without a time part is kept as it is.
        assertEquals("2024-05-01", b.date);
        assertNull(Article.fromPostJson(new JSONObject().put("post_content", "text")).getCover());
    }

    @Test
    public void boardCommentSignatureTailAndPostId() throws Exception {
        // The sign is the md5 of nickname then email with no spaces, while the JSON author has
        // spaces around it, so a tail here means the author is trimmed before comparing.
        String sign = CommonUtils.md5("nick" + "a@b.c");
        // The agent is the app's user agent, a semicolon, then the base64 of a JSON object holding
        // the sign.
        String agent = HttpClient.userAgent + ";" + CommonUtils.base64Encode(new JSONObject().put("sign", sign).toString());
        JSONObject json = new JSONObject().put("comment_ID", "7").put("comment_author", " nick ")
                .put("comment_author_email", "a@b.c").put("comment_agent", agent)
                .put("_extra", new JSONObject().put("category_type", "category_ooxx_picture"));
        BoardComment signed = BoardComment.fromJson(json);
        assertEquals("tail_android", signed.getSource());
        // the post id is filled from the category
        assertEquals("21183", signed.getPostId());

        // a sign that does not match the author, or another agent, gives no tail
        assertEquals("", BoardComment.fromJson(json.put("comment_author_email", "x@y.z")).getSource());
        assertEquals("", BoardComment.fromJson(json.put("comment_agent", "Mozilla;" + sign)).getSource());
        // a given post id is kept
        assertEquals("5", BoardComment.fromJson(json.put("comment_post_ID", "5")).getPostId());

        // the board list format derives the category from the post id
        BoardComment board = BoardComment.fromPostJson(new JSONObject().put("id", "5001").put("post_id", "26402")
                .put("content", "text #img#").put("date", "2024-05-01T12:34:56+0800"));
        // Post id 26402 maps to this category, the reverse of the lookup above.
        assertEquals("category_funny_picture", board.getCategory());
        // The #img# marker is stripped and the text trimmed.
        assertEquals("text", board.getContent());
        // An offset without a colon is removed just the same.
        assertEquals("2024-05-01 12:34:56", board.date);
    }

    @Test
    public void tucaoAndPostCommentReplies() throws Exception {
        // The last argument is the post id, which replaces the one in the JSON.
        TucaoComment tucao = TucaoComment.fromPostJson(new JSONObject().put("id", "9").put("post_id", "8")
                .put("content", "hi #img# #at#").put("author_type", 2).put("date_unix", 1714530000)
                .put("at_comments", new org.json.JSONArray().put(new JSONObject()
                        .put("at_comment_id", "8").put("at_author", "other"))), "123");
        assertEquals("hi", tucao.getContent());
        assertEquals("123", tucao.getPostId());
        // author_type 2 marks the comment as the author's.
        assertTrue(tucao.isAuthor());
        // The time is shown in UTC+8: 1714530000 seconds is 02:20:00 UTC, shown as 10:20:00.
        assertEquals("2024-05-01 10:20:00", tucao.getDate());
        List replies = tucao.getTucaos();
        assertEquals(1, replies.size());
        assertEquals("8", ((TucaoComment) replies.get(0)).getId());
        assertEquals("other", ((TucaoComment) replies.get(0)).getLabel());

        // The older comment format carries its reply target as a #tucao- anchor inside the text.
        TucaoComment old = TucaoComment.fromCommentJson(new JSONObject()
                .put("comment_content", "<a href=\"#tucao-123\">@abc</a> yes <a href=\"http://x\">link</a>"));
        // The #tucao- anchor goes with its text, leaving the space after it, while other links
        // stay.
        assertEquals(" yes <a href=\"http://x\">link</a>", old.getContent());
        assertEquals("123", ((TucaoComment) old.getTucaos().get(0)).getId());
        assertEquals("abc", ((TucaoComment) old.getTucaos().get(0)).getLabel());

        PostComment post = PostComment.fromJson("100", new JSONObject().put("id", "43")
                .put("content", "@<a href=\"#comment-42\">bob</a>: hello\nthere"));
        // The @ sign, the anchor and the colon are removed, and the newline is dropped instead of
        // turned into a space.
        assertEquals(" hellothere", post.getContent());
        assertEquals(1, post.getTucaos().size());
        assertEquals("42", ((PostComment) post.getTucaos().get(0)).getId());
        assertEquals("bob", ((PostComment) post.getTucaos().get(0)).getLabel());
    }
}

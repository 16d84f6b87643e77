/*
 * Parses one post-comment JSON object into a PostComment, then scans its HTML content for anchors
 * that point at other comments. Each such anchor becomes a stub PostComment in replies, holding
 * only an id from its href and a name from its link text, and its "@anchor:" form is cut from
 * contentNoNewline, which getContent returns. The thread id comes from the caller, not the JSON.
 */
package app.evrorel;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.util.CommonUtils;

/**
 * Post comment.
 */

public class PostComment extends ItemBase
{
    public String id = "";
    public String name;
    public String url;
    public String date;
    public String content;
    public String contentNoNewline;
    public String parent;

    // vote_type_jd
    public String voteUp;
    public String voteDown;

    public int floor = 0;

    /**
     * Starts as an empty Author whose id is null, so isAuthor answers false unless fromJson finds
     * an author object with a non-empty id.
     */
    public Author author = new Author();
    public String location = "";
    /* 状态 */
    private boolean selected;
    /* 状态 */
    private boolean flagged2;
    /* post id */
    private String threadId = "";

    /* 回复 */
    private List replies = new ArrayList();

    private List links = new ArrayList();

    public PostComment()
    {
    }

    /**
     * Convert a comment json to a Comment object.
     *
     * @param json comment in json format.
     * @return Comment object.
     */
    public static PostComment fromJson(String threadId, JSONObject json)
    {
        if (json == null)
            return null;
        PostComment comment = new PostComment();
        comment.id = json.optString("id");
        comment.name = json.optString("name");
        comment.url = json.optString("url");
        comment.date = json.optString("date");
        comment.content = json.optString("content");
        comment.parent = json.optString("parent");
        comment.voteUp = json.optString("vote_positive");
        comment.voteDown = json.optString("vote_negative");
        comment.threadId = threadId;
        JSONObject author = json.optJSONObject("author");
        if (author != null)
        {
            comment.author = Author.fromJson(author);
        }
        // contentNoNewline starts as content minus every newline and then loses each mention
        // below; content itself keeps the original HTML.
        comment.contentNoNewline = comment.content.replace("\n", "");
        try
        {
            // Matches an anchor whose link text holds no nested tag; group() is the whole anchor,
            // tags included.
            Pattern pattern = Pattern.compile("<a[^>]*>([^<]*)</a>");
            Matcher matcher = pattern.matcher(comment.content);
            while (matcher.find())
            {
                String matchedStr = matcher.group();
                // Anchors with no "comment-" anywhere in their markup are treated as ordinary
                // links and left in place.
                if (!matchedStr.contains("comment-"))
                    continue;
                PostComment commentNested = new PostComment();
                // parse id
                Pattern attr = Pattern
                        .compile("\\s*(?i)href\\s*=\\s*(\\\"([^\"]*\\\")|'[^']*'|([^'\">\\s]+))");
                Matcher m = attr.matcher(matchedStr);
                while (m.find())
                {
                    String group = m.group();
                    // Takes the text after "comment-" up to the last character, dropping the
                    // closing quote: for href="#comment-42" the group ends 42" and the id is 42.
                    // If several href matches occur, the last one sets the id.
                    commentNested.id = group.substring(group
                                    .indexOf("comment-") + 8,
                            group.length() - 1);
                }
                // parse name
                Spanned spanned = Html.fromHtml(matchedStr);
                // The name is the anchor's visible text after Html.fromHtml drops the tags.
                commentNested.name = spanned.toString();
                comment.replies.add(commentNested);

                // Only the exact form "@" + anchor + ":" is removed; an anchor written any other
                // way stays in the text.
                comment.contentNoNewline = comment.contentNoNewline.replace("@"
                        + matchedStr + ":", "");
            }
        }
        catch (Exception e)
        {
            // On any parse failure replies is emptied so no partial list remains, while
            // contentNoNewline keeps whatever removals already happened.
            e.printStackTrace();
            comment.location = "";
            comment.replies.clear();
        }
        return comment;
    }


    public String getId()
    {
        return this.id;
    }

    public String getPostId()
    {
        return null;
    }

    /**
     * Returns the newline-free, mention-stripped text, not the raw HTML in content.
     */
    public String getContent()
    {
        return this.contentNoNewline;
    }

    public String getDate()
    {
        return this.date;
    }

    public String getLocation()
    {
        return null;
    }

    /**
     * The disliked and liked states live in flagged2 and selected, reached only through these four
     * accessors.
     */
    public void setDisliked(boolean disliked)
    {
        this.flagged2 = disliked;
    }

    public boolean isDisliked()
    {
        return this.flagged2;
    }

    public void setLiked(boolean liked)
    {
        this.selected = liked;
    }

    public boolean isLiked()
    {
        return this.selected;
    }

    public String getVoteId()
    {
        return this.id;
    }

    public void setDislikeCount(String dislikeCount)
    {
        this.voteDown = dislikeCount;
    }

    public String getLikeCount()
    {
        return this.voteUp;
    }

    public void setLikeCount(String likeCount)
    {
        this.voteUp = likeCount;
    }

    public String getDislikeCount()
    {
        return this.voteDown;
    }

    public String getVoteType()
    {
        return "vote_type_jd";
    }

    public String getLabel()
    {
        return this.name;
    }

    public void setLabel(String label)
    {
        this.content = label;
    }

    public boolean isAuthor()
    {
        return this.author != null && !TextUtils.isEmpty(author.id);
    }

    public String getFormattedDate()
    {
        return CommonUtils.formatRelativeTime(date);
    }

    public List getChildren()
    {
        return links;
    }

    /**
     * The replies are the stubs parsed from comment anchors in fromJson.
     */
    public List getTucaos()
    {
        return this.replies;
    }


}

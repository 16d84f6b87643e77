/*
 * Builds a TucaoComment from either of two JSON layouts and serves it through ItemBase and the
 * voting accessors. fromCommentJson reads the comment_-prefixed layout, formats its epoch-second
 * date, and turns each anchor pointing at a tucao into a stub TucaoComment in tucaos while cutting
 * that anchor from content. fromPostJson reads the shorter layout, formats its date in the
 * Asia/Shanghai zone, collects image URLs into children and builds stubs from at_comments. Stubs
 * carry only an id and an author name.
 */
package app.evrorel;

import android.text.Html;
import android.text.Spanned;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.CommonUtils;

/**
 * 吐槽.
 */

public class TucaoComment extends ItemBase
{
    /* 评论id */
    private String id = "";
    /* 所属评论 */
    private String parentId = "";
    /* 所属帖子 */
    private String postId = "";
    /* 内容 */
    private String content = "";
    /* 评论时间 */
    private String date = "";
    /* 点赞数 */
    private String voteUp = "";
    /* 反对数 */
    private String voteDown = "";
    /* 评论者位置 */
    private String location = "";
    /* 作者名称 */
    private String author = "";
    /* 是否作者 */
    private boolean isAuthorFlag = false;
    /* 图片 */
    private List<String> children = new ArrayList<String>();
    /**
     * pinned backs setDisliked and isDisliked.
     */
    private boolean pinned;
    /**
     * hidden backs setLiked and isLiked.
     */
    private boolean hidden;
    /**
     * Mentioned tucaos as stub TucaoComment objects with only id and author set; getTucaos returns
     * this list.
     */
    private List tucaos = new ArrayList();

    public TucaoComment()
    {
    }

    public static TucaoComment fromCommentJson(JSONObject json)
    {
        if (json == null)
            return null;
        TucaoComment comment = new TucaoComment();
        comment.id = json.optString("comment_ID");
        comment.parentId = json.optString("comment_parent");
        comment.author = json.optString("comment_author");
        comment.content = json.optString("comment_content");
        comment.voteUp = json.optString("vote_positive");
        comment.voteDown = json.optString("vote_negative");
        // Any non-zero is_evrorel_user, negative included, marks the commenter as author; a
        // missing key reads as 0.
        comment.isAuthorFlag = json.optInt("is_evrorel_user") != 0;

        // comment_date_int is in seconds; optLong makes the product a long in milliseconds. A
        // missing key gives 0, which formats as the Unix epoch start.
        long timestamp = 1000 * json.optLong("comment_date_int");
        // Uses the device's default locale and time zone, whereas fromPostJson pins Asia/Shanghai.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date dd = new Date(timestamp);
        comment.date = sdf.format(dd);

        try
        {
            // Each anchor without nested tags is a candidate; only those whose markup contains
            // "tucao-" become stubs.
            Pattern pattern = Pattern.compile("<a[^>]*>([^<]*)</a>");
            Matcher matcher = pattern.matcher(comment.content);
            while (matcher.find())
            {
                String matchedStr = matcher.group();
                if (!matchedStr.contains("tucao-"))
                    continue;
                TucaoComment tucao = new TucaoComment();
                // parse id
                Pattern attr = Pattern
                        .compile("\\s*(?i)href\\s*=\\s*(\\\"([^\"]*\\\")|'[^']*'|([^'\">\\s]+))");
                Matcher m = attr.matcher(matchedStr);
                while (m.find())
                {
                    String group = m.group();
                    // Skips the six characters of "tucao-" and drops the final character, the
                    // closing quote: href="#tucao-7" gives a group ending 7" and id 7. If several
                    // href matches occur, the last one sets the id.
                    tucao.id = group.substring(group.indexOf("tucao-")
                            + 6, group.length() - 1);
                }
                // parse name
                // fromHtml strips the tag and leaves the link text; a leading "@" is then dropped,
                // so "@abc" gives "abc".
                Spanned spanned = Html.fromHtml(matchedStr);
                tucao.author = spanned.toString();
                if (tucao.author.startsWith("@"))
                    tucao.author = tucao.author.substring(1);
                comment.tucaos.add(tucao);
                // The matcher scans the original string, so shrinking comment.content here does
                // not disturb the loop.
                comment.content = comment.content.replace(matchedStr, "");
            }
        }
        catch (Exception e)
        {
            // Any failure empties tucaos so no partial list remains; content keeps the removals
            // made before the failure.
            e.printStackTrace();
            comment.tucaos.clear();
        }
        return comment;
    }

    /**
     * Here parentId holds the JSON post_id while postId is the caller's argument, so getPostId
     * reports the caller's value.
     */
    public static TucaoComment fromPostJson(JSONObject json, String postId)
    {
        if (json == null)
            return null;
        TucaoComment comment = new TucaoComment();
        comment.id = json.optString("id");
        comment.parentId = json.optString("post_id");
        comment.postId = postId;
        comment.author = json.optString("author");
        // Removes every #img# and #at# marker and trims; images and at_comments are read
        // separately below.
        comment.content = json.optString("content").replace("#img#", "")
                .replace("#at#", "").trim();
        comment.voteUp = json.optString("vote_positive");
        comment.voteDown = json.optString("vote_negative");
        // Only author_type 2 counts as author; a missing key reads as 0.
        comment.isAuthorFlag = json.optInt("author_type") == 2;
        comment.location = json.optString("ip_location");
        // parse date
        long timestamp = 1000 * json.optLong("date_unix");
        Date date = new java.util.Date(timestamp);
        Locale locale = Locale.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                locale);
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
        sdf.setTimeZone(timeZone);
        comment.date = sdf.format(date);

        // parse pictures
        JSONArray images = json.optJSONArray("images");
        if (images != null && images.length() > 0)
        {
            int length = images.length();
            for (int i = 0; i < length; i++)
            {
                JSONObject image = images.optJSONObject(i);
                String url = image.optString("url");
                // children holds plain URL strings, one per image entry, in array order;
                // getChildren returns this list.
                comment.children.add(url);
            }
        }

        // parse at comments
        JSONArray atComments = json.optJSONArray("at_comments");
        if (atComments != null && atComments.length() > 0)
        {
            int length = atComments.length();
            for (int i = 0; i < length; i++)
            {
                // Each at_comments entry becomes a stub with only at_comment_id and at_author set;
                // its other fields keep their empty defaults.
                JSONObject atComment = atComments.optJSONObject(i);
                TucaoComment tucao = new TucaoComment();
                tucao.id = atComment.optString("at_comment_id");
                tucao.author = atComment.optString("at_author");
                comment.tucaos.add(tucao);
            }
        }
        return comment;
    }

    public String getId()
    {
        return this.id;
    }

    public String getPostId()
    {
        return this.postId;
    }

    public String getContent()
    {
        return this.content;
    }

    public String getDate()
    {
        return this.date;
    }

    public String getLocation()
    {
        return this.location;
    }

    public void setDisliked(boolean disliked)
    {
        this.pinned = disliked;
    }

    public boolean isDisliked()
    {
        return this.pinned;
    }

    public void setLiked(boolean liked)
    {
        this.hidden = liked;
    }

    public boolean isLiked()
    {
        return this.hidden;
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

    /**
     * Returns a vote type distinct from the "vote_type_jd" of BoardComment and PostComment.
     */
    public String getVoteType()
    {
        return "vote_type_tucao";
    }

    public List getChildren()
    {
        return this.children;
    }

    public List getTucaos()
    {
        return this.tucaos;
    }

    public String getLabel()
    {
        return this.author;
    }

    /**
     * Returns the flag set during parsing; stubs keep the default false.
     */
    public boolean isAuthor()
    {
        return isAuthorFlag;
    }

    public String getFormattedDate()
    {
        return CommonUtils.formatRelativeTime(date);
    }

    public void setLabel(String label)
    {
        this.content = label;
    }

}

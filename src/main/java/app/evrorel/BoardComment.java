/*
 * Turns one comment JSON object, in either of two server layouts, into a BoardComment whose
 * getters serve the Comment interface and the like and dislike accessors. fromJson reads the
 * comment_-prefixed layout, checks an optional signature carried in the agent string, collects
 * picture and video lists and links category to post id. fromPostJson reads the shorter id/post_id
 * layout, reformats its date, and then writes a JSON string in the fromJson layout into rawJson.
 * Vote counts and the liked, disliked and read flags change only through their setters after
 * parsing.
 */
package app.evrorel;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.CommonUtils;
import share.SinaImageUrls;

/**
 * Comment parsed from JSON.
 */

public class BoardComment extends CommentBase
{
    /**
     * String fields start as empty strings, and optString in the parsers also yields empty strings
     * for missing keys, so getters return non-null text unless a setter is handed null.
     */
    public String id = "";
    public String postId = "";
    public String author = "";
    public String authorEmail = "";
    public String authorUrl = "";
    public String authorIp = "";
    public String date = "";
    public String dateGmt = "";
    public String content = "";
    public String textContent = "";
    public String agent = "";
    /**
     * Stays empty unless fromJson verifies the agent signature, in which case it becomes
     * "tail_android".
     */
    private String source = "";

    // vote_type_jd
    public String voteUp = "";
    public String voteDown = "";
    private String userId = "";
    /**
     * Parsed with optInt, so a missing or non-numeric value gives 0; getSubCommentCount returns it
     * as text.
     */
    public int subCommentCount = 0;
    public String extra = "";

    public boolean flagged = false;
    /**
     * pinned backs the disliked state and hidden the liked state, through setDisliked/isDisliked
     * and setLiked/isLiked.
     */
    public boolean pinned;
    public boolean hidden;

    /**
     * Filled from _extra.category_type in fromJson, or from a fixed post-id table in fromPostJson;
     * in fromJson the same category values drive the post-id fill-in.
     */
    private String category = "";    // category_type
    private String parentLink = "";
    private String parentTitle = "";
    private String pageNum = "";
    /**
     * In fromJson this is the input object's text as received; in fromPostJson it is a string
     * rebuilt in fromJson's key layout. getJson returns it.
     */
    private String rawJson = "";
    private boolean read = false;

    /**
     * pics holds PictureInfo objects and videos holds the results of Video.fromJson; fromPostJson
     * fills only pics.
     */
    public List pics = new ArrayList();
    public List videos = new ArrayList();

    public BoardComment()
    {

    }

    /**
     * Convert a comment json to a Comment object.
     *
     * @param json comment in json format.
     * @return Comment object.
     */
    public static BoardComment fromJson(JSONObject json)
    {
        if (json == null)
            return null;

        BoardComment comment = new BoardComment();
        // parse basic info
        comment.id = json.optString("comment_ID");
        comment.postId = json.optString("comment_post_ID");
        comment.author = json.optString("comment_author");
        comment.authorEmail = json.optString("comment_author_email");
        comment.authorUrl = json.optString("comment_author_url");
        comment.authorIp = json.optString("comment_author_IP");
        comment.date = json.optString("comment_date");
        comment.dateGmt = json.optString("comment_date_gmt");
        comment.content = json.optString("comment_content");
        // Surrounding whitespace is trimmed from text_content only; content keeps its raw value.
        comment.textContent = json.optString("text_content").trim();
        comment.subCommentCount = json.optInt("sub_comment_count");
        comment.parentLink = json.optString("parent_link");
        comment.parentTitle = json.optString("parent_title");
        comment.agent = json.optString("comment_agent");

        // tail info
        comment.voteUp = json.optString("vote_positive");
        comment.voteDown = json.optString("vote_negative");
        comment.userId = json.optString("user_id");
        // Captured before the post-id fill-in below, so a filled-in postId does not appear in this
        // text.
        comment.rawJson = json.toString();

        // parse signature
        if (!CommonUtils.isEmpty(comment.agent)
                && comment.agent.startsWith(
                "Sample Android App V"))
        {
            String agent = comment.agent;
            // The agent is split on ';' and only the second piece is used: it is base64-decoded
            // through CommonUtils, parsed as a JSON object and passed to Signature.fromJson.
            String[] parts = agent.split(";");
            if (parts.length > 1)
            {
                String signaturePart = parts[1];
                if (!CommonUtils.isEmpty(signaturePart))
                {
                    signaturePart = CommonUtils.base64Decode(signaturePart);
                    try
                    {
                        JSONObject properties = new JSONObject(signaturePart);
                        Signature signature = Signature.fromJson(properties);
                        if (signature != null)
                        {
                            String sign = signature.getSign();
                            // The signature's sign is compared with CommonUtils.md5 of the trimmed
                            // author followed by the trimmed email; for author "ab " and email "
                            // cd" the digest input is "abcd". Both values must be non-empty and
                            // equal for source to be set.
                            String temp = comment.author.trim()
                                    + comment.authorEmail.trim();
                            temp = CommonUtils.md5(temp);
                            if (!CommonUtils.isEmpty(sign)
                                    && !CommonUtils.isEmpty(temp)
                                    && temp.equals(sign))
                            {
                                comment.source = "tail_android";
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // A decode or JSON failure is only printed; parsing continues and source
                        // stays empty.
                        e.printStackTrace();
                    }
                }
            }
        }
        // parse pictures
        JSONArray pics = json.optJSONArray("pics");
        if (pics != null && pics.length() > 0)
        {
            for (int i = 0; i < pics.length(); i++)
            {
                // optString turns each entry into text, so a non-string entry becomes its string
                // form rather than being skipped.
                String src = pics.optString(i);
                PictureInfo info = new PictureInfo();
                info.setUrl(src);

                // Every URL gets a PictureInfo. For Sina images the medium, small and large
                // variants are set too.
                SinaImageUrls sinaImageUrls = new SinaImageUrls(src);
                // When the helper does not recognise the URL, the medium, small and large URLs
                // keep PictureInfo's empty-string defaults.
                if (sinaImageUrls.isSinaImage())
                {
                    info.setMediumUrl(sinaImageUrls.getMediumUrl());
                    info.setSmallUrl(sinaImageUrls.getSmallUrl());
                    info.setLargeUrl(sinaImageUrls.getLargeUrl());
                }
                comment.pics.add(info);
            }
        }
        JSONArray videos = json.optJSONArray("videos");
        if (videos != null && videos.length() > 0)
        {
            for (int i = 0; i < videos.length(); i++)
            {
                // An entry that is not an object reaches Video.fromJson as null and comes back
                // null.
                Video video = Video.fromJson(videos.optJSONObject(i));
                comment.videos.add(video);
            }
        }
        // _extra supplies the category and page number; without it both stay empty.
        JSONObject extra = json.optJSONObject("_extra");
        if (extra != null)
        {
            comment.category = extra.optString("category_type");
            comment.pageNum = extra.optString("page_num");
        }
        // fill in a missing post id from the category
        if (TextUtils.isEmpty(comment.postId)
                && !TextUtils.isEmpty(comment.category))
        {

            // Runs only when postId is empty and category is set: three category values map to
            // fixed post ids, and any other category leaves postId empty.
            if (comment.category
                    .equals("category_funny_picture"))
            {
                comment.postId = "26402";
            }
            else if (comment.category
                    .equals("category_ooxx_picture"))
            {
                comment.postId = "21183";
            }
            else if (comment.category.equals("category_joke"))
            {
                comment.postId = "55592";
            }
        }
        return comment;
    }

    /**
     * Convert a post comment json to a Comment object.
     *
     * @param json comment in json format.
     * @return Comment object.
     */
    public static BoardComment fromPostJson(JSONObject json)
    {
        if (json == null)
            return null;

        BoardComment comment = new BoardComment();
        // parse basic info
        comment.id = json.optString("id");
        comment.postId = json.optString("post_id");
        comment.author = json.optString("author");
        // The date must carry a numeric zone offset to match the Z pattern; it is rewritten as
        // Asia/Shanghai wall time without the offset. On any parse failure date keeps its empty
        // default and nothing is reported.
        String date = json.optString("date");
        try
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",
                    Locale.getDefault());
            java.util.Date date1 = format.parse(date);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            TimeZone zone = TimeZone.getTimeZone("Asia/Shanghai");
            sdf.setTimeZone(zone);
            comment.date = sdf.format(date1);
        }
        catch (Exception e)
        {
        }

        // Every #img# marker is removed and the text trimmed before it is stored as textContent.
        comment.textContent = json.optString("content").replace(
                "#img#", "").trim();
        comment.subCommentCount = json.optInt("sub_comment_count");

        // tail info
        comment.voteUp = json.optString("vote_positive");
        comment.voteDown = json.optString("vote_negative");
        // After the vote fields, five fixed post ids set the category; three of them reverse
        // fromJson's fill-in, and any other id leaves category empty.
        comment.userId = json.optString("user_id");

        // derive the category from the post id
        if (comment.postId.equals("26402"))
            comment.category = "category_funny_picture";
        else if (comment.postId
                .equals("21183"))
            comment.category = "category_ooxx_picture";
        else if (comment.postId.equals("102312"))
            comment.category = "category_fml";
        else if (comment.postId.equals("108629"))
            comment.category = "category_girl";
        else if (comment.postId.equals("55592"))
            comment.category = "category_joke";

        // parse pictures
        JSONArray images = json.optJSONArray("images");
        if (images != null && images.length() > 0)
        {
            int length = images.length();
            for (int i = 0; i < length; i++)
            {
                // Each image object contributes its url key; the helper adds size variants as in
                // fromJson.
                JSONObject image = images.optJSONObject(i);
                String src = image.optString("url");
                PictureInfo info = new PictureInfo();
                info.setUrl(src);
                SinaImageUrls sinaImageUrls = new SinaImageUrls(src);
                if (sinaImageUrls.isSinaImage())
                {
                    info.setMediumUrl(sinaImageUrls.getMediumUrl());
                    info.setSmallUrl(sinaImageUrls.getSmallUrl());
                    info.setLargeUrl(sinaImageUrls.getLargeUrl());
                }
                comment.pics.add(info);
            }
        }

        // compose comment json
        StringBuilder builder = new StringBuilder();
        // Rebuilds a JSON string using fromJson's keys; JSONObject.quote escapes each value and
        // wraps it in quotes, so text containing quotes or backslashes stays valid JSON.
        builder.append("{");
        builder.append("\"comment_ID\":")
                .append(JSONObject.quote(comment.id) + ",");
        builder.append("\"comment_post_ID\":")
                .append(JSONObject.quote(comment.postId) + ",");
        builder.append("\"comment_author\":")
                .append(JSONObject.quote(comment.author) + ",");
        builder.append("\"comment_date\":").append(JSONObject.quote(comment.date) + ",");
        builder.append("\"user_id\":").append(JSONObject.quote(comment.userId) + ",");
        builder.append("\"vote_positive\":").append(JSONObject.quote(comment.voteUp) + ",");
        builder.append("\"vote_negative\":").append(JSONObject.quote(comment.voteDown) + ",");
        // sub_comment_count is written as a quoted string; fromJson reads it back with optInt,
        // which converts numeric text.
        builder.append("\"sub_comment_count\":")
                .append("\"" + comment.subCommentCount + "\",");
        builder.append("\"text_content\":")
                .append(JSONObject.quote(comment.textContent) + ",");

        // _extra carries only category_type, so page_num does not survive a round trip through
        // fromJson.
        builder.append("\"_extra\":")
                .append("{")
                .append("\"category_type\":").append(JSONObject.quote(comment.category))
                .append("}");
        // pictures
        if (comment.pics.size() > 0)
        {
            // The comma goes before "pics" because _extra closed the previous field without one;
            // with no pictures the key is left out and the object closes right after _extra.
            builder.append(",");
            builder.append("\"pics\":[");
            int total = comment.pics.size();
            for (int i = 0; i < total; i++)
            {
                // The cast holds because pics receives only PictureInfo objects, which implement
                // MediaItem.
                MediaItem mediaItem = (MediaItem) comment.pics.get(i);
                builder.append(JSONObject.quote(mediaItem.getUrl()));
                // A separator follows every URL except the last, so two pictures give ["u1","u2"].
                if (i < total - 1)
                {
                    builder.append(",");
                }
            }
            builder.append("]");
        }
        builder.append("}");
        comment.rawJson = builder.toString();
        return comment;
    }

    public String getId()
    {
        return this.id;
    }

    public String getName()
    {
        return this.author;
    }

    /**
     * getItemId and getVoteId both return the comment id.
     */
    public String getItemId()
    {
        return getId();
    }

    public String getUserId()
    {
        return this.userId;
    }

    public String getPostId()
    {
        return this.postId;
    }

    public String getCategory()
    {
        return this.category;
    }

    /**
     * The content type is the category value.
     */
    public String getContentType()
    {
        return getCategory();
    }

    public String getSubCommentCount()
    {
        return subCommentCount + "";
    }

    public List getPics()
    {
        return this.pics;
    }

    public List getVideos()
    {
        return this.videos;
    }

    /**
     * Returns the plain text_content form, not the raw content field.
     */
    public String getContent()
    {
        return this.textContent;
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
     * The same vote type PostComment returns; TucaoComment uses its own.
     */
    public String getVoteType()
    {
        return "vote_type_jd";
    }

    public boolean isRead()
    {
        return this.read;
    }

    public void setRead(boolean read)
    {
        this.read = read;
    }

    public String getJson()
    {
        return this.rawJson;
    }

    /**
     * Formats the stored date string; for fromPostJson comments that is the Shanghai-time text
     * built above, or empty if parsing failed.
     */
    public String getFormattedDate()
    {
        return CommonUtils.formatRelativeTime(date);
    }

    public String getSource()
    {
        return this.source;
    }

    public String getParentLink()
    {
        return this.parentLink;
    }

    public String getParentTitle()
    {
        return this.parentTitle;
    }
}

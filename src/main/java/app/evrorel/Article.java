/*
 * Article models one post and fills itself from either of two JSON shapes. fromJson reads an API
 * object, including nested author, custom fields, categories, tags and comments. fromPostJson
 * reads a raw record with post_* keys and fixes type and status to constants. It also takes the
 * first image in the body as a cover, rewrites that image's size segment to make thumb and medium
 * URLs, and serialises the result with toJson. Either way the JSON text ends up in the json field
 * that getJson returns, while the favorite and read flags are plain in-memory state changed only
 * through their setters.
 */
package app.evrorel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.CommonUtils;

public class Article extends PostBase {
    /**
     * Captures the src value of an img tag; the lazy group stops at the first quote after it, so
     * for <img class="a" src="x.jpg"> group 1 is x.jpg.
     */
    private static final Pattern IMG_PATTERN = Pattern.compile("<img[^<>]*?\\ssrc=['\"]?(.*?)['\"].*?>");
    /**
     * Group 1 is scheme plus host, then exactly one of the listed size segments, and group 2 is
     * the rest of the path; the size segment must come directly after the host.
     */
    private static final Pattern THUMB_PATTERN = Pattern.compile("^(https?://[^/]+)/(?:mw\\d+|thumb180|thumbnail|orj480|large|custom|medium|small)/(.+)$");
    public String id;
    public String type;
    public String slug;
    public String url;
    public String status;
    public String title;
    public String titlePlain;
    public String content;
    public String excerpt;
    public String date;
    public String modified;
    public String commentCount;
    public String commentStatus;
    /**
     * author and customFields start non-null, so fromPostJson can write into them directly and the
     * getters that read their fields never face a null holder unless fromJson replaces them.
     */
    public Author author = new Author();
    public Thumbnail customFields = new Thumbnail();
    /**
     * The lists are raw and untyped; fromJson adds Category, Tag and PostComment objects to them,
     * while fromPostJson leaves them empty.
     */
    public List categories = new ArrayList();
    public List tags = new ArrayList();
    public List comments = new ArrayList();

    /**
     * Backs isFavorite and setFavorite; it is never read from or written to JSON.
     */
    private boolean flag;
    private boolean read = false;
    /**
     * Holds the text getJson returns: the received object's toString in fromJson, or toJson's
     * output in fromPostJson, and an empty string for an Article built any other way.
     */
    private String json = "";

    public static Article fromJson(JSONObject json) {
        // fromJson 负责把接口返回的 JSON 转成文章模型及其嵌套对象。
        if (json == null) {
            // Callers must check for null, because no empty Article is produced for missing input.
            return null;
        }
        Article article = new Article();
        // optString yields an empty string for missing keys, so every string field is non-null
        // after this block.
        article.id = json.optString("id");
        article.type = json.optString("type");
        article.slug = json.optString("slug");
        article.url = json.optString("url");
        article.status = json.optString("status");
        article.title = json.optString("title");
        article.titlePlain = json.optString("title_plain");
        article.content = json.optString("content");
        article.excerpt = json.optString("excerpt");
        article.date = json.optString("date");
        article.modified = json.optString("modified");
        article.commentCount = json.optString("comment_count");
        article.commentStatus = json.optString("comment_status");
        // Keeps the complete received object, including keys this class does not map to fields.
        article.json = json.toString();
        JSONObject authorJson = json.optJSONObject("author");
        // The default Author is kept when the key is absent or not an object.
        if (authorJson != null) {
            article.author = Author.fromJson(authorJson);
        }

        JSONObject fieldsJson = json.optJSONObject("custom_fields");
        if (fieldsJson != null) {
            article.customFields = Thumbnail.fromJson(fieldsJson);
        }
        JSONArray categories = json.optJSONArray("categories");
        if (categories != null && categories.length() > 0) {
            for (int i = 0; i < categories.length(); i++) {
                // optJSONObject gives null for elements that are not objects, and that null is
                // passed on to Category.fromJson as is.
                Category item = Category.fromJson(categories.optJSONObject(i));
                article.categories.add(item);
            }
        }
        JSONArray tags = json.optJSONArray("tags");
        if (tags != null && tags.length() > 0) {
            for (int i = 0; i < tags.length(); i++) {
                Tag item = Tag.fromJson(tags.optJSONObject(i));
                article.tags.add(item);
            }
        }
        JSONArray comments = json.optJSONArray("comments");
        if (comments != null && comments.length() > 0) {
            for (int i = 0; i < comments.length(); i++) {
                // Each comment receives the article id, so it is already set by the time this loop
                // runs.
                PostComment item = PostComment.fromJson(article.id, comments.optJSONObject(i));
                article.comments.add(item);
            }
        }
        return article;
    }

    public static Article fromPostJson(JSONObject json) {
        // fromPostJson 把原始文章 JSON（post_* 字段）转成统一的 Article。
        if (json == null) {
            return null;
        }
        Article article = new Article();
        // Raw records use the uppercase key ID; a missing key leaves the id empty and the URL ends
        // in an empty path segment.
        article.id = json.optString("ID");
        article.type = "post";
        article.status = "publish";
        article.slug = json.optString("post_name");
        article.url = "https://evrorel.net/p/" + article.id;
        article.title = json.optString("post_title");
        // The plain title is an unchanged copy of post_title, with no markup removed.
        article.titlePlain = article.title;
        article.content = json.optString("post_content");
        article.excerpt = json.optString("post_excerpt");
        article.date = formatDate(json.optString("post_date"));
        article.commentCount = json.optString("comment_count");
        article.commentStatus = json.optString("comment_status");

        String authorName = json.optString("post_author");
        // The single post_author value serves as both author id and nickname.
        article.author.id = authorName;
        article.author.nickname = authorName;
        String cover = extractImage(article.content);
        // With no image found, the thumb and medium values of customFields are left as they were.
        if (!CommonUtils.isEmpty(cover)) {
            article.customFields.thumb = resizeImage(cover, "thumb180");
            article.customFields.medium = resizeImage(cover, "mw1024");
        }
        // Runs last because toJson reads the fields set above; moving it earlier would serialise
        // empty values.
        article.json = toJson(article);
        return article;
    }

    private static String formatDate(String value) {
        // formatDate 把 ISO 时间截取到秒，并把 'T' 换成空格。
        if (CommonUtils.isEmpty(value)) {
            return "";
        }
        // An ISO-like value of at least 19 characters such as YYYY-MM-DDThh:mm:ss.sssZ becomes
        // YYYY-MM-DD hh:mm:ss, while a shorter value is returned unchanged, with any T kept.
        return value.length() >= 19 ? value.substring(0, 19).replace('T', ' ') : value;
    }

    /**
     * Writes only the fields fromPostJson fills, using the same keys fromJson reads; modified, the
     * lists and the medium URL are left out, and any exception yields an empty string.
     */
    private static String toJson(Article article) {
        // toJson 把 Article 序列化为简化 JSON。
        try {
            JSONObject json = new JSONObject();
            json.put("id", article.id);
            json.put("type", article.type);
            json.put("slug", article.slug);
            json.put("url", article.url);
            json.put("status", article.status);
            json.put("title", article.title);
            json.put("title_plain", article.titlePlain);
            json.put("content", article.content);
            json.put("excerpt", article.excerpt);
            json.put("date", article.date);
            json.put("comment_count", article.commentCount);
            json.put("comment_status", article.commentStatus);

            JSONObject authorJson = new JSONObject();
            authorJson.put("id", article.author.id);
            authorJson.put("nickname", article.author.nickname);
            json.put("author", authorJson);

            JSONObject fieldsJson = new JSONObject();
            JSONArray thumbList = new JSONArray();
            thumbList.put(article.customFields.thumb);
            // The thumb URL is stored as a one-element array under thumb_c, not as a plain string.
            fieldsJson.put("thumb_c", thumbList);
            json.put("custom_fields", fieldsJson);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String extractImage(String content) {
        // extractImage 从正文 HTML 里提取第一张图片地址。
        if (CommonUtils.isEmpty(content)) {
            return "";
        }
        Matcher matcher = IMG_PATTERN.matcher(content);
        // find stops at the first match, so only the first image in the body counts, and a blank
        // capture becomes an empty string.
        if (matcher.find()) {
            String image = matcher.group(1);
            return CommonUtils.isEmpty(image) ? "" : image.trim();
        }
        return "";
    }

    private static String resizeImage(String url, String size) {
        // resizeImage 把图片地址里的尺寸路径片段替换成目标尺寸；不匹配时原样返回。
        if (CommonUtils.isEmpty(url)) {
            return "";
        }
        Matcher matcher = THUMB_PATTERN.matcher(url);
        if (matcher.matches()) {
            return matcher.group(1) + "/" + size + "/" + matcher.group(2);
        }
        return url;
    }

    @Override
    public boolean isFavorite() {
        return flag;
    }

    @Override
    public void setFavorite(boolean favorite) {
        this.flag = favorite;
    }

    @Override
    public String getContentType() {
        return "content_article";
    }

    @Override
    public String getDate() {
        // Returns the date converted by CommonUtils.formatRelativeTime, not the stored string.
        return CommonUtils.formatRelativeTime(date);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getExcerpt() {
        return excerpt;
    }

    @Override
    public String getCommentCount() {
        return commentCount;
    }

    @Override
    public String getStatus() {
        return commentStatus;
    }

    @Override
    public String getThumbnail() {
        // The thumbnail is the thumb URL, while getCover below returns the medium URL.
        return customFields.thumb;
    }

    @Override
    public String getTextContent() {
        return content;
    }

    @Override
    public String getAuthor() {
        return author.nickname;
    }

    @Override
    public boolean isRead() {
        return read;
    }

    @Override
    public String getCover() {
        return customFields.medium;
    }

    @Override
    public String getJson() {
        return json;
    }

    @Override
    public String getItemId() {
        // The item id is the article id itself.
        return getId();
    }

    @Override
    public void setRead(boolean read) {
        this.read = read;
    }

}

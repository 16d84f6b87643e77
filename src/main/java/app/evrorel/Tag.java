/*
 * Plain tag record filled by fromJson with optString, so missing keys become empty strings and
 * post_count stays a string; a null object yields null instead of a Tag.
 */
package app.evrorel;

import java.io.Serializable;

import org.json.JSONObject;

public class Tag implements Serializable {
    public String id;
    public String slug;
    public String title;
    public String description;
    public String postCount;

    public static Tag fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Tag item = new Tag();
        item.id = json.optString("id");
        item.slug = json.optString("slug");
        item.title = json.optString("title");
        item.description = json.optString("description");
        item.postCount = json.optString("post_count");
        return item;
    }
}

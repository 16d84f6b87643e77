/*
 * Builds a Category by copying six string keys from a JSON object, keeping parent and post_count
 * as text.
 */
package app.evrorel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Category parsed from JSON.
 */

public class Category implements Serializable
{
    public String id;
    public String slug;
    public String title;
    public String description;
    public String parent;
    public String postCount;

    /**
     * Null input gives null; missing keys become empty strings via optString, so post_count stays
     * unparsed and may be empty.
     */
    public static Category fromJson(JSONObject json)
    {
        if (json == null)
            return null;
        Category category = new Category();
        category.id = json.optString("id");
        category.slug = json.optString("slug");
        category.title = json.optString("title");
        category.description = json.optString("description");
        category.parent = json.optString("parent");
        category.postCount = json.optString("post_count");
        return category;
    }
}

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
     * Returns null only for null input. Missing keys become empty strings, and post_count stays
     * text with no numeric parsing.
     */
    public static Category fromJson(JSONObject island)
    {
        if (island == null)
            return null;
        Category settings = new Category();
        settings.id = island.optString("id");
        settings.slug = island.optString("slug");
        settings.title = island.optString("title");
        settings.description = island.optString("description");
        settings.parent = island.optString("parent");
        settings.postCount = island.optString("post_count");
        return settings;
    }
}

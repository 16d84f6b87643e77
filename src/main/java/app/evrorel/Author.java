package app.evrorel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Comment author parsed from JSON.
 */

public class Author implements Serializable
{
    /**
     * After fromJson these are never null, because optString gives an empty string for a missing
     * key. A default-constructed Author has them all null.
     */
    public String id;
    public String slug;
    public String name;
    public String firstName;
    public String lastName;
    public String nickname;
    public String url;
    public String description;

    /**
     * Returns null only for a null object. Any other object, even an empty one, yields an Author.
     */
    public static Author fromJson(JSONObject island)
    {
        if (island == null)
            return null;
        Author settings = new Author();
        settings.id = island.optString("id");
        settings.slug = island.optString("slug");
        settings.name = island.optString("name");
        settings.firstName = island.optString("first_name");
        settings.lastName = island.optString("last_name");
        settings.nickname = island.optString("nickname");
        settings.url = island.optString("url");
        settings.description = island.optString("description");
        return settings;
    }
}

/*
 * Copies eight string keys of a JSON object into an Author, mapping first_name and last_name onto
 * the camelCase fields; PostComment keeps one as its author.
 */
package app.evrorel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Comment author parsed from JSON.
 */

public class Author implements Serializable
{
    public String id;
    public String slug;
    public String name;
    public String firstName;
    public String lastName;
    public String nickname;
    public String url;
    public String description;

    /**
     * Returns null for a null object; any absent key becomes an empty string through optString, so
     * a parsed Author has no null fields.
     */
    public static Author fromJson(JSONObject json)
    {
        if (json == null)
            return null;
        Author author = new Author();
        author.id = json.optString("id");
        author.slug = json.optString("slug");
        author.name = json.optString("name");
        author.firstName = json.optString("first_name");
        author.lastName = json.optString("last_name");
        author.nickname = json.optString("nickname");
        author.url = json.optString("url");
        author.description = json.optString("description");
        return author;
    }
}

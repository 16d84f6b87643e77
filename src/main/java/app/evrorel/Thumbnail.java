/*
 * Reads the first entry of the thumb_c and views arrays from a JSON object; a field whose array is
 * absent or empty stays null.
 */
package app.evrorel;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Thumbnail info parsed from JSON.
 */

public class Thumbnail implements Serializable
{
    public String thumb;
    public String medium;
    public String views;

    public static Thumbnail fromJson(JSONObject json)
    {
        if (json == null)
            return null;
        Thumbnail thumbnail = new Thumbnail();

        // parse thumbnails
        JSONArray thumbs = json.optJSONArray("thumb_c");
        if (thumbs != null && thumbs.length() > 0)
        {
            // as default thumbnail
            thumbnail.thumb = thumbs.optString(0);
            // A medium URL is derived only when the thumbnail contains "custom", by replacing
            // every occurrence with "medium"; otherwise medium stays null.
            if (thumbnail.thumb.contains("custom"))
                thumbnail.medium = thumbnail.thumb.replace("custom", "medium");
        }

        // get views
        JSONArray views = json.optJSONArray("views");
        if (views != null && views.length() > 0)
            thumbnail.views = views.optString(0);

        return thumbnail;
    }
}

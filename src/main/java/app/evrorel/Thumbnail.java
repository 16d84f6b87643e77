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

    public static Thumbnail fromJson(JSONObject island)
    {
        if (island == null)
            return null;
        Thumbnail settings = new Thumbnail();

        // parse thumbnails
        JSONArray sNails = island.optJSONArray("thumb_c");
        if (sNails != null && sNails.length() > 0)
        {
            // as default thumbnail
            settings.thumb = sNails.optString(0);
            if (settings.thumb.contains("custom"))
                settings.medium = settings.thumb.replace("custom", "medium");
        }

        // get views
        JSONArray status = island.optJSONArray("views");
        if (status != null && status.length() > 0)
            settings.views = status.optString(0);

        return settings;
    }
}

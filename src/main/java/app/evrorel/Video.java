/*
 * Reads a video description from JSON, choosing key names by the video_source value; getUrl
 * exposes the chosen URL through Linked.
 */
package app.evrorel;

import org.json.JSONObject;

/**
 * Video info parsed from JSON.
 */

public class Video implements Linked
{
    /**
     * All fields default to empty strings, so an unrecognised source leaves everything but title
     * empty.
     */
    private String title = "";
    private String source = "";
    private String url = "";
    private String description = "";
    private String thumbnail = "";
    private String thumbnailV2 = "";

    public static Video fromJson(JSONObject json)
    {
        if (json == null)
            return null;
        Video video = new Video();
        video.title = json.optString("title");
        String videoSource = json.optString("video_source");
        // Three video_source values are recognised, each with its own key names for URL,
        // description and two thumbnail sizes: the first reads url, desc, img and mimg, the second
        // link, description, thumbnail and thumbnail_v2, the third playUrl, description, picUrl
        // and bigPicUrl. Comparison is exact and case-sensitive, and a missing video_source is an
        // empty string that matches none.
        if (videoSource.equals("56"))
        {
            video.url = json.optString("url");
            video.description = json
                    .optString("desc");
            video.thumbnail = json
                    .optString("img");
            video.thumbnailV2 = json
                    .optString("mimg");
        }
        else if (videoSource.equals("youku"))
        {
            video.url = json.optString("link");
            video.description = json
                    .optString("description");
            video.thumbnail = json
                    .optString("thumbnail");
            video.thumbnailV2 = json
                    .optString("thumbnail_v2");
        }
        else if (videoSource.equals("tudou"))
        {
            video.url = json.optString("playUrl");
            video.description = json
                    .optString("description");
            video.thumbnail = json
                    .optString("picUrl");
            video.thumbnailV2 = json
                    .optString("bigPicUrl");
        }
        return video;
    }

    @Override
    public String getUrl() {
        return this.url;
    }
}

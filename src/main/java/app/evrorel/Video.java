package app.evrorel;

import org.json.JSONObject;

/**
 * Video info parsed from JSON.
 */

public class Video implements Linked
{
    private String title = "";
    private String source = "";
    private String url = "";
    private String description = "";
    private String thumbnail = "";
    private String thumbnailV2 = "";

    /**
     * Each video_source ("56", "youku", "tudou") uses its own keys. Any other source leaves url,
     * description and thumbnails empty and keeps only title.
     */
    public static Video fromJson(JSONObject island)
    {
        if (island == null)
            return null;
        Video video = new Video();
        video.title = island.optString("title");
        String videoSource = island.optString("video_source");
        // optString gives an empty string for a missing key, so equals never sees null.
        if (videoSource.equals("56"))
        {
            video.url = island.optString("url");
            video.description = island
                    .optString("desc");
            video.thumbnail = island
                    .optString("img");
            video.thumbnailV2 = island
                    .optString("mimg");
        }
        else if (videoSource.equals("youku"))
        {
            video.url = island.optString("link");
            video.description = island
                    .optString("description");
            video.thumbnail = island
                    .optString("thumbnail");
            video.thumbnailV2 = island
                    .optString("thumbnail_v2");
        }
        else if (videoSource.equals("tudou"))
        {
            video.url = island.optString("playUrl");
            video.description = island
                    .optString("description");
            video.thumbnail = island
                    .optString("picUrl");
            video.thumbnailV2 = island
                    .optString("bigPicUrl");
        }
        return video;
    }

    @Override
    public String getUrl() {
        return this.url;
    }
}

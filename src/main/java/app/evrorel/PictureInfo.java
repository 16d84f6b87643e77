package app.evrorel;

/**
 * Picture info.
 */

public class PictureInfo implements MediaItem
{
    /**
     * The fields keep their serialized names: caption holds the medium URL, title the small one and
     * source the large one.
     */
    private String url;
    private int height;
    private int width;
    private int size;
    private String caption = "";
    private String title = "";
    private String source = "";
    private boolean gif;

    /**
     * height holds the width, size the height, width the view height and gif the large flag.
     */
    @Override
    public void setWidth(int width) {
        this.height = width;
    }

    @Override
    public int getHeight() {
        return this.size;
    }

    @Override
    public boolean isLarge() {
        return this.gif;
    }

    public void setLargeUrl(String largeUrl)
    {
        this.source = largeUrl;
    }

    public void setSmallUrl(String smallUrl)
    {
        this.title = smallUrl;
    }

    public void setMediumUrl(String mediumUrl)
    {
        this.caption = mediumUrl;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    @Override
    public void setLarge(boolean large)
    {
        this.gif = large;
    }

    @Override
    public String getUrl()
    {
        return this.url;
    }

    @Override
    public String getMediumUrl()
    {
        return this.caption;
    }

    @Override
    public int getWidth()
    {
        return this.height;
    }

    @Override
    public String getSmallUrl()
    {
        return this.title;
    }

    @Override
    public String getLargeUrl()
    {
        return this.source;
    }

    /**
     * A case-sensitive check of the URL suffix; it throws NullPointerException if setUrl was never
     * called.
     */
    @Override
    public boolean isGif()
    {
        return this.url.endsWith(".gif");
    }

    @Override
    public int getViewHeight()
    {
        return this.width;
    }

    @Override
    public void setViewHeight(int height)
    {
        this.width = height;
    }

    @Override
    public void setHeight(int height)
    {
        this.size = height;
    }
}

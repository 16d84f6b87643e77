package app.evrorel;

import java.io.Serializable;

/**
 * Width, height, view height and the large flag have setters, so these values can change after the
 * item is built; the URLs cannot.
 */
public interface MediaItem extends Serializable {
    void setWidth(int width);

    int getHeight();

    boolean isLarge();

    void setLarge(boolean large);

    String getUrl();

    String getMediumUrl();

    int getWidth();

    String getSmallUrl();

    String getLargeUrl();

    boolean isGif();

    int getViewHeight();

    void setViewHeight(int height);

    void setHeight(int height);
}

package app.evrorel;

import java.io.Serializable;

/**
 * Width, height, count and visibility have setters, so these values can change after the item is
 * built; URL, title and MIME type cannot.
 */
public interface MediaItem extends Serializable {
    void setCount(int count);

    int getCount();

    boolean isVisible();

    void setVisible(boolean visible);

    String getUrl();

    String getTitle();

    int getWidth();

    String getMimeType();

    String getCaption();

    boolean isLoaded();

    int getHeight();

    void setWidth(int width);

    void setHeight(int height);
}

/*
 * Contract for listable content with a type tag, read state, JSON and item id.
 */
package app.evrorel;

import java.io.Serializable;

public interface ContentItem extends Serializable {
    String getContentType();
    boolean isRead();
    String getJson();
    String getItemId();
    void setRead(boolean read);
}

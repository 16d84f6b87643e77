/*
 * Declares the read side of a post, its text, media and comment count, plus one mutable favorite
 * flag.
 */
package app.evrorel;

import java.io.Serializable;

public interface Post extends Serializable
{
    String getId();

    String getTitle();

    String getUrl();

    String getExcerpt();

    String getAuthor();

    String getStatus();

    String getCover();

    String getThumbnail();

    String getTextContent();

    boolean isFavorite();

    void setFavorite(boolean isFavorite);

    String getCommentCount();

    String getDate();
}

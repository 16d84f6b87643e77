/*
 * Declares the read side of a comment, covering ids, author, text, date, media lists, source and
 * parent link, which BoardComment supplies through CommentBase.
 */
package app.evrorel;

import java.io.Serializable;
import java.util.List;

public interface Comment extends Serializable
{
    List<MediaItem> getPics();

    String getCategory();

    String getParentLink();

    List<Linked> getVideos();

    String getPostId();

    String getSource();

    String getFormattedDate();

    String getId();

    String getName();

    String getContent();

    String getUserId();

    String getSubCommentCount();

    String getParentTitle();
}

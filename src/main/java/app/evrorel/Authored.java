package app.evrorel;

import java.io.Serializable;

/**
 * Liked and disliked are separate flags, and nothing in this contract ties one to the other.
 */
public interface Authored extends Serializable {
    void setDislikeCount(String count);
    boolean isDisliked();
    void setLikeCount(String count);
    void setDisliked(boolean disliked);
    String getLikeCount();
    String getVoteId();
    String getDislikeCount();
    String getVoteType();
    void setLiked(boolean liked);
    boolean isLiked();
}

package app.evrorel;

import java.io.Serializable;

/**
 * Anonymous and verified are separate flags, and nothing in this contract ties one to the other.
 */
public interface Authored extends Serializable {
    void setAuthorName(String name);
    boolean isAnonymous();
    void setAuthorId(String id);
    void setAnonymous(boolean anonymous);
    String getAuthorId();
    String getAuthorName();
    String getAvatar();
    String getAuthorUrl();
    void setVerified(boolean verified);
    boolean isVerified();
}

/*
 * Abstract base tying Comment, Authored and ContentItem together for BoardComment.
 */
package app.evrorel;

public abstract class CommentBase implements Comment, Authored, ContentItem
{

}

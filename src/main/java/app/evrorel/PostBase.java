/*
 * Abstract base joining Post and ContentItem for concrete post types.
 */
package app.evrorel;

public abstract class PostBase implements Post, ContentItem
{

}

/*
 * Holds two lists, items and others, each owned by the group and replaced wholesale through its
 * setter.
 */
package app.evrorel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds two comment lists and a has-more flag.
 */

public class CommentGroup
{
    private List others = new ArrayList();
    private List items = new ArrayList();
    private boolean hasMore = false;

    public List getItems()
    {
        return items;
    }

    public List getOthers()
    {
        return others;
    }

    public boolean hasMore()
    {
        return hasMore;
    }

    /**
     * Copies the argument's elements into the existing list instead of keeping the argument, so
     * later changes to it are not seen here; a null argument throws from addAll.
     */
    public void setItems(List items)
    {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setOthers(List others)
    {
        this.others.clear();
        this.others.addAll(others);
    }
}

/*
 * Abstract base for PostComment and TucaoComment: it stores total and page counters and a flag
 * behind plain getters and setters, and leaves children, replies, location, date, post id and the
 * author test to each subclass.
 */
package app.evrorel;

import java.util.List;

/**
 * Base item with paging counters and a flag.
 */

public abstract class ItemBase implements Labeled, Authored
{
    private int total;
    private int page;
    private boolean flagged = false;

    public void setFlagged(boolean flagged)
    {
        this.flagged = flagged;
    }

    public int getTotal()
    {
        return this.total;
    }

    public int getPage()
    {
        return this.page;
    }

    public boolean isFlagged()
    {
        return this.flagged;
    }

    public void setTotal(int total)
    {
        this.total = total;
    }

    public void setPage(int page)
    {
        this.page = page;
    }

    public abstract List getChildren();

    public abstract String getLocation();

    public abstract String getDate();

    public abstract List getTucaos();

    public abstract String getPostId();

    public abstract boolean isAuthor();

}

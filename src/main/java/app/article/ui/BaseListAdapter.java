/*
 * Keeps a list of items for RecyclerView adapters and notifies the view when the list is replaced
 * or appended to.
 */
package app.article.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List items = new ArrayList();

  /**
   * Returns the live list, so callers that change it must send their own notifications.
   */
  public List getItems() {
    return items;
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  /**
   * A null list is ignored and leaves the current items in place.
   */
  public void replaceItems(List replaceItems) {
    if (replaceItems != null) {
      items.clear();
      items.addAll(replaceItems);
      notifyDataSetChanged();
    }
  }

  public void appendItems(List additionItems) {
    if (additionItems != null) {
      int originSize = items.size();
      items.addAll(additionItems);
      // New rows start at the old size: 5 items plus 3 more notifies inserts at positions 5 to 7.
      notifyItemRangeInserted(originSize, additionItems.size());
    }
  }
}

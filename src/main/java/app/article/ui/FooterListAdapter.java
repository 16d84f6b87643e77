/*
 * Adds a footer row after the items of BaseListAdapter and lets subclasses supply the item rows
 * through getItemType, bindItem and createItem. The footer sits at position getItems().size() with
 * view type Integer.MIN_VALUE and exists in every footer state except empty. setFooterState picks
 * the notification that matches whether the footer row appears, disappears or only changes.
 */
package app.article.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramemex.app.wowtu.R;

import app.util.CommonUtils;

public abstract class FooterListAdapter extends BaseListAdapter {

  /**
   * Footer states: loading shows a progress bar, full shows the tip and takes clicks, empty
   * removes the row, and gone leaves a blank row of footerHeight pixels.
   */
  public static final int FOOTER_STATE_LOADING = 0;

  public static final int FOOTER_STATE_FULL = 1;

  public static final int FOOTER_STATE_EMPTY = 2;

  public static final int FOOTER_STATE_GONE = 3;

  /**
   * Empty by default, so the list has no footer until a state is set.
   */
  private int footerState = FOOTER_STATE_EMPTY;

  private View.OnClickListener footerClickListener = null;

  /**
   * Read only when binding the gone state; setting it does not rebind the footer.
   */
  private int footerHeight = 0;

  public FooterListAdapter() {}

  public void setFooterState(int footerState) {
    // Gone with no height would be an invisible row, so it is treated as empty and the row is
    // removed.
    if (FOOTER_STATE_GONE == footerState && footerHeight <= 0) {
      footerState = FOOTER_STATE_EMPTY;
    }
    if (this.footerState != footerState) {
      // Whether the row existed is read from the old state before it is overwritten. With 10
      // items, empty to loading inserts at 10, loading to full changes 10, and full to empty
      // removes 10.
      boolean hadFooter = FOOTER_STATE_EMPTY != this.footerState;
      this.footerState = footerState;
      if (FOOTER_STATE_EMPTY == footerState) {
        notifyItemRemoved(getItems().size());
      } else if (!hadFooter) {
        notifyItemInserted(getItems().size());
      } else {
        notifyItemChanged(getItems().size());
      }
    }
  }

  public void setFooterHeight(int footerHeight) {
    this.footerHeight = footerHeight;
  }

  public void setFooterClickListener(View.OnClickListener listener) {
    footerClickListener = listener;
  }

  @Override
  public int getItemCount() {
    // One more row than there are items, unless the state is empty.
    return getItems().size() + (FOOTER_STATE_EMPTY == footerState ? 0 : 1);
  }

  @Override
  public int getItemViewType(int position) {
    // Subclass types must differ from Integer.MIN_VALUE, which marks the footer.
    if (position == getItems().size()) {
      return Integer.MIN_VALUE;
    } else {
      return getItemType(position);
    }
  }

  public abstract int getItemType(int position);

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int viewType = getItemViewType(position);
    if (viewType == Integer.MIN_VALUE) {
      FooterHolder footerHolder = (FooterHolder) holder;
      // Clicks are turned off first; only the full state sets the click listener, which turns them
      // back on when it is not null.
      holder.itemView.setClickable(false);
      switch (footerState) {
        case FOOTER_STATE_LOADING:
          {
            // Loading
            footerHolder.progressBar.setVisibility(View.VISIBLE);
            footerHolder.tipText.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.VISIBLE);
            // Loading and full use a fixed row height of 52dp.
            holder.itemView.setLayoutParams(
              new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                CommonUtils.dpToPx(holder.itemView.getContext(), 52.0F)
              )
            );
            break;
          }
        case FOOTER_STATE_FULL:
          {
            // Full
            footerHolder.progressBar.setVisibility(View.GONE);
            footerHolder.tipText.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(footerClickListener);
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(
              new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                CommonUtils.dpToPx(holder.itemView.getContext(), 52.0F)
              )
            );
            break;
          }
        // Leaves the holder as it is, since getItemCount has no footer row in this state.
        case FOOTER_STATE_EMPTY:
          {
            // Empty
            break;
          }
        case FOOTER_STATE_GONE:
          {
            // No progress or tip, only a blank footer of footerHeight
            footerHolder.progressBar.setVisibility(View.GONE);
            footerHolder.tipText.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(
              new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                footerHeight
              )
            );
            break;
          }
      }
    } else {
      bindItem(holder, position);
    }
  }

  public abstract void bindItem(RecyclerView.ViewHolder holder, int position);

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(
    ViewGroup parent,
    int viewType
  ) {
    RecyclerView.ViewHolder holder = null;
    if (viewType == Integer.MIN_VALUE) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View itemView = inflater.inflate(
        R.layout.layout_footer_loading,
        parent,
        false
      );
      holder = new FooterHolder(itemView);
    } else {
      holder = createItem(parent, viewType);
    }
    return holder;
  }

  public abstract RecyclerView.ViewHolder createItem(
    ViewGroup parent,
    int viewType
  );

  /**
   * Holds the progress and tip views of the footer layout.
   */
  private static class FooterHolder extends RecyclerView.ViewHolder {

    private View progressBar = null;

    private TextView tipText = null;

    FooterHolder(View itemView) {
      super(itemView);
      progressBar = itemView.findViewById(R.id.progress);
      tipText = itemView.findViewById(R.id.tip);
    }
  }
}

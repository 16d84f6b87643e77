/*
 * Shows one category entry at the top of a comment list, followed by a loading row and then the
 * comment rows of CommentAdapter. The category row uses a holder inflated and bound once in the
 * constructor. The "loading_comment" string in the items marks the loading row, whose look follows
 * loadState. setLoadState rebinds that row, hideLoadingItem removes it, and addComment removes it
 * before adding a comment through the parent class.
 */
package app.article.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.core.WLTApplication;

import app.category.ui.CategoryBinder;
import app.image.ImageLoader;
import app.evrorel.CommentBase;
import app.evrorel.ItemBase;
import app.util.CommonUtils;
import app.viewholder.CategoryViewHolder;

public class CategoryCommentAdapter extends CommentAdapter {

  private CategoryViewHolder categoryHolder = null;

  private View.OnClickListener retryListener = null;

  /**
   * 0 means loading, 1 failed with retry, 2 no comments, and 3 hidden; the loading row is drawn
   * from this value on each bind.
   */
  private int loadState = 0;

  public CategoryCommentAdapter(
    Fragment fragment,
    CommentBase categoryItem,
    int position,
    String listKey
  ) {
    // The category's post id is passed as the comment source.
    super(
      fragment.requireActivity(),
      categoryItem.getPostId(),
      "comment_type_category"
    );
    // Inflated without a parent and bound only here, so the category row is not rebound when it
    // scrolls back into view.
    categoryHolder =
      new CategoryViewHolder(
        fragment.requireActivity().getLayoutInflater().inflate(R.layout.row_category_item, null));
    CategoryBinder.bindCategory(
      fragment,
      ImageLoader.with(WLTApplication.getInstance()),
      categoryHolder,
      categoryItem,
      position,
      listKey,
      "show_in_detail"
    );
    // Starts with the category at index 0 and the loading marker at index 1.
    getItems().add(categoryItem);
    getItems().add("loading_comment");
  }

  @Override
  public int getItemType(int position) {
    // The CommentBase check comes first so the category item gets type 2. The marker string is
    // checked before the parent, which would treat any String as a title.
    Object item = getItem(position);
    if (item instanceof CommentBase) {
      return 2;
    } else if ("loading_comment".equals(item)) {
      return 3;
    } else {
      return super.getItemType(position);
    }
  }

  @Override
  public void bindItem(RecyclerView.ViewHolder holder, int position) {
    // The parent binds only types 0 and 1, so the loading row is handled here after it.
    super.bindItem(holder, position);
    int viewType = getItemViewType(position);
    if (3 == viewType) {
      LoadingHolder loadingHolder = (LoadingHolder) holder;
      // Clicks are turned off first; setOnClickListener turns them back on in the retry and empty
      // states when a listener is set.
      loadingHolder.itemView.setClickable(false);
      switch (loadState) {
        case 0:
          {
            // Loading
            loadingHolder.tipText.setText(R.string.str_loading_comments);
            loadingHolder.progressBar.setVisibility(View.VISIBLE);
            loadingHolder.tipText.setVisibility(View.VISIBLE);
            break;
          }
        case 1:
          {
            // Retry
            loadingHolder.tipText.setText(R.string.str_loading_failed_retry);
            loadingHolder.progressBar.setVisibility(View.GONE);
            loadingHolder.tipText.setVisibility(View.VISIBLE);
            if (retryListener != null) {
              loadingHolder.itemView.setOnClickListener(retryListener);
            }
            break;
          }
        case 2:
          {
            // Comments empty
            loadingHolder.tipText.setText(R.string.str_no_comments_yet);
            loadingHolder.progressBar.setVisibility(View.GONE);
            loadingHolder.tipText.setVisibility(View.VISIBLE);
            if (retryListener != null) {
              loadingHolder.itemView.setOnClickListener(retryListener);
            }
            break;
          }
        // State 3 leaves the row as it is; hideLoadingItem sets this state and removes the row.
        case 3:
          {
            // Hide
            break;
          }
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder createItem(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder = null;
    if (viewType == 2) {
      // Every request for type 2 gets the same prebuilt holder.
      holder = categoryHolder;
    } else if (viewType == 3) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View itemView = inflater.inflate(
        R.layout.layout_footer_loading,
        parent,
        false
      );
      holder = new LoadingHolder(itemView);
    } else {
      holder = super.createItem(parent, viewType);
    }
    return holder;
  }

  @Override
  public void addComment(ItemBase newComment) {
    // While comments are still loading (state 0), the new comment is dropped; otherwise the
    // loading row is removed before the comment is added.
    if (loadState != 0) {
      hideLoadingItem();
      super.addComment(newComment);
    }
  }

  /**
   * Sets the hidden state and removes the marker row if it is still in the list.
   */
  public void hideLoadingItem() {
    loadState = 3;
    int position = getItems().indexOf("loading_comment");
    if (position != -1) {
      getItems().remove(position);
      notifyItemRemoved(position);
    }
  }

  public void setRetryListener(View.OnClickListener retryListener) {
    this.retryListener = retryListener;
  }

  /**
   * Rebinds the loading row only when the state changes and the row is still present.
   */
  public void setLoadState(int loadState) {
    if (this.loadState != loadState) {
      this.loadState = loadState;
      int position = getItems().indexOf("loading_comment");
      if (position != -1) {
        notifyItemChanged(position);
      }
    }
  }

  /**
   * The category row keeps its place when a page arrives, so there is nothing to scroll.
   */
  public void scrollToItem(int position) {}

  /**
   * Holder for the loading row. The progress view's params are cast to LinearLayout params, so the
   * layout must place it in a LinearLayout; the view is resized to 18dp with an 8dp right margin.
   */
  private class LoadingHolder extends RecyclerView.ViewHolder {

    private View progressBar = null;

    private TextView tipText = null;

    public LoadingHolder(View itemView) {
      super(itemView);
      progressBar = itemView.findViewById(R.id.progress);
      LinearLayout.LayoutParams lp =
        (LinearLayout.LayoutParams) progressBar.getLayoutParams();
      lp.width = lp.height = CommonUtils.dpToPx(itemView.getContext(), 18.0F);
      lp.rightMargin = CommonUtils.dpToPx(itemView.getContext(), 8.0F);
      tipText = itemView.findViewById(R.id.tip);
    }
  }
}

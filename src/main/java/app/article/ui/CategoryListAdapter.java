/*
 * Shows a list of category items, all of one view type, inflated from the category item layout and
 * bound by CategoryBinder in list mode with the source given at construction. The footer row comes
 * from FooterListAdapter.
 */
package app.article.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramemex.app.wowtu.R;

import app.category.ui.CategoryBinder;
import app.image.ImageLoader;
import app.evrorel.CommentBase;
import app.viewholder.CategoryViewHolder;

public class CategoryListAdapter extends FooterListAdapter {

  private String source;

  private Fragment fragment;

  private Activity activity = null;

  public CategoryListAdapter(Fragment fragment, String source) {
    this.fragment = fragment;
    this.source = source;
    // Read once at construction, and Fragment.getActivity returns null if the fragment is not
    // attached yet. Every bind builds its image loader from this value.
    activity = fragment.getActivity();
  }

  @Override
  public int getItemType(int position) {
    // One type for every row; 0 differs from the footer type.
    return 0;
  }

  @Override
  public void bindItem(RecyclerView.ViewHolder holder, int position) {
    CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
    // Each item must be a CommentBase, or this cast fails.
    CommentBase item = (CommentBase) getItem(position);
    CategoryBinder.bindCategory(
      fragment,
      ImageLoader.with(activity),
      categoryHolder,
      item,
      position,
      source,
      "show_in_list"
    );
  }

  @Override
  public RecyclerView.ViewHolder createItem(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View itemView = inflater.inflate(
      R.layout.row_category_item,
      parent,
      false
    );
    return new CategoryViewHolder(itemView);
  }
}

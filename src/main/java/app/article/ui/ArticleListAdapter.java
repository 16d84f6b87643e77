/*
 * Shows a list of articles, with each row inflated from the article item layout and filled by
 * ArticleViews.bind using the fragment and list key given at construction. The footer row comes
 * from FooterListAdapter.
 */
package app.article.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramemex.app.wowtu.R;

import app.category.ui.ArticleViews;
import app.evrorel.PostBase;
import app.viewholder.ArticleViewHolder;

public class ArticleListAdapter extends FooterListAdapter {

  private Fragment fragment;

  private String listKey;

  public ArticleListAdapter(Fragment fragment, String listKey) {
    this.fragment = fragment;
    this.listKey = listKey;
  }

  /**
   * Every article row has the same type; 3 differs from the footer's Integer.MIN_VALUE, which is
   * all the base class requires.
   */
  @Override
  public int getItemType(int position) {
    return 3;
  }

  @Override
  public void bindItem(RecyclerView.ViewHolder holder, int position) {
    ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
    // Each item must be a PostBase, or this cast fails.
    PostBase post = (PostBase) getItem(position);
    ArticleViews.bind(fragment, listKey, articleHolder, post, position);
  }

  @Override
  public RecyclerView.ViewHolder createItem(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View itemView = inflater.inflate(R.layout.row_article_item, parent, false);
    return new ArticleViewHolder(itemView);
  }
}

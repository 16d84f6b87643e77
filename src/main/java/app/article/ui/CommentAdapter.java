/*
 * Shows comments and group titles in one list above the FooterListAdapter footer: ItemBase entries
 * are comment rows and String entries are title rows. A separate comments list holds only the
 * comment objects and is passed whole to CommentBinder for each comment row. Pages replace or
 * extend both lists, and addComment places newly written comments under a "NEW" title.
 */
package app.article.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramemex.app.wowtu.R;

import java.util.ArrayList;
import java.util.List;

import app.category.ui.CommentBinder;
import app.category.ui.CommentTitleBinder;
import app.evrorel.CommentGroup;
import app.evrorel.ItemBase;
import app.viewholder.CommentGroupViewHolder;
import app.viewholder.CommentViewHolder;

public class CommentAdapter extends FooterListAdapter {

  /**
   * Holds only comment objects, in page order followed by added ones, while the row list also
   * holds titles.
   */
  private List comments = new ArrayList();

  private Activity activity;

  private String source;

  private String commentType;

  /**
   * One cache shared by every comment row this adapter binds.
   */
  private CommentBinder.WidthCache widthCache = null;

  public CommentAdapter(
    Activity activity,
    String source,
    String commentType
  ) {
    this.activity = activity;
    this.source = source;
    this.commentType = commentType;
    widthCache = new CommentBinder.WidthCache();
  }

  @Override
  public int getItemType(int position) {
    // Comments, and anything that is neither an ItemBase nor a String, get type 0; titles get type
    // 1.
    Object o = getItem(position);
    if (o instanceof ItemBase) {
      return 0;
    } else if (o instanceof String) {
      return 1;
    }
    return 0;
  }

  @Override
  public void bindItem(RecyclerView.ViewHolder holder, int position) {
    int viewType = getItemViewType(position);
    if (viewType == 0) {
      CommentViewHolder commentHolder = (CommentViewHolder) holder;
      ItemBase commentItem = (ItemBase) getItem(position);
      CommentBinder.bindComment(
        activity,
        commentHolder,
        commentItem,
        comments,
        source,
        commentType,
        widthCache
      );
    } else if (viewType == 1) {
      String title = (String) getItem(position);
      CommentGroupViewHolder titleHolder = (CommentGroupViewHolder) holder;
      CommentTitleBinder.bindCommentTitle(titleHolder, title, position);
    }
  }

  @Override
  public RecyclerView.ViewHolder createItem(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder = null;

    // Inflated with the activity rather than the parent's context; types other than 0 and 1 get no
    // holder here.
    LayoutInflater inflater = LayoutInflater.from(activity);
    if (viewType == 0) {
      holder = new CommentViewHolder(
        inflater.inflate(R.layout.row_comment_item, parent, false)
      );
    } else if (viewType == 1) {
      holder = new CommentGroupViewHolder(
        inflater.inflate(
          R.layout.row_comment_group_title_item,
          parent,
          false
        )
      );
    }
    return holder;
  }

  public void addComment(ItemBase newComment) {
    // No "NEW" title yet: append one and the comment, notifying both rows from the title's index.
    if (!getItems().contains("NEW")) {
      getItems().add("NEW");
      getItems().add(newComment);
      notifyItemRangeInserted(getItems().indexOf("NEW"), 2);
    } else {
      // Later comments go directly under the "NEW" title; comments keeps them oldest first.
      int position = getItems().indexOf("NEW") + 1;
      getItems().add(position, newComment);
      notifyItemInserted(position);
    }
    comments.add(newComment);
  }

  /**
   * A page's items extend the comments list, while its others become new rows after the current
   * ones; a null page changes nothing.
   */
  public void appendPage(CommentGroup commentGroup) {
    if (commentGroup != null) {
      comments.addAll(commentGroup.getItems());
      appendItems(commentGroup.getOthers());
    }
  }

  /**
   * Both lists are replaced from the page; a null page changes nothing.
   */
  public void replacePage(CommentGroup commentGroup) {
    if (commentGroup != null) {
      comments.clear();
      comments.addAll(commentGroup.getItems());
      replaceItems(commentGroup.getOthers());
    }
  }
}

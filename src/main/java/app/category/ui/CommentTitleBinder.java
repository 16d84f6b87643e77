/*
 * Sets a comment group's header title from its type: NEW picks the latest-comments text, HOT the
 * hot-comments text, and other types leave the title unchanged.
 */
package app.category.ui;

import com.bramemex.app.wowtu.R;

import app.viewholder.CommentGroupViewHolder;

public abstract class CommentTitleBinder {

  public static void bindCommentTitle(CommentGroupViewHolder holder, String type, int currentPage) {
    if (type.equals("NEW")) {
      holder.titleView.setText(R.string.str_latest_comment);
    } else if (type.equals("HOT")) {
      holder.titleView.setText(R.string.str_hot_comment);
    }
  }
}

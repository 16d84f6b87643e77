/*
 * Adds an 8 dp top offset to the item at adapter position 0 only; the dp value is converted to
 * pixels once, in the constructor.
 */
package x1;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;

/**
 * Leaves a gap above the first row of a comment list.
 */
public class ListHeaderDecoration extends RecyclerView.ItemDecoration {

  private final int headerSpace;

  public ListHeaderDecoration(Context ctx, String commentType) {
    headerSpace = CommonUtils.dpToPx(ctx, 8.0F);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // Other positions, and views no longer in the adapter (position -1), keep the zero offset
    // RecyclerView resets outRect to.
    if (parent.getChildAdapterPosition(view) == 0) {
      outRect.top = headerSpace;
    }
  }
}

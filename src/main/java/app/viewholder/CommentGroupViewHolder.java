/*
 * Holds the single title TextView of a comment group header row, looked up once when the holder is
 * created.
 */
package app.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramemex.app.wowtu.R;

/**
 * The group title row of row_comment_group_title_item.
 */
public class CommentGroupViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public CommentGroupViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title);
    }
}

/*
 * Caches every view of a category card once, in the constructor, as public fields for the code
 * that binds them. The ids cover the card header (title, vote, comment count, date, badge,
 * source), the text, a media area with a single image, a grid, tips and a more view, a loading
 * state, a comment preview, and the comment and share actions.
 */
package app.viewholder;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.view.MyMaterialProgressBar;
import com.bramemex.app.wowtu.view.VoteView;

/**
 * One row of row_category_item; the root is the card.
 */
public class CategoryViewHolder extends RecyclerView.ViewHolder {
    public CardView cardView;
    public TextView titleView;
    public VoteView voteView;
    public TextView commentCountView;
    public TextView dateView;
    public View badgeView;
    public TextView sourceView;
    public TextView contentView;
    public View singleImageContainer;
    public ImageView singleImageView;
    public GridView gridView;
    public View gifTip;
    public View largeTip;
    public View mediaMoreView;
    public View loadingView;
    public MyMaterialProgressBar progressBar;
    public View commentButton;
    public View commentContainer;
    public TextView commentText;
    public View commentLinkView;
    public View shareButton;
    public View highlightView;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        // Each cast fixes the view type the layout must declare; a mismatch throws
        // ClassCastException when the holder is created, not when it is bound.
        cardView = (CardView) itemView.findViewById(R.id.card);
        titleView = (TextView) itemView.findViewById(R.id.title);
        voteView = (VoteView) itemView.findViewById(R.id.vote);
        commentCountView = (TextView) itemView.findViewById(R.id.comment_count);
        dateView = (TextView) itemView.findViewById(R.id.date);
        badgeView = itemView.findViewById(R.id.badge);
        sourceView = (TextView) itemView.findViewById(R.id.source);
        contentView = (TextView) itemView.findViewById(R.id.content);
        singleImageContainer = itemView.findViewById(R.id.single_img_container);
        // findViewById returns null for an id the row does not contain, and the field then stays
        // null.
        singleImageView = (ImageView) itemView.findViewById(R.id.single_img);
        gridView = (GridView) itemView.findViewById(R.id.grid);
        gifTip = itemView.findViewById(R.id.gif_tip);
        largeTip = itemView.findViewById(R.id.large_tip);
        mediaMoreView = itemView.findViewById(R.id.media_more);
        loadingView = itemView.findViewById(R.id.loading);
        // Typed as MyMaterialProgressBar, so the row must declare that widget under R.id.progress.
        progressBar = (MyMaterialProgressBar) itemView.findViewById(R.id.progress);
        commentButton = itemView.findViewById(R.id.comment);
        commentContainer = itemView.findViewById(R.id.comment_container);
        commentText = (TextView) itemView.findViewById(R.id.comment_text);
        commentLinkView = itemView.findViewById(R.id.comment_link);
        shareButton = itemView.findViewById(R.id.share);
        highlightView = itemView.findViewById(R.id.highlight);
    }
}

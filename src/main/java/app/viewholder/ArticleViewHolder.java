/*
 * Looks up the article row's views once, when the holder is built, so ArticleViews.bind can fill
 * them without searching the view tree on every bind.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.view.ViewedTextView;

/**
 * One row of row_article_item.
 */
public class ArticleViewHolder extends RecyclerView.ViewHolder {
    public ViewedTextView titleView;
    public TextView excerptView;
    public TextView authorView;
    public TextView dateView;
    public ImageView thumbView;
    public TextView commentCountView;

    public ArticleViewHolder(View itemView) {
        super(itemView);
        // The title must be a ViewedTextView in the layout, since bind calls setViewed on it; any
        // other type fails this cast.
        titleView = (ViewedTextView) itemView.findViewById(R.id.title);
        excerptView = (TextView) itemView.findViewById(R.id.excerpt);
        authorView = (TextView) itemView.findViewById(R.id.author);
        dateView = (TextView) itemView.findViewById(R.id.date);
        thumbView = (ImageView) itemView.findViewById(R.id.thumb);
        commentCountView = (TextView) itemView.findViewById(R.id.comment_count);
    }
}

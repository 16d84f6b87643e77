/*
 * Binds one article row: its text fields, an optional thumbnail, and a click that opens
 * ContentGalleryActivity for the list named by listKey at the row's position.
 */
package app.category.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bramemex.app.wowtu.activity.ContentGalleryActivity;

import app.evrorel.PostBase;
import app.image.ImageLoader;
import app.util.CommonUtils;
import app.viewholder.ArticleViewHolder;

/**
 * Fills an ArticleViewHolder for one article; a click opens the gallery at this index.
 */
public class ArticleViews {
    public static void bind(final Fragment fragment, final String listKey, ArticleViewHolder holder, PostBase post, final int position) {
        holder.titleView.setText(post.getTitle());
        // Read articles carry the favorite flag (the read flag means collected).
        holder.titleView.setViewed(post.isFavorite());
        holder.authorView.setText(post.getAuthor());
        holder.dateView.setText(post.getDate());
        holder.excerptView.setText(post.getExcerpt());
        holder.commentCountView.setText(post.getCommentCount());

        // The thumbnail wins; the cover is used only when the thumbnail is empty, and the image
        // view is hidden when both are.
        String thumb = CommonUtils.isEmpty(post.getThumbnail()) ? post.getCover() : post.getThumbnail();
        if (CommonUtils.isEmpty(thumb)) {
            // Visibility is set on both branches because recycled holders keep whatever state the
            // row they showed before left behind.
            holder.thumbView.setVisibility(View.GONE);
        } else {
            holder.thumbView.setVisibility(View.VISIBLE);
            ImageLoader.with(fragment).load(thumb).into(holder.thumbView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the row is bound; the result comes back to the fragment's
                // onActivityResult with request code 5.
                Intent intent = new Intent(fragment.getActivity(), ContentGalleryActivity.class);
                intent.putExtra("channel_type", listKey);
                intent.putExtra("index", position);
                fragment.startActivityForResult(intent, 5);
            }
        });
    }
}

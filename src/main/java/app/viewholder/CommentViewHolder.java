/*
 * Caches the views of one comment row once, when the holder is built, for the code that binds
 * comments. The fields cover the author line (name, date, vote, location, verify icon), a
 * container for replies, the text, an image area that can show a single image, an animated GIF or
 * a tip for several images, a progress view, a footer and a flagged marker.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.view.VoteView;

import pl.droidsonroids.gif.GifImageView;

/**
 * One row of row_comment_item.
 */
public class CommentViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView dateView;
    public VoteView voteView;
    public TextView locationView;
    public LinearLayout replyContainer;
    public ImageView verifyIcon;
    public TextView contentView;
    public View imageArea;
    public View imageContainer;
    public ImageView singleImage;
    public GifImageView gifView;
    public View gifTip;
    public TextView multiImageTip;
    public View progressView;
    public View footerView;
    public View flaggedView;

    public CommentViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.name);
        dateView = (TextView) itemView.findViewById(R.id.date);
        voteView = (VoteView) itemView.findViewById(R.id.vote);
        locationView = (TextView) itemView.findViewById(R.id.location);
        // The casts fix the view types the layout must declare, for example a LinearLayout under
        // reply_container and a GifImageView from the droidsonroids gif library under gifview.
        replyContainer = (LinearLayout) itemView.findViewById(R.id.reply_container);
        verifyIcon = (ImageView) itemView.findViewById(R.id.verify_icon);
        contentView = (TextView) itemView.findViewById(R.id.content);
        imageArea = itemView.findViewById(R.id.img_area);
        imageContainer = itemView.findViewById(R.id.img_container);
        singleImage = (ImageView) itemView.findViewById(R.id.single_img);
        gifView = (GifImageView) itemView.findViewById(R.id.gifview);
        gifTip = itemView.findViewById(R.id.gif_tip);
        multiImageTip = (TextView) itemView.findViewById(R.id.multi_img_tip);
        progressView = itemView.findViewById(R.id.progress);
        footerView = itemView.findViewById(R.id.footer);
        flaggedView = itemView.findViewById(R.id.flagged);
    }
}

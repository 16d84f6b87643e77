/*
 * Binds one category entry to a CategoryViewHolder: its text, vote state and badges, then its
 * pictures as nothing, a single image or a three-column grid. bindCategory is the entry point. It
 * calls bindCategoryItem for the shared text views, then picks a picture layout from the number of
 * pics, and finally wires click handlers that open the gallery, ContentGalleryActivity, a parent
 * link or a bottom-sheet menu. A single picture loads into CategoryImageTarget, which resizes the
 * view to the bitmap's aspect ratio and stores that height on the MediaItem so a later bind can
 * reuse it. Two or more pictures go through GridImageAdapter, which shows at most nine cells.
 */
package app.category.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.activity.ContentGalleryActivity;
import com.bramemex.app.wowtu.activity.MyCollectionActivity;
import com.bramemex.app.wowtu.base.BaseActivity;
import com.bramemex.app.wowtu.view.VoteView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.article.ui2.ChannelListFragment;
import app.viewholder.CategoryViewHolder;
import app.comment.CollectionStore;
import app.image.ImageLoader;
import app.image.ImageRequestManager;
import app.image.CategoryTransform;
import app.image.ImageSizeListener;
import app.evrorel.Authored;
import app.evrorel.CommentBase;
import app.evrorel.MediaItem;
import share.CategoryTracker;
import share.ShareUtils;
import app.util.CommonUtils;
import app.util.DebugLog;
import app.util.IntentLauncher;
import app.util.LayoutUtils;
import app.util.PrefUtils;

/**
 * Declared abstract and holds only static helpers, so callers use it without creating instances.
 */
public abstract class CategoryBinder {
    /**
     * Fills the views every layout shares: title, vote view, comment count, date, badge, source
     * and content. In detail mode it first flattens the card to no margins, radius or elevation
     * and registers a vote listener.
     */
    private static void bindCategoryItem(final CategoryViewHolder viewHolder, final CommentBase category, final int index, final String showType) {
        if ("show_in_detail".equals(showType)) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.cardView.getLayoutParams();

            // getLayoutParams can return null before the card is attached to a parent, so fresh
            // match-parent/wrap-content params are created to carry the zeroed margins.
            if (params == null) {
                params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
            params.setMargins(0, 0, 0, 0);
            viewHolder.cardView.setLayoutParams(params);
            viewHolder.cardView.setRadius(0);
            viewHolder.cardView.setCardElevation(0);
            viewHolder.cardView.setMaxCardElevation(0);

            // Registered only in detail mode; each vote sends a local broadcast carrying the
            // category id and the index this item was bound with.
            viewHolder.voteView.setOnVoteClickListener(new VoteView.OnVoteClickListener() {
                @Override
                public void onVote(Authored authored, int vote) {
                    LocalBroadcastManager.getInstance(viewHolder.itemView.getContext()).sendBroadcast(
                            new Intent("action_category_vote_status_changed").putExtra("category_id", category.getId()).putExtra("index", index)
                    );
                }
            });
        }

        viewHolder.titleView.setText(category.getName());
        viewHolder.titleView.getPaint().setFakeBoldText(true);
        viewHolder.voteView.setVoteData(category);
        viewHolder.commentCountView.setText(category.getSubCommentCount());
        viewHolder.dateView.setText(category.getFormattedDate());

        // The badge appears only for a non-empty user id other than "0"; both "" and "0" hide it.
        if (!TextUtils.isEmpty(category.getUserId()) && !"0".equals(category.getUserId())) {
            viewHolder.badgeView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.badgeView.setVisibility(View.GONE);
        }
        // The source line shows only for the exact value "tail_android"; any other value clears
        // its text and hides it.
        if (!CommonUtils.isEmpty(category.getSource()) && "tail_android".equals(category.getSource())) {
            viewHolder.sourceView.setText(R.string.str_tail_from_android);
            viewHolder.sourceView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sourceView.setText(null);
            viewHolder.sourceView.setVisibility(View.GONE);
        }

        // Both branches set the text as well as the visibility, so a recycled holder never shows a
        // previous entry's content.
        if (CommonUtils.isEmpty(category.getContent())) {
            viewHolder.contentView.setText(null);
            viewHolder.contentView.setVisibility(View.GONE);
        } else {
            viewHolder.contentView.setText(category.getContent());
            viewHolder.contentView.setVisibility(View.VISIBLE);
        }

        CategoryTracker.resetPlayback(viewHolder);
    }

    // Lays the pictures out in a three-column grid sized to the number of rows needed.
    private static void bindImageGrid(final Activity activity, GridView gridView, CommentBase category, String showType) {
        // Example at 3x density: borderWidth is 12 px, and with a content width of 1080 each cell
        // is (1080 - 24) / 3 = 352 px, leaving room for two gaps between three columns.
        final int borderWidth = CommonUtils.dpToPx(activity, 4);
        int contentWidth = LayoutUtils.getCategoryContentWidth(activity, showType);
        int imageSize = (contentWidth - borderWidth * 2) / 3;

        DebugLog.logInfo("bindImgGridData", gridView.getWidth() + " " + imageSize);
        GridImageAdapter gridImgAdapter = new GridImageAdapter(activity, imageSize, category);

        // The height covers only the rows in use: 7 to 9 pictures give 3 * 352 + 24 = 1080 px, 4
        // to 6 give 2 * 352 + 12 = 716 px, and fewer give one row of 352 px. More than nine
        // pictures still get three rows, because the adapter caps the cells at nine.
        int numItems = category.getPics().size();
        int gridViewHeight;
        if (numItems > 6) {
            gridViewHeight = imageSize * 3 + borderWidth * 2;
        } else if (numItems > 3) {
            gridViewHeight = imageSize * 2 + borderWidth;
        } else {
            gridViewHeight = imageSize;
        }
        LayoutUtils.setViewHeight(gridView, gridViewHeight);
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(borderWidth);
        gridView.setVerticalSpacing(borderWidth);
        gridView.setAdapter(gridImgAdapter);
    }

    /**
     * Expects the fragment to be attached, since getActivity is dereferenced at once. channelType
     * and index are passed only into the intents launched from list mode.
     */
    public static void bindCategory(final Fragment fragment, ImageRequestManager imageLoader, final CategoryViewHolder holder, final CommentBase category, final int index, final String channelType, final String showType) {
        final Activity activity = fragment.getActivity();
        final Context appContext = activity.getApplicationContext();
        bindCategoryItem(holder, category, index, showType);

        List<MediaItem> pics = category.getPics();

        // The count chooses the layout: zero hides both picture views, one uses the single image
        // container, and two or more use the grid. getPics must not be null here.
        if (pics.size() == 0) {
            holder.singleImageContainer.setVisibility(View.GONE);
            holder.gridView.setVisibility(View.GONE);

        } else if (pics.size() == 1) {
            holder.singleImageContainer.setVisibility(View.VISIBLE);
            holder.gridView.setVisibility(View.GONE);

            final MediaItem media = pics.get(0);

            // A positive viewHeight was stored by CategoryImageTarget on an earlier load, so a
            // rebound item opens at its final height. Otherwise the default height holds until the
            // bitmap arrives.
            if (media.getViewHeight() > 0) {
                LayoutUtils.setViewHeight(holder.singleImageView, media.getViewHeight());
            } else {
                int imgHeight = LayoutUtils.getDefaultPictureHeight(appContext);
                LayoutUtils.setViewHeight(holder.singleImageView, imgHeight);
            }

            // When isGif is true, the GIF tip is shown and getMediumUrl() is loaded as the still
            // image. getUrl() is what playGif receives.
            String src = media.getUrl();
            if (media.isGif()) {
                holder.gifTip.setVisibility(View.VISIBLE);
                src = media.getMediumUrl();

                // Auto-play happens only in detail mode and only when the preference allows it; in
                // list mode a GIF waits for a tap.
                if ("show_in_detail".equals(showType) && PrefUtils.isAutoPlayGifAllowed()) {
                    CategoryTracker.playGif(activity, holder, media.getUrl(), showType);
                }
            } else {
                holder.gifTip.setVisibility(View.GONE);
            }

            // The large tip is set here from the flag before loading, and CategoryImageTarget sets
            // it again once the bitmap is in.
            if (media.isLarge()) {
                holder.largeTip.setVisibility(View.VISIBLE);
            } else {
                holder.largeTip.setVisibility(View.GONE);
            }

            RequestOptions options = new RequestOptions();
            // Integer.MIN_VALUE is Glide's original-size marker, so the bitmap is decoded at its
            // source dimensions; DATA caches the unmodified source on disk.
            options.override(Integer.MIN_VALUE, Integer.MIN_VALUE);
            options.diskCacheStrategy(DiskCacheStrategy.DATA);
            // The custom transform is applied only when isGif is false.
            if (!media.isGif()) {
                // A GIF's medium URL is shown without the custom transform.
                options.transform(new CategoryTransform(activity, media, showType));
            }

            // ImageSizeListener receives the same MediaItem. The target receives the activity and
            // the large tip, so it can resize the view when the bitmap arrives.
            imageLoader.asBitmap().load(src)
                    .listener(new ImageSizeListener(media))
                    .apply(options)
                    .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                    .into(new CategoryImageTarget(activity, holder.singleImageView, holder.largeTip, media, showType));

            // A tap either plays the GIF in place or opens the gallery at the first picture.
            holder.singleImageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A GIF that is not already playing or loading is played in place
                    if (media.isGif() && holder.gifTip.getVisibility() == View.VISIBLE
                            && holder.mediaMoreView.getVisibility() != View.VISIBLE
                            && holder.loadingView.getVisibility() != View.VISIBLE) {
                        CategoryTracker.playGif(activity, holder, media.getUrl(), showType);
                        // Only ChannelListFragment exposes the RecyclerView and layout manager
                        // that trackPlaying needs; inside other fragments the GIF plays without
                        // tracking.
                        if (fragment instanceof ChannelListFragment) {
                            ChannelListFragment listFragment = (ChannelListFragment) fragment;
                            CategoryTracker.trackPlaying(listFragment.getRecyclerView(), listFragment.getLayoutManager(), holder);
                        }
                    } else {
                        // 显示图集
                        IntentLauncher.openGallery(activity, category, 0);
                    }
                }
            });
        } else {
            // Two or more pictures go to the grid; bindImageGrid sizes it and attaches a new
            // adapter on every bind.
            holder.singleImageContainer.setVisibility(View.GONE);
            holder.gridView.setVisibility(View.VISIBLE);
            bindImageGrid(activity, holder.gridView, category, showType);
        }

        // In list mode both the whole item and the comment button start ContentGalleryActivity
        // with request code 5, so the result returns to the fragment. The comment button also sets
        // auto_scroll_to_comment.
        if ("show_in_list".equals(showType)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ContentGalleryActivity.class);
                    intent.putExtra("channel_type", channelType);
                    intent.putExtra("index", index);
                    fragment.startActivityForResult(intent, 5);
                }
            });

            holder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ContentGalleryActivity.class);
                    intent.putExtra("channel_type", channelType);
                    intent.putExtra("index", index);
                    intent.putExtra("auto_scroll_to_comment", true);
                    fragment.startActivityForResult(intent, 5);
                }
            });
        }

        // Comment entries show their parent's title, or the parent link when the title is empty;
        // tapping opens that link.
        if ("category_comment".equals(category.getCategory())) {
            holder.commentContainer.setVisibility(View.VISIBLE);
            holder.commentText.setText(TextUtils.isEmpty(category.getParentTitle()) ? category.getParentLink() : category.getParentTitle());
            holder.commentLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentLauncher.openLink(activity, category.getParentLink());
                }
            });
        } else {
            holder.commentContainer.setVisibility(View.GONE);
        }

        // The share button opens the action menu, which offers sharing as one option, rather than
        // sharing directly.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryMenu(activity, category);
            }
        });
    }

    /**
     * Builds a bottom sheet with share, collection toggle and copy actions; each action dismisses
     * the sheet after it runs. The view is inflated without a parent because the dialog becomes
     * its container.
     */
    private static void showCategoryMenu(final Activity activity, final CommentBase category) {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View customView = activity.getLayoutInflater().inflate(R.layout.layout_category_menu, null);

        customView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareTopic(activity, category);
                dialog.dismiss();
            }
        });

        TextView collectionTxt = (TextView) customView.findViewById(R.id.collection_txt);
        ImageView collectionIcon = (ImageView) customView.findViewById(R.id.collection_icon);
        // isRead serves as the collected flag here: true shows the remove label with the filled
        // star, false shows the add label with the outlined star.
        if (category.isRead()) {
            collectionTxt.setText(R.string.str_cancel_collection);
            collectionIcon.setImageResource(R.drawable.ic_star_grey600_24dp);
        } else {
            collectionTxt.setText(R.string.str_add_collection);
            collectionIcon.setImageResource(R.drawable.ic_star_outline_grey600_24dp);
        }
        customView.findViewById(R.id.collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store is updated before the flag is flipped. Both branches cast the activity
                // to BaseActivity, which the caller's activity must be.
                if (category.isRead()) {
                    CollectionStore.remove(category);
                    category.setRead(false);
                    ((BaseActivity) activity).showMessage(R.string.removed_from_favorites);
                } else {
                    CollectionStore.save(category);
                    category.setRead(true);
                    Snackbar snackbar = Snackbar.make(((BaseActivity) activity).getRootLayout(), R.string.added_to_favorites, Snackbar.LENGTH_SHORT);
                    snackbar.setAction(R.string.str_view, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Maps the category to its collection channel, e.g. category_joke
                            // becomes channel_joke_collection. A category outside these six leaves
                            // channelType as an empty string.
                            String channelType = "";
                            if ("category_joke".equals(category.getCategory())) {
                                channelType = "channel_joke_collection";
                            } else if ("category_ooxx_picture".equals(category.getCategory())) {
                                channelType = "channel_ooxx_collection";
                            } else if ("category_funny_picture".equals(category.getCategory())) {
                                channelType = "channel_picture_collection";
                            } else if ("category_comment".equals(category.getCategory())) {
                                channelType = "channel_comment_hot_collection";
                            } else if ("category_fml".equals(category.getCategory())) {
                                channelType = "channel_fml_collection";
                            } else if ("category_girl".equals(category.getCategory())) {
                                channelType = "channel_girl_collection";
                            }
                            Intent intent = new Intent(activity, MyCollectionActivity.class);
                            intent.putExtra("channel_type", channelType);
                            activity.startActivity(intent);

                        }
                    });
                    snackbar.show();
                }
                dialog.dismiss();
            }
        });

        // Copies the entry's content text, the same field bindCategoryItem shows.
        customView.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.copyToClipboard(activity, category.getContent());
                dialog.dismiss();
            }
        });

        dialog.setContentView(customView);
        dialog.show();
    }

    /**
     * A Glide target for the single image. The activity and the large tip are held weakly so a
     * pending load does not keep them alive, and both are null-checked before use.
     */
    private static class CategoryImageTarget extends BitmapImageViewTarget {
        private WeakReference activityRef = null;
        private WeakReference largeTipRef = null;
        private MediaItem item = null;
        private String showType = "";

        CategoryImageTarget(Activity activity, ImageView view, View largeTip, MediaItem item, String showType) {
            super(view);
            activityRef = new WeakReference(activity);
            this.item = item;
            this.showType = showType;
            largeTipRef = new WeakReference(largeTip);
        }

        @Override
        protected void setResource(Bitmap resource) {
            // A null bitmap is ignored, leaving whatever the view already shows.
            if (resource == null) return;
            DebugLog.logInfo("CategoryImageViewTarget", "------setResource------");
            DebugLog.logInfo("CategoryImageViewTarget", "view width: " + view.getWidth());
            DebugLog.logInfo("CategoryImageViewTarget", "view height: " + view.getHeight());
            DebugLog.logInfo("CategoryImageViewTarget", "bitmap width: " + resource.getWidth());
            DebugLog.logInfo("CategoryImageViewTarget", "bitmap height: " + resource.getHeight());
            DebugLog.logInfo("CategoryImageViewTarget", "calculate dstViewHeight: " + view.getWidth() + " * " + resource.getHeight() + " / " + resource.getWidth() + " = " + view.getWidth() * resource.getHeight() / resource.getWidth());
            DebugLog.logInfo("CategoryImageViewTarget", "iImage isLarge: " + item.isLarge());
            DebugLog.logInfo("CategoryImageViewTarget", "iImage dstViewHeight: " + item.getViewHeight());
            DebugLog.logInfo("CategoryImageViewTarget", "-----------------------");

            // When the activity is gone or finishing the resize is skipped, but the bitmap is
            // still set below.
            Activity activity = (Activity) activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Scale the view height to the bitmap's aspect ratio and remember it for rebinding
                int imgHeight = LayoutUtils.getCategoryContentWidth(activity, showType) * resource.getHeight() / resource.getWidth();
                item.setViewHeight(imgHeight);
                LayoutUtils.setViewHeight(view, imgHeight);

                View v = (View) largeTipRef.get();
                if (v != null) {
                    if (item.isLarge()) {
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                }
            }

            super.setResource(resource);
        }
    }

    /**
     * Supplies the grid cells. It copies the pictures into its own list, sizes each cell to the
     * computed square and opens the gallery at the tapped position.
     */
    private static class GridImageAdapter extends BaseAdapter {
        private int itemSize;
        private List items = new ArrayList();
        private Activity activity;
        private CommentBase category;

        GridImageAdapter(Activity activity, int size, CommentBase category) {
            itemSize = size;
            this.activity = activity;
            this.category = category;

            List src = category.getPics();
            if (src != null) {
                items.addAll(src);
            }
        }

        @Override
        public int getCount() {
            // Shows at most nine cells; with 12 pictures getCount returns 9.
            return items.size() > 9 ? 9 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item id is 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItemHolder gridItemHolder;
            // A new cell is inflated as an itemSize square and its views are cached in the tag; a
            // recycled cell reuses that tag and keeps its size.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_img_item, parent, false);
                convertView.getLayoutParams().width = itemSize;
                convertView.getLayoutParams().height = itemSize;

                gridItemHolder = new GridItemHolder();
                gridItemHolder.image = (ImageView) convertView.findViewById(R.id.img);
                gridItemHolder.gifTip = (ImageView) convertView.findViewById(R.id.gif_tip);
                gridItemHolder.extraTip = (TextView) convertView.findViewById(R.id.extra_tip);
                convertView.setTag(gridItemHolder);
            } else {
                gridItemHolder = (GridItemHolder) convertView.getTag();
            }

            MediaItem item = (MediaItem) getItem(position);

            if (item.isGif()) {
                gridItemHolder.gifTip.setVisibility(View.VISIBLE);
            } else {
                gridItemHolder.gifTip.setVisibility(View.GONE);
            }

            // The last cell shows how many pictures did not fit into the grid
            gridItemHolder.extraTip.setVisibility(View.GONE);
            // Applies only to the ninth cell, index 8; e.g. 12 pictures show "+ 3" there.
            if (8 == position && items.size() > 9) {
                gridItemHolder.extraTip.setText("+ " + (items.size() - 9));
                gridItemHolder.extraTip.setVisibility(View.VISIBLE);
            }

            String smallUrl = item.getSmallUrl();
            // A non-empty small URL is loaded as the source. Otherwise the medium one is used.
            String src = CommonUtils.isEmpty(smallUrl) ? item.getMediumUrl() : smallUrl;
            // Decoding uses a third of the screen width, not itemSize, so the bitmap can be a
            // little larger than its cell.
            final int imageWidth = CommonUtils.screenWidth(parent.getContext()) / 3;
            ImageLoader.with(gridItemHolder.image.getContext())
                    .asBitmap()
                    .load(src)
                    .apply(
                            new RequestOptions()
                                    .dontTransform()
                                    .override(imageWidth, imageWidth)
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    )
                    .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                    .into(gridItemHolder.image);

            // position is captured per bind, so a recycled cell opens the gallery at its current
            // picture.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentLauncher.openGallery(activity, category, position);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a grid cell's views in the cell's tag so getView skips repeated findViewById calls.
     */
    private static class GridItemHolder {
        ImageView image;
        ImageView gifTip;
        TextView extraTip;
    }
}

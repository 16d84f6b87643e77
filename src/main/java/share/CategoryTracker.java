/*
 * Static helpers behind the category list's images: trackVisibleItems decides from scroll position
 * which rows play their single GIF, playGif marks a row with its url and starts a download into a
 * FileProgressBarTarget, and resetPlayback stops the row and clears that mark. showDownloadedFile
 * puts a finished file into a row. A row started by a tap is registered with trackPlaying, and
 * OffscreenPlaybackStopper, set as a scroll listener, reads that shared static state to stop it
 * once it leaves the screen. The highlight helpers fade a marker on the user's own rows.
 */
package share;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import app.article.ui.FooterListAdapter;
import app.comment.AccountManager;
import app.evrorel.CommentBase;
import app.evrorel.MediaItem;
import app.image.FileProgressBarTarget;
import app.image.ImageLoader;
import app.util.CacheUtils;
import app.util.CommonUtils;
import app.viewholder.CategoryViewHolder;
import pl.droidsonroids.gif.GifDrawable;

/**
 * GIF playback and highlight of category rows. A row plays (or downloads) the url held in its
 * itemView tag; a cleared tag means the row plays nothing.
 */
public class CategoryTracker {
    /**
     * The row started by a tap, stopped once it scrolls out of the list.
     */
    private static WeakReference<CategoryViewHolder> playingRef = null;
    /**
     * Set together with playingRef; both are weak, so neither keeps a discarded list alive.
     */
    private static WeakReference<RecyclerView.LayoutManager> layoutManagerRef = null;

    /**
     * Plays the GIF of every completely visible row and stops the rows that are not.
     */
    public static void trackVisibleItems(Activity activity, RecyclerView recyclerView, FooterListAdapter adapter) {
        if (activity == null || recyclerView == null) return;
        // Only attached child views are checked, so rows already recycled off screen are not
        // touched here.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            int position = recyclerView.getChildAdapterPosition(child);
            // Skips other holder types, rows with no adapter position (-1, as during a layout
            // change) and positions past the item list, such as a footer row; the items must be
            // CommentBase.
            if (!(holder instanceof CategoryViewHolder) || position == -1 || position >= adapter.getItems().size()) {
                continue;
            }
            CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
            List<MediaItem> pics = ((CommentBase) adapter.getItem(position)).getPics();
            // Fully visible means neither edge is clipped: in a list 1200 px high, a row from 900
            // to 1300 is not, so a row playing there is reset.
            boolean fullyVisible = child.getTop() >= 0 && child.getBottom() <= recyclerView.getHeight();
            if (fullyVisible && pics.size() == 1 && pics.get(0).isGif()) {
                // The tag check keeps a row already playing or loading this url from restarting on
                // every scroll event.
                if (!pics.get(0).getUrl().equals(categoryHolder.itemView.getTag())) {
                    playGif(activity, categoryHolder, pics.get(0).getUrl(), "show_in_list");
                }
            } else if (categoryHolder.itemView.getTag() != null) {
                // Rows with no tag are left alone.
                resetPlayback(categoryHolder);
            }
        }
    }

    /**
     * The items posted by the logged-in user are highlighted.
     */
    public static boolean shouldHighlight(CommentBase item) {
        String userId = AccountManager.getUserId();
        // With no logged-in user the id is empty and nothing is highlighted; a null item id never
        // matches.
        return !CommonUtils.isEmpty(userId) && userId.equals(item.getUserId());
    }

    public static void startHighlight(CategoryViewHolder holder) {
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(1500);
        // fillAfter keeps the view fully transparent after the 1.5 s fade instead of snapping back
        // to opaque.
        fade.setFillAfter(true);
        holder.highlightView.startAnimation(fade);
    }

    public static void playGif(Activity activity, CategoryViewHolder holder, String url, String showType) {
        // The tag is set first, so trackVisibleItems treats this row as started while the download
        // is still running.
        holder.itemView.setTag(url);
        holder.gifTip.setVisibility(View.GONE);
        holder.loadingView.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        ImageLoader.with(activity).download(url).into(new FileProgressBarTarget(activity, holder, url, showType));
    }

    /**
     * Stops a playing GIF and shows the row's GIF tip again.
     */
    public static void resetPlayback(CategoryViewHolder holder) {
        Drawable drawable = holder.singleImageView.getDrawable();
        // A playing GIF is stopped; a row still downloading (tag set, no GIF yet) also gets its
        // tip back, and a row with neither keeps its tip as it is.
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).stop();
            holder.gifTip.setVisibility(View.VISIBLE);
        } else if (holder.itemView.getTag() != null) {
            holder.gifTip.setVisibility(View.VISIBLE);
        }
        // Clearing the tag lets trackVisibleItems start this url again later.
        holder.itemView.setTag(null);
        holder.loadingView.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
    }

    public static void trackPlaying(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, CategoryViewHolder holder) {
        // Replaces any earlier registration without stopping that row.
        playingRef = new WeakReference<>(holder);
        layoutManagerRef = new WeakReference<>(layoutManager);
    }

    /**
     * Shows a downloaded file in the row: a GIF plays, any other picture is decoded.
     */
    public static void showDownloadedFile(Activity activity, CategoryViewHolder holder, File file, String mode) {
        // Only the loading view is hidden here; progressBar keeps its visibility.
        holder.loadingView.setVisibility(View.GONE);
        if ("gif".equals(CacheUtils.detectFileType(file))) {
            try {
                GifDrawable gifDrawable = new GifDrawable(file);
                holder.singleImageView.setImageDrawable(gifDrawable);
                gifDrawable.start();
                return;
            } catch (IOException e) {
                // A GIF that cannot be opened falls through to the plain bitmap decode below.
                e.printStackTrace();
            }
        }
        // decodeFile returns null for a file it cannot decode, which leaves the image view empty.
        holder.singleImageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    }

    /**
     * Stops the row started by a tap once it has scrolled out of sight.
     */
    public static class OffscreenPlaybackStopper extends RecyclerView.OnScrollListener {
        public OffscreenPlaybackStopper(Activity activity, FooterListAdapter adapter) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            CategoryViewHolder holder = playingRef != null ? playingRef.get() : null;
            RecyclerView.LayoutManager layoutManager = layoutManagerRef != null ? layoutManagerRef.get() : null;
            // Nothing to do once the holder was collected or cleared, or when the layout manager
            // is not linear; grid managers extend LinearLayoutManager, so they pass.
            if (holder == null || !(layoutManager instanceof LinearLayoutManager)) return;
            int position = holder.getAdapterPosition();
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            // Partly visible rows count as visible: with rows 3 to 7 on screen, a holder at 9 is
            // reset, and so is a holder with no position (-1) while rows are shown.
            if (position < manager.findFirstVisibleItemPosition() || position > manager.findLastVisibleItemPosition()) {
                resetPlayback(holder);
                // Cleared so later scrolls skip this holder; layoutManagerRef stays set.
                playingRef = null;
            }
        }
    }
}

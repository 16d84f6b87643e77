/*
 * Progress target for a download that ends in a File. Each progress event is first recorded in
 * ImageStateCache and only then passed to the holder's progress bar. When the file arrives, it is
 * handed to CategoryTracker.showDownloadedFile. In "show_in_list" mode, the row's view tag must
 * still equal this url. The first mismatch sets a latch that stops all later UI updates for this
 * target.
 */
package app.image;

import android.app.Activity;

import app.viewholder.CategoryViewHolder;
import com.bramemex.app.wowtu.view.MyMaterialProgressBar;
import com.bumptech.glide.request.transition.Transition;
import share.CategoryTracker;
import share.ImageStateCache;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Progress target that shows a downloaded image file in its list item.
 */
public class FileProgressBarTarget extends ProgressBarTarget {
    /**
     * Weak references let the activity and view holder be collected while the download is still
     * running.
     */
    private WeakReference activityRef = null;
    private WeakReference holderRef = null;
    private String mode = "";
    /**
     * Set once the row's tag no longer matches the url. It is never reset, so a recycled row does
     * not get this download's progress again.
     */
    private boolean hidden = false;

    public FileProgressBarTarget(Activity activity, CategoryViewHolder holder, String url, String mode) {
        super(url);
        this.activityRef = new WeakReference(activity);
        this.holderRef = new WeakReference(holder);
        this.mode = mode;
    }

    private boolean matchesTag(CategoryViewHolder holder, String url) {
        // The tag is cast to String, so a tag of another type throws ClassCastException. A null
        // tag makes the match false.
        String tag = (String) holder.itemView.getTag();
        return url.equals(tag);
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        // The resource is cast to File, so this target only works with requests whose resource
        // type is File.
        displayFile((File) resource, transition);
    }

    @Override
    protected void onConnecting() {
        //update downloading info into ImageStateCache
        ImageStateCache.onConnecting(url);
        // ImageStateCache is updated before the hidden check, so progress is still recorded when the
        // row no longer shows this url.
        if (hidden) return;
        CategoryViewHolder holder = (CategoryViewHolder) holderRef.get();
        if (holder == null) return;
        // Only "show_in_list" mode checks the tag. Any other mode updates the bar whenever the
        // holder is still reachable.
        if ("show_in_list".equals(mode) && !matchesTag(holder, url)) {
            hidden = true;
            return;
        }
        super.onConnecting();
    }

    @Override
    protected void onDelivered() {
        ImageStateCache.onDelivered(url);
        if (hidden) return;
        CategoryViewHolder holder = (CategoryViewHolder) holderRef.get();
        if (holder == null) return;
        if ("show_in_list".equals(mode) && !matchesTag(holder, url)) {
            hidden = true;
            return;
        }
        super.onDelivered();
    }

    @Override
    protected void onDownloading(long bytesRead, long expectedLength) {
        //update downloading info into ImageStateCache
        int progress = (int) (1000L * bytesRead / expectedLength);
        // Progress is in thousandths, matching the bar's max of 1000. For example, 450 of 1800
        // bytes gives 250.
        ImageStateCache.onDownloading(url, progress);
        if (hidden) return;
        CategoryViewHolder holder = (CategoryViewHolder) holderRef.get();
        if (holder == null) return;
        if ("show_in_list".equals(mode) && !matchesTag(holder, url)) {
            hidden = true;
            return;
        }
        super.onDownloading(bytesRead, expectedLength);
    }

    @Override
    public MyMaterialProgressBar getProgressBar() {
        CategoryViewHolder holder = (CategoryViewHolder) holderRef.get();
        // Returns null once the holder has been collected, and ProgressBarTarget skips bar updates
        // in that case.
        return holder != null ? holder.progressBar : null;
    }

    public void displayFile(File file, Transition transition) {
        // super runs first, so the progress listener is removed and the delegate is notified even
        // when the row is hidden or gone.
        super.onResourceReady(file, transition);

        if (hidden) return;
        Activity activity = (Activity) activityRef.get();
        CategoryViewHolder holder = (CategoryViewHolder) holderRef.get();
        // A finishing or collected activity gets nothing shown.
        if (activity == null || activity.isFinishing()) return;

        if (holder != null) {
            // in a list the holder may already show another url
            if ("show_in_list".equals(mode) && !matchesTag(holder, url)) {
                return;
            }
            CategoryTracker.showDownloadedFile(activity, holder, file, mode);
        }
    }
}

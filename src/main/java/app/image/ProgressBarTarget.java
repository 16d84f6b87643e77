package app.image;

import android.view.View;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import com.bramemex.app.wowtu.view.MyMaterialProgressBar;

import app.util.DebugLog;
import share.ImageStateCache;

/**
 * Target that shows the download progress of a url in a {@link MyMaterialProgressBar}.
 */
public abstract class ProgressBarTarget extends ImageTarget {
    /**
     * Tells onDelivered whether any progress was seen, which chooses a fade-out over an instant
     * hide.
     */
    private boolean isDownloading = false;
    private boolean isDownloaded = false;
    protected String url;

    public ProgressBarTarget(String url, Target target) {
        super(url, target);
        this.url = url;
    }

    public ProgressBarTarget(String url) {
        // This delegate ignores the resource; showing it is left to subclasses.
        this(url, new SimpleTarget<Object>() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
            }
        });
    }

    @Override
    protected void onConnecting() {
        DebugLog.logInfo("ProgressBarLoadingTarget", url + " onConnecting");
        MyMaterialProgressBar pb = getProgressBar();
        if (pb != null) {
            pb.reset();
            // Matches the thousandths scale used in onDownloading.
            pb.setMax(1000);
            // Only gif urls resume a progress recorded in ImageStateCache. A value of -1 there means
            // none, and the bar spins instead.
            if (url.endsWith(".gif")) {
                ImageStateCache.DownloadProgress downloadProgress = ImageStateCache.getDownloadProgress(url);
                if (downloadProgress != null && downloadProgress.getProgress() != -1) {
                    pb.setProgress(downloadProgress.getProgress());
                    pb.setIndeterminate(false);
                } else {
                    pb.setIndeterminate(true);
                }
            }
        }
    }

    /**
     * Hides the progress bar once the resource was delivered.
     */
    @Override
    protected void onDelivered() {
        DebugLog.logInfo("ProgressBarLoadingTarget", url + " onDelivered");
        MyMaterialProgressBar pb = getProgressBar();
        if (pb != null) {
            if (!isDownloading && !isDownloaded) {
                pb.setVisibility(View.GONE);
            } else {
                pb.fadeOutAndHide();
            }
        }
    }

    @Override
    protected void onDownloaded() {
        DebugLog.logInfo("ProgressBarLoadingTarget", url + " onDownloaded");
        isDownloaded = true;
    }

    @Override
    protected void onDownloading(long current, long total) {
        DebugLog.logInfo("ProgressBarLoadingTarget", url + " onDownloading");
        isDownloading = true;
        MyMaterialProgressBar pb = getProgressBar();
        if (pb != null) {
            pb.setIndeterminate(false);
            // current holds the bytes read and total the length. For example, 300 of 1200 gives
            // 250. total must not be zero.
            int  progress = (int) (1000L * current / total);
            pb.setProgress(progress);
        }
    }

    public abstract MyMaterialProgressBar getProgressBar();
}

/*
 * Target wrapper that turns ImageGlideModule progress events into download steps. On load start it
 * registers itself under keyOf(model), and update then maps each event to onConnecting,
 * onDownloading or onDownloaded. A clear, failure or ready resource detaches it. Detaching stops
 * progress, calls onDelivered and unregisters the key before the delegate is told.
 */
package app.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

public abstract class ImageTarget extends DelegatingTarget implements ImageGlideModule.ProgressCallback {
    /**
     * Starts true, so progress arriving before onLoadStarted is dropped.
     */
    private boolean ignoreProgress = true;
    private Object model;

    public ImageTarget(Object model, Target target) {
        super(target);
        this.model = model;
    }

    private void detach() {
        this.ignoreProgress = true;
        // The model is read before it is cleared, so the listener is removed under the same key it
        // was added with.
        Object model = this.model;
        this.onDelivered();
        ImageGlideModule.removeListener(this.keyOf(model));
        this.model = null;
    }

    private void attach() {
        ImageGlideModule.addListener(this.keyOf(this.model), this);
        this.ignoreProgress = false;
        // A total of Long.MAX_VALUE drives update into onConnecting straight after registration.
        this.update(0L, Long.MAX_VALUE);
    }

    @Override
    public void update(long current, long total) {
        if (this.ignoreProgress) {
            return;
        }

        // a total of Long.MAX_VALUE marks the start of the request
        if (total == Long.MAX_VALUE) {
            this.onConnecting();
        } else  if (current == total) {
            this.onDownloaded();
        } else {
            this.onDownloading(current, total);
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        this.detach();
        super.onLoadCleared(placeholder);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        // Registration follows the delegate's onLoadStarted, so the connecting state is shown
        // after any placeholder is set.
        this.attach();
    }

    @Override
    public float getGranularity() {
        return 1.0F;
    }


    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        this.detach();
        super.onLoadFailed(errorDrawable);
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        this.detach();
        super.onResourceReady(resource, transition);
    }

    protected String keyOf(Object model) {
        // String.valueOf makes a String url its own key. It matches dispatcher events only when it
        // reads the same as the request's HttpUrl.toString.
        return String.valueOf(model);
    }

    protected abstract void onConnecting();

    protected abstract void onDownloaded();

    protected abstract void onDownloading(long current, long total);

    protected abstract void onDelivered();
}

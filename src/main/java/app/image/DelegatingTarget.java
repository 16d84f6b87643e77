/*
 * Glide Target that forwards every callback, unchanged, to a wrapped target. Subclasses override
 * selected callbacks and call super so the wrapped target still sees each event.
 */
package app.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

public abstract class DelegatingTarget implements Target {
    /**
     * Holds the real target. It also stores the request, because setRequest and getRequest both go
     * through it.
     */
    protected final Target delegate;

    public DelegatingTarget(Target target) {
        this.delegate = target;
    }

    @Override
    public void onStart() {
        this.delegate.onStart();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        this.delegate.onLoadCleared(placeholder);
    }

    @Override
    public void onStop() {
        this.delegate.onStop();
    }

    @Override
    public void setRequest(Request request) {
        this.delegate.setRequest(request);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        this.delegate.onLoadStarted(placeholder);
    }

    @Override
    public Request getRequest() {
        // Glide reads the request back from here to clear or restart it, so the value comes from
        // whatever the delegate stored in setRequest.
        return this.delegate.getRequest();
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        this.delegate.onLoadFailed(errorDrawable);
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        this.delegate.onResourceReady(resource, transition);
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        this.delegate.getSize(cb);
    }

    @Override
    public void onDestroy() {
        this.delegate.onDestroy();
    }

    @Override
    public void removeCallback(SizeReadyCallback cb) {
        this.delegate.removeCallback(cb);
    }
}

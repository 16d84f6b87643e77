/*
 * Layout src and background attributes get no GIF handling here, unlike the library's
 * GifImageView, which loads them as GifDrawables.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable), whose native decoder cannot
 * load on this host: a plain ImageView for layouts; the app sets GifDrawables on it itself.
 */
public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

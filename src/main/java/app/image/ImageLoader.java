package app.image;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Typed entry points. Each cast requires the returned manager to be an ImageRequestManager,
 * otherwise it throws ClassCastException.
 */
public abstract class ImageLoader {
    public static ImageRequestManager with(Activity activity) {
        return (ImageRequestManager) g0.e_2.r(activity);
    }

    public static ImageRequestManager with(Fragment fragment) {
        return (ImageRequestManager) g0.e_2.t(fragment);
    }

    public static ImageRequestManager with(Context context) {
        return (ImageRequestManager) g0.e_2.s(context);
    }

    public static ImageRequestManager with(FragmentActivity activity) {
        return (ImageRequestManager) g0.e_2.u(activity);
    }
}

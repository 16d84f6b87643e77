/*
 * Layout helpers: choosing fixed or scrollable tabs from measured tab widths, computing the
 * content width of category cards, caching a default picture height, and setting a view's height.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.core.WLTApplication;
import com.google.android.material.tabs.TabLayout;

public abstract class LayoutUtils {
    /**
     * Starts scrollable so each tab is measured at its natural width. After the first layout it
     * switches to fixed, filling tabs when their total fits the TabLayout's width. Only tabs added
     * before that first layout are measured.
     */
    public static void setupTabLayout(final TabLayout tabLayout) {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener right away makes the check run once.
                tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int totalTabWidth = 0;
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    // Child 0 of the TabLayout is read as the strip that holds one LinearLayout
                    // per tab.
                    LinearLayout layout = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i);
                    totalTabWidth += layout.getMeasuredWidth();
                }

                // Use fixed tabs when all of them fit on screen
                if (totalTabWidth <= tabLayout.getWidth()) {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }
        });
    }

    /**
     * Returns the full screen width, or in "show_in_list" mode that width minus both side margins
     * and both elevations; e.g. 1080 px with a 16 px side and 2 px elevation gives 1080 − 32 − 4 =
     * 1044.
     */
    public static int getCategoryContentWidth(Activity activity, String displayMode) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int result = dm.widthPixels;

        if ("show_in_list".equals(displayMode)) {
            result = dm.widthPixels -
                    WLTApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.category_card_view_sides_size_in_list) * 2 -
                    WLTApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.category_card_view_elevation_in_list) * 2;
        }

        DebugLog.logInfo("getCategoryContentWidth", "w:" + dm.widthPixels + " h:" + dm.heightPixels);

        return result;
    }

    /**
     * 0 means not loaded yet; the first call reads the dimension and later calls reuse it.
     */
    private static int defaultPictureHeight;

    public static int getDefaultPictureHeight(Context context) {
        if (defaultPictureHeight == 0) {
            defaultPictureHeight = context.getResources().getDimensionPixelSize(R.dimen.default_picture_post_img_height);
        }
        return defaultPictureHeight;
    }

    /**
     * Needs the view to already have layout params; calling setLayoutParams again makes the view
     * request a new layout.
     */
    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }
}

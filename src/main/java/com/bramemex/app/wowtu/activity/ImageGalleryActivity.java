/*
 * Shows a comment's pictures in a ViewPager, one SingleImageFragment per picture, opened at the
 * requested index. Pages report load events back through the listener interfaces, and the activity
 * uses them to show a GIF controller only for an animated picture on the current page. A tap on
 * the image closes the screen, and a long press offers to save the picture from the image cache in
 * the background or to share its URL. The pager adapter tracks the primary fragment, which
 * updateGifController reads on page changes and after loads.
 */
package com.bramemex.app.wowtu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;
import com.bramemex.app.wowtu.view.GifAdvanceControllerView;

import java.io.File;
import java.util.List;

import com.bramemex.app.wowtu.base.BaseActivity;
import app.article.ui2.SingleImageFragment;
import app.evrorel.CommentBase;
import app.evrorel.MediaItem;
import app.util.CacheUtils;
import app.util.PrefUtils;
import app.util.ToastUtils;
import pl.droidsonroids.gif.GifDrawable;
import share.ImageStateCache;
import share.ShareUtils;

/**
 * 图片浏览界面：一页一张图片，从 EXTRA_POSITION 那张开始。
 */
public class ImageGalleryActivity extends BaseActivity
        implements SingleImageFragment.LoadStateListener, SingleImageFragment.ImageActionListener,
        ViewPager.OnPageChangeListener {

    public static final String EXTRA_COMMENT = "comment";
    public static final String EXTRA_POSITION = "position";

    private ViewPager viewPager = null;
    private ImagePagerAdapter pagerAdapter = null;
    private GifAdvanceControllerView gifController = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_gallery;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommentBase comment = (CommentBase) getIntent().getSerializableExtra(EXTRA_COMMENT);
        // Without at least one picture there is nothing to page through, so the screen closes
        // before any view is looked up and gifController and pagerAdapter stay null.
        if (comment == null || comment.getPics() == null || comment.getPics().isEmpty()) {
            finish();
            return;
        }

        // The views exist here because BaseActivity.onCreate has already inflated this screen's
        // layout into its content frame.
        gifController = (GifAdvanceControllerView) findViewById(R.id.gif_controller);
        gifController.setActivity(this);

        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), comment.getPics());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // The listener is added after the starting page is set, so no onPageSelected fires for it
        // and the first GIF check comes from onLoadEnd; ViewPager clamps an index outside 0 to
        // count - 1.
        viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null when onCreate finished early; otherwise the results go to the controller, which
        // setActivity linked to this screen.
        if (gifController != null) {
            gifController.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The controller is shown only for a GIF on the current page, and only when the advanced GIF
     * viewer is enabled in the settings.
     */
    private void updateGifController() {
        SingleImageFragment fragment = pagerAdapter.getCurrentFragment();
        // The primary fragment and its GIF view can both be null, for example before the pager has
        // picked a page, and the drawable then counts as not a GIF.
        Drawable drawable = fragment != null && fragment.getGifView() != null
                ? fragment.getGifView().getDrawable() : null;
        if (PrefUtils.isAdvanceGifViewerEnabled() && drawable instanceof GifDrawable) {
            gifController.setGifDrawable((GifDrawable) drawable);
            gifController.setVisibility(View.VISIBLE);
        } else {
            gifController.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadStart(int mode, int position) {
    }

    /**
     * The page reports the end of a load before it shows the file, so the controller is updated
     * once the page has shown it.
     */
    @Override
    public void onLoadEnd(int mode, final int position) {
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Pages next to the current one load too; only the page on screen may change the
                // controller.
                if (position == viewPager.getCurrentItem()) {
                    updateGifController();
                }
            }
        });
    }

    @Override
    public void onImageClick() {
        finish();
    }

    /**
     * Offers to save the current picture from the image cache or to share it.
     */
    @Override
    public void onImageLongClick() {
        // The URL is read when the dialog opens, so a swipe under the open dialog does not change
        // which picture is saved or shared.
        final String url = pagerAdapter.pics.get(viewPager.getCurrentItem()).getUrl();
        new AlertDialog.Builder(this)
                .setItems(new String[]{getString(R.string.str_save), getString(R.string.str_share)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Item 0 is save; every other index is share.
                            new SaveImageTask(ImageGalleryActivity.this).execute(url);
                        } else {
                            ShareUtils.shareImage(ImageGalleryActivity.this, url);
                        }
                    }
                })
                .show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateGifController();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Holds only the application context, so a pending save does not keep the screen alive.
     */
    private static class SaveImageTask extends AsyncTask<String, Void, ApiResult> {
        private final Context appContext;

        SaveImageTask(Context context) {
            appContext = context.getApplicationContext();
        }

        @Override
        protected ApiResult doInBackground(String... urls) {
            // A picture missing from the cache has no file to copy.
            File file = ImageStateCache.getCacheFile(urls[0]);
            return file != null ? CacheUtils.saveImageFile(appContext, file) : ResponseUtils.failure("源文件不存在");
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            // On failure the toast shows result.getErrorCode() as its text.
            ToastUtils.showShortToast(appContext, ResponseUtils.isSuccess(result)
                    ? appContext.getString(R.string.str_image_saved) : result.getErrorCode());
        }
    }

    private static class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private final List<MediaItem> pics;
        /**
         * Set on each setPrimaryItem; the cast holds because getItem only ever creates
         * SingleImageFragment pages.
         */
        private SingleImageFragment currentFragment = null;

        ImagePagerAdapter(FragmentManager fragmentManager, List<MediaItem> pics) {
            super(fragmentManager);
            this.pics = pics;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter creates pages on demand and may destroy and recreate them
            // as the user swipes, so currentFragment is the only handle to the page on screen.
            return SingleImageFragment.newInstance(pics.get(position), position);
        }

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            currentFragment = (SingleImageFragment) object;
        }

        SingleImageFragment getCurrentFragment() {
            return currentFragment;
        }
    }
}

/*
 * Pages through the items of one channel, one fragment per item: article channels use
 * ArticleDetailFragment and all others use CategoryFragment. Items come from the shared channel
 * object held by ChannelManager, and the adapter keeps its own copy of the list. When the selected
 * page is within three of the end, the adapter is first resynced with the channel's list. Only if
 * both already match are more items loaded in the background and appended. On back press, the
 * current index, the starting index and the current item's id are returned as the activity result.
 */
package com.bramemex.app.wowtu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.bramemex.app.wowtu.R;

import com.bramemex.app.wowtu.base.BaseActivity;

import app.comment.ChannelManager;
import app.comment.PagedList;

import app.evrorel.CommentBase;
import app.evrorel.Post;
import app.evrorel.PostBase;

import app.article.ui2.ArticleDetailFragment;
import app.article.ui2.CategoryFragment;

import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;

import android.os.AsyncTask;

import app.util.CommonUtils;
import app.util.DebugLog;

public class ContentGalleryActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager = null;
    private GalleryPagerAdapter pagerAdapter = null;
    private PagedList channelData = null;
    private String channelType = "";
    /**
     * Blocks overlapping loads. It is cleared after a resync or when a background load delivers
     * its result.
     */
    private boolean loadingMore = false;
    /**
     * Start page from the "index" extra, default 0. Only this page's fragment may get the
     * auto-scroll request.
     */
    private int originalIndex = -1;
    /**
     * One-shot flag. It is cleared once the starting page's fragment has been created with it.
     */
    private boolean autoScrollToComment = false;

    //获取布局资源id
    @Override
    public int getLayoutId() {
        return R.layout.activity_content_gallery;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        DebugLog.logInfo("onPageSelected", position + " " + pagerAdapter.getCount());
        // Loading starts near the end. With 20 pages, position 17 leaves 3 and triggers it, while
        // position 16 leaves 4 and does not.
        if (pagerAdapter.getCount() - position <= 3 &&
                !loadingMore) {
            loadingMore = true;

            // If the shared channel list no longer matches the adapter's copy, for example 30
            // channel items against 20 shown, the adapter takes the channel's list instead of
            // loading more.
            if(channelData.getItems().size() != pagerAdapter.getItems().size()){
                pagerAdapter.setItems(channelData.getItems());
                loadingMore = false;
                return;
            }

            LoadChannelTask task = new LoadChannelTask(this);

            task.execute();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        // viewPager is null when onCreate closed the screen early; then no result is set.
        if (viewPager != null) {
            Intent intent = new Intent();
            intent.putExtra("index", viewPager.getCurrentItem());
            intent.putExtra("original_index", originalIndex);

            Object obj = pagerAdapter.getItems().get(viewPager.getCurrentItem());
            // The current item is cast with the same article or other split that getItem uses.
            if ("channel_article".equals(channelType) || "channel_article_collection".equals(channelType)) {
                intent.putExtra("id", ((Post) obj).getId());
            } else {
                intent.putExtra("id", ((CommentBase) obj).getId());
            }
            setResult(RESULT_OK, intent);
        }

        super.onBackPressed();
    }

    //初始化视图
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        channelType = getIntent().getStringExtra("channel_type");
        autoScrollToComment = getIntent().getBooleanExtra("auto_scroll_to_comment", false);
        originalIndex = getIntent().getIntExtra("index", 0);

        // Without a channel type there is nothing to show, so the screen closes and setup stops.
        if (TextUtils.isEmpty(channelType)) {
            finish();
            return;
        }

        // Article channels hide the progress bar and the app bar. All other channels get a title.
        if ("channel_article".equals(channelType) || "channel_article_collection".equals(channelType)) {
            getProgressBar().setVisibility(View.GONE);
            setupArticleMode();
        } else {
            int titleResId = 0;

            if ("channel_picture_new".equals(channelType) ||
                    "channel_picture_hot".equals(channelType) ||
                    "channel_picture_collection".equals(channelType)) {
                titleResId = R.string.wlt;
            } else if ("channel_ooxx_new".equals(channelType) ||
                    "channel_ooxx_hot".equals(channelType) ||
                    "channel_ooxx_collection".equals(channelType)) {
                titleResId = R.string.lomo;
            } else if ("channel_joke_new".equals(channelType) ||
                    "channel_joke_hot".equals(channelType) ||
                    "channel_joke_collection".equals(channelType)) {
                titleResId = R.string.duanzi;
            } else if ("channel_comment_hot".equals(channelType) ||
                    "channel_comment_hot_collection".equals(channelType)) {
                titleResId = R.string.youping;
            } else if ("channel_recent_hot".equals(channelType)) {
                titleResId = R.string.trending;
            } else if ("channel_week_hot".equals(channelType)) {
                titleResId = R.string.hot_week;
            } else if ("channel_fml_new".equals(channelType) ||
                    "channel_fml_hot".equals(channelType) ||
                    "channel_fml_collection".equals(channelType)) {
                titleResId = R.string.shudong;
            } else if ("channel_girl_new".equals(channelType) ||
                    "channel_girl_hot".equals(channelType) ||
                    "channel_girl_collection".equals(channelType)) {
                titleResId = R.string.girl;
            }
            // A channel type that matches no group leaves the title resource id at 0.
            setTitleRes(titleResId);

            getProgressBar().setVisibility(View.VISIBLE);
        }


        channelData = ChannelManager.getChannel(channelType);
        // A missing or empty channel closes the screen before the pager is built.
        if(channelData == null || channelData.getItems().size() <= 0){
            finish();
            return;
        }

        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
        // The adapter copies the channel's items into its own list.
        pagerAdapter.setItems(channelData.getItems());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // The start page is selected after the adapter is set, so that its items exist.
        viewPager.setCurrentItem(originalIndex);

        setupPager(true);
    }

    @Override
    protected void onDestroy() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }

        super.onDestroy();
    }

    /**
     * The article page brings its own back and more bar, so the screen's toolbar is hidden.
     */
    private void setupArticleMode() {
        findViewById(R.id.app_bar).setVisibility(View.GONE);
    }

    private void setupPager(boolean withPageMargin) {
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        if (withPageMargin) {
            // Adds an 8 dp gap between pages.
            viewPager.setPageMargin(CommonUtils.dpToPx(this, 8));
        }
    }

    private class GalleryPagerAdapter extends FragmentStatePagerAdapter {

        private List items = new ArrayList();

        GalleryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Object post = items.get(position);

            if ("channel_article".equals(channelType) || "channel_article_collection".equals(channelType)) {
                return ArticleDetailFragment.newInstance((PostBase) post, position);
            } else {
                // The auto-scroll request goes only to the starting page and is then cleared, so
                // that a later rebuild of that page does not scroll again.
                if (position == originalIndex) {
                    Fragment fragment = CategoryFragment.newInstance((CommentBase) post, position, channelType, autoScrollToComment);
                    autoScrollToComment = false;
                    return fragment;
                } else {
                    return CategoryFragment.newInstance((CommentBase) post, position, channelType, false);
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        void addItems(List items){
            // A null or empty batch is ignored, so no refresh happens for it.
            if(items != null && items.size() > 0){
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        public List getItems(){
            return items;
        }

        void setItems(List items){
            // A null list leaves the current items in place; otherwise the contents are replaced
            // and the pager is refreshed.
            if(items != null){
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }
    }

    private static class LoadChannelTask extends AsyncTask {

        /**
         * The task holds the activity weakly and checks it on delivery, so it does not keep a
         * closed screen alive.
         */
        private WeakReference activityRef = null;
        private String channelType = "";

        LoadChannelTask(ContentGalleryActivity activity) {
            activityRef = new WeakReference(activity);
            // The channel type is copied here so that the background thread does not read the
            // activity's fields.
            channelType = activity.channelType;
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((ApiResult) result);
        }

        @Override
        protected ApiResult doInBackground(Object... params) {
            // Asks the shared channel for its next page. The page's items arrive as the result's
            // data.
            return ChannelManager.getChannel(channelType).loadMore();
        }

        protected void deliverResult(ApiResult result) {
            ContentGalleryActivity activity = (ContentGalleryActivity) activityRef.get();
            // A gone or finishing activity discards the result.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // loadingMore is reset only here, after the load succeeds or fails.
            if (ResponseUtils.isSuccess(result)) {
                // New items are appended only when the load succeeds.
                activity.pagerAdapter.addItems((List) result.getData());
            }
            activity.loadingMore = false;
        }
    }
}

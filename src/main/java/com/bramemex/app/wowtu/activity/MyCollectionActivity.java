/*
 * Shows the user's saved items as seven swipeable tabs, one per content channel, with a toolbar
 * whose navigation button acts as back. onCreate builds the pager adapter, jumps to the tab named
 * by the intent's channel extra, then links the tab strip to the pager, and reselecting the tab
 * already shown refreshes its list. onNewIntent repeats the jump and refresh when the activity
 * receives a new intent. The stateSaved flag is set in onSaveInstanceState and cleared in
 * onResume, so onDestroy clears the collection channels only when the activity is not being
 * destroyed to be recreated.
 */
package com.bramemex.app.wowtu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bramemex.app.wowtu.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import com.bramemex.app.wowtu.base.BaseActivity;
import app.article.ui2.BaseListFragment;
import app.comment.ChannelManager;
import app.article.ui.CollectionPagerAdapter;
import app.article.ui.TabItem;
import app.util.LayoutUtils;

public class MyCollectionActivity extends BaseActivity {
    private TabLayout tabLayout = null;
    private TabLayout.ViewPagerOnTabSelectedListener pageChangeListener = null;
    private ViewPager viewPager = null;
    private CollectionPagerAdapter adapter = null;

    private boolean stateSaved = false;

    /**
     * Tab order fixes the page indexes: each channel key must sit at the position, 0 through 6,
     * that selectChannelFromIntent maps it to.
     */
    private CollectionPagerAdapter createAdapter() {
        CollectionPagerAdapter adapter = new CollectionPagerAdapter(this);

        List<TabItem> tabs = new ArrayList<>();
        tabs.add(new TabItem(R.string.xxs, "channel_article_collection"));
        tabs.add(new TabItem(R.string.wlt, "channel_picture_collection"));
        tabs.add(new TabItem(R.string.lomo, "channel_ooxx_collection"));
        tabs.add(new TabItem(R.string.girl, "channel_girl_collection"));
        tabs.add(new TabItem(R.string.shudong, "channel_fml_collection"));
        tabs.add(new TabItem(R.string.duanzi, "channel_joke_collection"));
        tabs.add(new TabItem(R.string.youping, "channel_comment_hot_collection"));
        adapter.setTabs(tabs);

        return adapter;
    }

    /**
     * Maps the channel_type extra to a page index by string comparison; for example
     * channel_joke_collection gives 5. A missing extra or an unknown key matches nothing, so the
     * pager stays where it is.
     */
    private void selectChannelFromIntent() {
        String channel = getIntent().getStringExtra("channel_type");
        // -1 keeps the current page when the channel is unknown
        int defaultChannelIndex = -1;
        if ("channel_article_collection".equals(channel)) {
            defaultChannelIndex = 0;
        } else if ("channel_picture_collection".equals(channel)) {
            defaultChannelIndex = 1;
        } else if ("channel_ooxx_collection".equals(channel)) {
            defaultChannelIndex = 2;
        } else if ("channel_girl_collection".equals(channel)) {
            defaultChannelIndex = 3;
        } else if ("channel_fml_collection".equals(channel)) {
            defaultChannelIndex = 4;
        } else if ("channel_joke_collection".equals(channel)) {
            defaultChannelIndex = 5;
        } else if ("channel_comment_hot_collection".equals(channel)) {
            defaultChannelIndex = 6;
        }

        if (defaultChannelIndex != -1) {
            viewPager.setCurrentItem(defaultChannelIndex);
        }
    }

    /**
     * Only list fragments can be refreshed; if the adapter's current page is anything else, or
     * none, nothing happens.
     */
    private void refreshFragment() {
        Fragment currentFragment = adapter.getCurrentFragment();
        if (currentFragment instanceof BaseListFragment) {
            ((BaseListFragment) currentFragment).refresh();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_collection;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adapter = createAdapter();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With seven tabs, a limit of seven keeps every other page alive, so switching tabs does
        // not rebuild their fragments.
        viewPager.setOffscreenPageLimit(7);
        viewPager.setAdapter(adapter);
        // Runs after setAdapter, because the pager can only move to a page its adapter already
        // provides.
        selectChannelFromIntent();

        // Selection and unselection just pass through to the pager; only a tap on the tab that is
        // already selected reaches refreshFragment.
        pageChangeListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
                refreshFragment();
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }
        };

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Fills the tabs from the adapter's page titles and keeps the selected tab in step with
        // swipes.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(pageChangeListener);
        LayoutUtils.setupTabLayout(tabLayout);

        setToolbarScrollEnabled(true);
    }

    @Override
    protected void onDestroy() {
        tabLayout.removeOnTabSelectedListener(pageChangeListener);
        // Channels are cleared only when onSaveInstanceState has not run since the last onResume,
        // that is, when the activity is not expected to come back.
        if (!stateSaved) {
            ChannelManager.clearCollectionChannels();
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent must come first so that selectChannelFromIntent reads the new extra rather
        // than the one from launch.
        setIntent(intent);
        selectChannelFromIntent();
        refreshFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back in the foreground, an earlier save no longer means the activity is about to be
        // recreated.
        stateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        stateSaved = true;
    }
}

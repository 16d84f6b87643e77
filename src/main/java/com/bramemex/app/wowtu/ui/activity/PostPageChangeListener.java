/*
 * Pager listener that sets the action bar title to the title of the post on the newly selected
 * page; the scroll callbacks do nothing.
 */
package com.bramemex.app.wowtu.ui.activity;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.bramemex.app.wowtu.core.PostManager;

import app.evrorel.Article;

/**
 * Shows the title of the selected post.
 */
class PostPageChangeListener implements ViewPager.OnPageChangeListener {

	private final PostDetailActivity activity;
	private final ActionBar actionBar;

	PostPageChangeListener(PostDetailActivity activity, ActionBar actionBar) {
		this.activity = activity;
		this.actionBar = actionBar;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Indexes the same PostManager list that PostPagerAdapter pages through, so page n shows
		// post n's title; the item must be an Article.
		actionBar.setTitle(((Article) PostManager.getInstance(activity).getPosts().get(position)).getTitle());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

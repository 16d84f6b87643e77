/*
 * Pager adapter that builds one ArticleDetailFragment per post in PostManager's list and mirrors
 * the fragments it creates into PostDetailActivity's cache, keyed by page position.
 */
package com.bramemex.app.wowtu.ui.activity;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bramemex.app.wowtu.core.PostManager;

import app.article.ui2.ArticleDetailFragment;
import app.evrorel.PostBase;

/**
 * One article page per news post.
 */
class PostPagerAdapter extends FragmentStatePagerAdapter {

	private final PostDetailActivity activity;

	PostPagerAdapter(PostDetailActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Read from the live list on each call, so the page count follows the channel's current
		// size.
		return PostManager.getInstance(activity).getPosts().size();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = ArticleDetailFragment.newInstance(
				(PostBase) PostManager.getInstance(activity).getPosts().get(position), position);
		// Registers the new fragment so the activity can reach the page at this position.
		activity.cache.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removed before the base class drops the fragment, so the cache holds only pages the
		// pager still keeps.
		activity.cache.remove(position);
		super.destroyItem(container, position, object);
	}
}

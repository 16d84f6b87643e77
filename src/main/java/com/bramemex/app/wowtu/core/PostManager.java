/*
 * Gives the older screens one shared way into the news channel: getPosts returns the items list of
 * the "channel_article" channel on every call, and getPost scans that list for an id.
 */
package com.bramemex.app.wowtu.core;

import android.content.Context;

import app.comment.ChannelManager;
import app.evrorel.Article;

import java.util.List;

/**
 * The news timeline posts, as the older screens look them up.
 */
public class PostManager {

	private static final PostManager instance = new PostManager();

	/**
	 * Always returns the single instance built when the class loads.
	 */
	public static PostManager getInstance(Context context) {
		return instance;
	}

	public List getPosts() {
		return ChannelManager.getChannel("channel_article").getItems();
	}

	public Article getPost(String id) {
		for (Object o : getPosts()) {
			// Every item in the channel must be an Article, or this cast throws; the first
			// matching id wins and no match returns null.
			Article post = (Article) o;
			if (post.getId().equals(id)) {
				return post;
			}
		}
		return null;
	}
}

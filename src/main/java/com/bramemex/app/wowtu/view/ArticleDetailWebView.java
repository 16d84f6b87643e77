/*
 * Hosts a header view at the top-left of the WebView's scrolling content. While any of the header
 * shows, each child draw sends the header's height to the page script. Touches go first to the
 * WebView, then to the header if they land on its visible part. Key events go only to the header.
 */
package com.bramemex.app.wowtu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

public class ArticleDetailWebView extends WebView {
	private View headerView;
	/**
	 * Set in the constructor. Header height, scroll offset and touch position are all divided by
	 * it, so they are compared in dp.
	 */
	private float density;
	
	// Forwards the touch to the header only while it falls inside the header's visible part
	private void dispatchHeaderTouchEvent(View v, MotionEvent e) {
		// Example at density 2: a 300px header is 150dp. With scrollY 100px, 50dp is scrolled
		// away, leaving 100dp visible. A touch at y=180px is 90dp, which is at most 100dp, so it
		// is forwarded.
		if ((int)(e.getY() / density) <= getHeaderVisibleHeight()) {
			v.dispatchTouchEvent(e);
		}
	}
	
	// Asks the page script to reserve space for the header
	public void setTrickHeight(int height) {
		loadUrl("javascript:change_trick_space_height(\"" + String.valueOf(height) + "\")");
	}
	
	private void initDensity() {
		density = getResources().getDisplayMetrics().density;
	}
	
	private int getHeaderHeight() {
		return headerView != null ? (int)(headerView.getHeight() / density) : 0;
	}
	
	private int getHeaderVisibleHeight() {
		// Clamped to zero once the page scrolls past the header.
		return Math.max(getHeaderHeight() - (int)(getScrollY() / density), 0);
	}
	
	public ArticleDetailWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDensity();
	}

	public void setHeaderViewWithHeight(View v, int height) {
		// Setting the same view again returns early, so it is not removed and re-added.
		if (this.headerView == v) {
			return;
		}
		
		if (this.headerView != null) {
			removeView(headerView);
		}
		if (v != null) {
			addView(v, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
		}
		
		this.headerView = v;
	}
	
	public void setHeaderView(View v) {
		if (this.headerView == v) {
			return;
		}
		
		if (this.headerView != null) {
			removeView(headerView);
		}
		if (v != null) {
			addView(v, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));
		}
		
		this.headerView = v;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (this.headerView != null) {
			this.headerView.dispatchKeyEvent(event);
			// The WebView itself never handles keys while a header is set.
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (getHeaderVisibleHeight() > 0) {
			setTrickHeight(getHeaderHeight());
		}
		return super.drawChild(canvas, child, drawingTime);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		if (headerView != null) {
			headerView.setTranslationX(getScrollX());
		}
		super.onDraw(canvas);
		canvas.restore();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (headerView != null) {
			// Taking every touch routes it through onTouchEvent.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean valueToReturn = super.onTouchEvent(ev);
		if (headerView != null) {
			dispatchHeaderTouchEvent(headerView, ev);
		}
		return valueToReturn;
	}
}

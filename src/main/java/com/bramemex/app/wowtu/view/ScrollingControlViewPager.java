/*
 * ViewPager whose swipe paging can be switched off. While disabled it neither intercepts nor
 * consumes touches, so child views still receive them.
 */
package com.bramemex.app.wowtu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ScrollingControlViewPager extends ViewPager {

    private boolean scrollingEnabled = true;

    public ScrollingControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Swiping is only handled while scrolling is enabled
        return scrollingEnabled && super.onInterceptTouchEvent(event);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swiping is only handled while scrolling is enabled
        return scrollingEnabled && super.onTouchEvent(event);
    }

    /**
     * Takes effect from the next touch event. Scrolling is enabled by default.
     */
    public void setScrollingEnable(boolean enabled) {
        scrollingEnabled = enabled;
    }

}

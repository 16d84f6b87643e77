/*
 * RelativeLayout that passes each size change, new and old dimensions, to one optional listener
 * after the normal handling.
 */
package com.bramemex.app.wowtu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutHasResizeListener extends RelativeLayout {

    public interface OnResizeListener {
        void onResize(int newWidth, int newHeight, int oldWidth, int oldHeight);
    }

    private OnResizeListener resizeListener = null;

    public RelativeLayoutHasResizeListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        if (null != resizeListener) {
            resizeListener.onResize(newWidth, newHeight, oldWidth, oldHeight);
        }
    }

    /**
     * Replaces any earlier listener, and null stops notifications.
     */
    public void setOnResizeListener(OnResizeListener listener) {
        this.resizeListener = listener;
    }
}

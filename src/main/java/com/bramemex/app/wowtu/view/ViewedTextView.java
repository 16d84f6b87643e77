/*
 * TextView with two colors read from XML attributes, a normal one and a viewed one, both black by
 * default. setViewed switches between them.
 */
package com.bramemex.app.wowtu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bramemex.app.wowtu.R;

public class ViewedTextView extends TextView {

    private int normalColor = 0x0;

    private int viewedColor = 0x0;

    public ViewedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(context, attrs, 0);
    }

    /**
     * Reads both colors, recycles the TypedArray, then applies the normal color, so every new view
     * starts unviewed.
     */
    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewedTextView);

        normalColor = typedArray.getColor(R.styleable.ViewedTextView_vtv_normalColor, Color.BLACK);
        viewedColor = typedArray.getColor(R.styleable.ViewedTextView_vtv_viewedColor, Color.BLACK);
        typedArray.recycle();

        setTextColor(normalColor);
    }

    /**
     * Changes only the text color, and can be called any number of times in either direction.
     */
    public void setViewed(boolean viewed) {
        if (viewed) {
            setTextColor(viewedColor);
        } else {
            setTextColor(normalColor);
        }
    }

}
